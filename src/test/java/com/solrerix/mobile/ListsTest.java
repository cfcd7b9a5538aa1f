/*
 * Walks the filter list, the work-order lists, record screens with their child tabs, and the
 * settings screen under Robolectric against a WorkServer. Each test starts its own server and a
 * logged-in session, and stops the server afterwards. Screens are reached by tapping hub tiles or
 * list rows and then building the started intent with Screens.follow; record tabs are started by
 * hand through tab. Helpers read what a list or form shows as "|"-joined texts after pumping the
 * main looper until data arrives. delete removes records on the server directly, to change what
 * the app sees next.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrerix.rest.RESTClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import workserver.WorkServer;

/** Filters, work-order lists and records with their child tabs, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends ScreenTest
{
	WorkServer server;
	RESTClient client;

	@Before
	public void startServer() throws Exception
	{
		// A new server per test means records deleted in one test are back in the next; the
		// session is built afterwards because the client points at server.port().
		server = WorkServer.start(0);
		client = Screens.behindLogin(server.port());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void myFiltersOrAllFiltersPagedByTheServersCount() throws Exception
	{
		// Set on the client before any screen loads, so each list in this test asks for three rows
		// at a time.
		client.setDefaultPageSize(3);
		ActivityFilterList filters = Screens.follow(tile(hub(), 1), ActivityFilterList.class).get();
		ListView list = (ListView) filters.findViewById(R.id.moduleFilters_list);
		DataPager pager = (DataPager) filters.findViewById(R.id.moduleFilters_dataPager);
		// My Filters starts checked, so only the user's two filters show, on one page.
		assertEquals(Arrays.asList("Hydrant Work|jsmith", "Supervised by Me|jsmith"), rows(list));
		assertEquals(" 1/1 ", label(pager));

		((CheckBox) filters.findViewById(R.id.moduleFilters_MyFiltersCheckbox)).setChecked(false);
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Open Work Orders", "Unassigned Work", "Hydrant Work|jsmith"), rows(list));
		// Seven filters at three per page give pages of 3, 3 and 1, hence " 1/3 " here and a
		// single row on page 3.
		assertEquals(" 1/3 ", label(pager));
		// Two clicks go from page 1 to page 3; only the final load is waited for.
		pager.nextButton.performClick();
		pager.nextButton.performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Closed Work Orders|mlopez"), rows(list));
		assertEquals(" 3/3 ", label(pager));
	}

	@Test
	public void aFiltersWorkOrdersAndTheLastFilter() throws Exception
	{
		ActivityFilterList filters = Screens.follow(tile(hub(), 0), ActivityFilterList.class).get();
		ListView list = (ListView) filters.findViewById(R.id.moduleFilters_list);
		// rows waits until the adapter is set, so the click below hits loaded rows.
		rows(list);
		shadowOf(list).performItemClick(0);
		List<String> open = Arrays.asList("WO2025-00001|Flush Hydrant|Low Pressure|Open", "WO2025-00004|Replace Sign|Missing Sign|Open",
				"WO2025-00007|Inspection|Other|Open", "WO2025-00008|Repair Water Main|Leak|Open");
		assertEquals(open, rows(list(Screens.follow(filters, ActivityModuleList.class).get())));

		// Choosing a filter stored it as the last one, so tile 2 must list the same four open
		// orders.
		assertEquals(open, rows(list(Screens.follow(tile(hub(), 2), ActivityModuleList.class).get())));
	}

	@Test
	public void allWorkOrdersPageRefreshAndNoRecords() throws Exception
	{
		client.setDefaultPageSize(3);
		ActivityController<ActivityModuleList> shown = Screens.follow(tile(hub(), 6), ActivityModuleList.class);
		ActivityModuleList<?> orders = shown.get();
		ListView list = list(orders);
		DataPager pager = (DataPager) orders.findViewById(R.id.module_dataPager);
		View noRecords = orders.findViewById(R.id.module_noData);
		// A row is its texts joined by "|", so field 0 is the work-order number.
		assertEquals("WO2025-00001", rows(list).get(0).split("\\|")[0]);
		// Eight orders at three per page give pages of 3, 3 and 2, hence " 1/3 ".
		assertEquals(" 1/3 ", label(pager));
		assertEquals(View.GONE, noRecords.getVisibility());
		pager.nextButton.performClick();
		Screens.waitFor(() -> rows(list).get(0).startsWith("WO2025-00004"));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(" 2/3 ", label(pager));
		// Going back and then forward again checks paging both ways before the state is saved on
		// page 2.
		pager.previousButton.performClick();
		Screens.waitFor(() -> rows(list).get(0).startsWith("WO2025-00001"));
		pager.nextButton.performClick();
		Screens.waitFor(() -> rows(list).get(0).startsWith("WO2025-00004"));
		// The page is kept when the state comes back after the process was killed.
		Bundle saved = new Bundle();
		shown.saveInstanceState(saved);
		Parcel parcel = Parcel.obtain();
		// Passing the bundle through a parcel keeps only what survives process death; the activity
		// rebuilt from it must open on page 2.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(ListsTest.class.getClassLoader());
		assertEquals(" 2/3 ", label((DataPager) Robolectric.buildActivity(ActivityModuleList.class, orders.getIntent()).setup(restored).get().findViewById(R.id.module_dataPager)));

		// Deleting ids 1 to 8 on the server removes all eight orders, but the list only changes
		// after Refresh.
		for (int id = 1; id <= 8; id++)
			delete("" + id);
		orders.findViewById(R.id.module_refresh).performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, noRecords.getVisibility());
		assertEquals("No Records", ((TextView) noRecords).getText().toString());
		// An empty result still counts as one page, " 1/1 ".
		assertEquals(" 1/1 ", label(pager));
	}

	@Test
	public void listsLeftOrRotatedWhileLoadingLoadAgain() throws Exception
	{
		// Rotated while the filters load.
		ActivityController<ActivityFilterList> filters = Robolectric.buildActivity(ActivityFilterList.class, shadowOf(tile(hub(), 1)).getNextStartedActivity()).create().start().resume();
		Dialog fetching = ShadowDialog.getLatestDialog();
		filters.recreate();
		assertEquals(Arrays.asList("Hydrant Work|jsmith", "Supervised by Me|jsmith"), rows((ListView) filters.get().findViewById(R.id.moduleFilters_list)));
		assertFalse(fetching.isShowing());

		// Left with Home while the work orders load, then back; then rotated while they load.
		Intent intent = shadowOf(tile(hub(), 6)).getNextStartedActivity();
		ActivityController<ActivityModuleList> orders = Robolectric.buildActivity(ActivityModuleList.class, intent).create().start().resume();
		// Home is played as pause and stop, and coming back as restart; the list must still load
		// all 8 orders and hide its loading view.
		orders.pause().stop().restart().start().resume();
		assertEquals(8, rows(list(orders.get())).size());
		assertEquals(View.INVISIBLE, orders.get().findViewById(R.id.module_loading).getVisibility());
		orders = Robolectric.buildActivity(ActivityModuleList.class, intent).create().start().resume();
		// A second, fresh activity is recreated while it loads and must still end with 8 rows.
		orders.recreate();
		assertEquals(8, rows(list(orders.get())).size());
	}

	@Test
	public void aWorkOrderShowsItsFormAndChildTabsAndIsTheLastWorkOrder() throws Exception
	{
		ActivityModuleList<?> orders = Screens.follow(tile(hub(), 6), ActivityModuleList.class).get();
		rows(list(orders));
		// Row 2 is the third order, WO2025-00003, whose form is checked below.
		shadowOf(list(orders)).performItemClick(2);
		ActivityModuleAndChildren record = Screens.follow(orders, ActivityModuleAndChildren.class).get();
		assertEquals(Arrays.asList("Work Order", "Tasks", "Checklists", "Assets", "Location", "Events", "Comments"), tabs(record));
		// The form is kept as a controller so it can be destroyed before the record is reopened.
		ActivityController<ActivityModuleForm> form = tab(record, 0, ActivityModuleForm.class);
		String values = form(form.get());
		assertTrue(values, values.startsWith("Work Order #|WO2025-00003|Category *|WTR|Water Main Break|Problem|BRK|Main Break|"));
		assertTrue(values, values.contains("|Status *|COMP|Completed|"));
		assertEquals(Arrays.asList("Shut Off Water Main|02/11/2025|WTRSHUT|02/11/2025", "Repair Water Main|02/11/2025|WTRREP|02/11/2025",
				"Site Restoration|02/12/2025|RESTORE"), rows(list(tab(record, 1, ActivityModuleList.class).get())));
		ActivityModuleList<?> checklists = tab(record, 2, ActivityModuleList.class).get();
		assertEquals(0, rows(list(checklists)).size());
		// Checklists has no rows, so the no-data view shows instead.
		assertEquals(View.VISIBLE, checklists.findViewById(R.id.module_noData).getVisibility());
		assertEquals(Arrays.asList("Water Main Break|WM-0450|Main Street|8 in Ductile Iron"), rows(list(tab(record, 3, ActivityModuleList.class).get())));
		assertEquals(Arrays.asList("88|Main Street|Second Avenue|Riverton|-13654890.10|5702410.77"), rows(list(tab(record, 4, ActivityModuleList.class).get())));
		assertEquals(Arrays.asList("Work Completed|02/11/2025|11:45 AM"), rows(list(tab(record, 5, ActivityModuleList.class).get())));
		form.pause().stop().destroy();

		// Opening the record stored it as the last work order, so tile 5 reopens it, and its form
		// must show the same texts.
		record = Screens.follow(tile(hub(), 5), ActivityModuleAndChildren.class).get();
		assertEquals(values, form(tab(record, 0, ActivityModuleForm.class).get()));
	}

	@Test
	public void aTaskShowsItsFormAndResourceTabs() throws Exception
	{
		// Row 2 of All Work Orders, then row 1 of its Tasks tab: the second task of WO2025-00003.
		ActivityModuleAndChildren task = task(2, 1);
		assertEquals(Arrays.asList("Task", "Employees", "Equipment", "Materials", "Fluid", "Contractors"), tabs(task));
		String values = form(tab(task, 0, ActivityModuleForm.class).get());
		assertTrue(values, values.startsWith("Task *|WTRREP|Repair Water Main|Unit of Measure|EA|Each|Number of Units|1|Hours|7|"));
		assertEquals(Arrays.asList("Wilson, Grace", "Davis, Robert"), rows(list(tab(task, 1, ActivityModuleList.class).get())));
		assertEquals(Arrays.asList("Backhoe|Hours|6"), rows(list(tab(task, 2, ActivityModuleList.class).get())));
		assertEquals(Arrays.asList("8 in Repair Clamp|Each|1", "Crushed Gravel|Cubic Yards|3"), rows(list(tab(task, 3, ActivityModuleList.class).get())));
		// The Fluid tab has no rows.
		assertEquals(0, rows(list(tab(task, 4, ActivityModuleList.class).get())).size());
		assertEquals(Arrays.asList("Rapid Plumbing|RPLM"), rows(list(tab(task, 5, ActivityModuleList.class).get())));
	}

	@Test
	public void longPressDeletesAChildButNotAWorkOrderOrComment() throws Exception
	{
		ActivityModuleList<?> orders = Screens.follow(tile(hub(), 6), ActivityModuleList.class).get();
		// Work-order rows get no context menu, so nothing opens.
		assertFalse(longPress(list(orders), 0));
		shadowOf(list(orders)).performItemClick(0);
		ActivityModuleAndChildren record = Screens.follow(orders, ActivityModuleAndChildren.class).get();
		// Tab 6 is Comments, whose rows also get no context menu.
		assertFalse(longPress(list(tab(record, 6, ActivityModuleList.class).get()), 0));

		ActivityModuleAndChildren task = task(2, 1);
		ActivityModuleList<?> materials = tab(task, 3, ActivityModuleList.class).get();
		ListView list = list(materials);
		assertTrue(longPress(list, 0));
		// The menu is a list dialog with Delete first and Cancel second, so item 0 deletes.
		ListAdapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals("Delete Cancel", menu.getItem(0) + " " + menu.getItem(1));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Two materials become one once the delete has gone through and the list has reloaded.
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Crushed Gravel|Cubic Yards|3"), rows(list));
		assertEquals("Item Deleted", ShadowToast.getTextOfLatestToast());
		// A second delete in the same session still refreshes the list.
		assertTrue(longPress(list, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);

		// Someone else deleted the row meanwhile: the server's answer is shown.
		ListView equipment = list(tab(task, 2, ActivityModuleList.class).get());
		rows(equipment);
		// Removing the row on the server first makes the app's own delete get a 404, whose text is
		// shown as the toast.
		delete("3/TaskList/6/EquipmentList/3");
		assertTrue(longPress(equipment, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waiting until the toast is no longer the earlier "Item Deleted" catches the new message.
		Screens.waitFor(() -> !"Item Deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("404: Equipment 3 does not exist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backShowsTheFormTabAndToHubReturnsToTheHub() throws Exception
	{
		ActivityHub hub = hub();
		ActivityFilterList filters = Screens.follow(tile(hub, 0), ActivityFilterList.class).get();
		rows((ListView) filters.findViewById(R.id.moduleFilters_list));
		shadowOf((ListView) filters.findViewById(R.id.moduleFilters_list)).performItemClick(0);
		ActivityModuleList<?> orders = Screens.follow(filters, ActivityModuleList.class).get();
		rows(list(orders));
		shadowOf(list(orders)).performItemClick(0);
		ActivityModuleAndChildren record = Screens.follow(orders, ActivityModuleAndChildren.class).get();
		ActivityModuleList<?> tasks = tab(record, 1, ActivityModuleList.class).get();
		// Back on a child tab switches the record to its form tab instead of finishing the tab.
		tasks.onBackPressed();
		assertEquals(0, record.getTabHost().getCurrentTab());
		assertFalse(tasks.isFinishing());

		// An embedded activity that finishes finishes its tab host on a device.
		shadowOf(tasks).clickMenuItem(R.id.dataentrymenu_itemToHub);
		// The embedded tab's To Hub sets result 1000 on its record. Handed up, that code finishes
		// the work-order list, then the filter list, while the hub stays open.
		assertEquals(1000, shadowOf(record).getResultCode());
		shadowOf(orders).receiveResult(record.getIntent(), 1000, null);
		assertTrue(orders.isFinishing());
		shadowOf(filters).receiveResult(orders.getIntent(), shadowOf(orders).getResultCode(), null);
		assertTrue(filters.isFinishing());
		shadowOf(hub).receiveResult(filters.getIntent(), shadowOf(filters).getResultCode(), null);
		assertFalse(hub.isFinishing());

		// The second path starts To Hub from the record itself and goes back to the hub through
		// the list.
		orders = Screens.follow(tile(hub, 6), ActivityModuleList.class).get();
		rows(list(orders));
		shadowOf(list(orders)).performItemClick(0);
		record = Screens.follow(orders, ActivityModuleAndChildren.class).get();
		shadowOf(record).clickMenuItem(R.id.dataentrymenu_itemToHub);
		assertTrue(record.isFinishing());
		shadowOf(orders).receiveResult(record.getIntent(), shadowOf(record).getResultCode(), null);
		assertTrue(orders.isFinishing());
		shadowOf(hub).receiveResult(orders.getIntent(), shadowOf(orders).getResultCode(), null);
		assertFalse(hub.isFinishing());
	}

	@Test
	public void aModuleSwitchedOffInSettingsHasNoTab() throws Exception
	{
		ActivityRESTClientSettings settings = Screens.follow(tile(hub(), 7), ActivityRESTClientSettings.class).get();
		((CheckBoxPreference) settings.findPreference("WorkOrderEvent")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("WorkOrderTaskEmployee")).setChecked(false);
		// Saving finishes the settings screen once the changes are stored, which is waited for
		// before tabs are read.
		settings.findViewById(R.id.pref_btnSave).performClick();
		Screens.waitFor(() -> settings.isFinishing());

		ActivityModuleAndChildren task = task(2, 1);
		// With those two modules off, tasks lose Employees and work orders lose Events.
		assertEquals(Arrays.asList("Task", "Equipment", "Materials", "Fluid", "Contractors"), tabs(task));
		ActivityModuleList<?> orders = Screens.follow(tile(hub(), 6), ActivityModuleList.class).get();
		rows(list(orders));
		shadowOf(list(orders)).performItemClick(0);
		assertEquals(Arrays.asList("Work Order", "Tasks", "Checklists", "Assets", "Location", "Comments"), tabs(Screens.follow(orders, ActivityModuleAndChildren.class).get()));
	}

	/** Long-presses a row as a user would; true when a context menu opened. */
	static boolean longPress(ListView list, int row) throws Exception
	{
		// rows waits for the adapter before the row's view is looked up.
		rows(list);
		// Returns false when no menu is built for the row.
		return list.showContextMenuForChild(list.getChildAt(row));
	}

	/** Opens a work order from All Work Orders, then the task in the given row of its Tasks tab. */
	static ActivityModuleAndChildren task(int workOrderRow, int taskRow) throws Exception
	{
		ActivityModuleList<?> orders = Screens.follow(tile(hub(), 6), ActivityModuleList.class).get();
		rows(list(orders));
		shadowOf(list(orders)).performItemClick(workOrderRow);
		ActivityModuleList<?> tasks = tab(Screens.follow(orders, ActivityModuleAndChildren.class).get(), 1, ActivityModuleList.class).get();
		rows(list(tasks));
		shadowOf(list(tasks)).performItemClick(taskRow);
		return Screens.follow(tasks, ActivityModuleAndChildren.class).get();
	}

	/** The labels of a record's tabs. */
	static List<String> tabs(ActivityModuleAndChildren record)
	{
		List<String> tags = new ArrayList<String>();
		TabHost host = record.getTabHost();
		// The selected tab is remembered and restored, so reading the labels leaves the selection
		// as it was.
		int current = host.getCurrentTab();
		// The loop has no bound; it ends when reading a tab past the last one throws
		// IndexOutOfBoundsException.
		for (int i = 0; ; i++)
		{
			host.setCurrentTab(i);
			try
			{
				tags.add(shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel());
			}
			catch (IndexOutOfBoundsException end)
			{
				host.setCurrentTab(current);
				return tags;
			}
		}
	}

	/**
	 * Selects a record's tab and starts its content embedded in the record, as the tab host does on a
	 * device (Robolectric's tab host keeps the tab's intent but starts nothing).
	 */
	static <T extends Activity> ActivityController<T> tab(ActivityModuleAndChildren record, int index, Class<T> type)
	{
		record.getTabHost().setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(record.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The record is made the parent before setup, so the tab can set results on the record, as
		// the To Hub checks need.
		shadowOf(controller.get()).setParent(record);
		return controller.setup();
	}

	/** The texts a record form shows once it has loaded its fields. */
	static String form(ActivityModuleForm<?> form) throws Exception
	{
		ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.form_scrollview)).getChildAt(0);
		// The form counts as loaded once its container holds more than one child.
		Screens.waitFor(() -> fields.getChildCount() > 1);
		return text(fields);
	}

	static List<String> rows(ListView list) throws Exception
	{
		// Waits only for an adapter, not for particular rows; callers that expect a change wait on
		// the count themselves.
		Screens.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The shown texts of a view and its children, joined by "|". */
	static String text(View view)
	{
		return String.join("|", Screens.texts(view));
	}

	static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.module_dataList);
	}

	static String label(DataPager pager)
	{
		// The page label is the pager's second child, spaces included, e.g. " 2/3 ".
		return ((TextView) pager.getChildAt(1)).getText().toString();
	}

	static ActivityHub hub()
	{
		return Robolectric.buildActivity(ActivityHub.class).setup().get();
	}

	/** Taps a hub tile. */
	static ActivityHub tile(ActivityHub hub, int position)
	{
		// Only clicks; callers read the started intent from the returned hub.
		shadowOf((GridView) hub.findViewById(R.id.hub_gridview)).performItemClick(position);
		return hub;
	}

	/** Removes a work order on the server, as another user would. */
	void delete(String path) throws Exception
	{
		// The path is appended to the work-order service's address: a bare id such as "5", or a
		// child row's path.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/SolrerixMobileRESTAPI/Work/WorkOrders.svc/" + path).openConnection();
		connection.setRequestMethod("DELETE");
		// Any answer other than 204 fails the test here.
		assertEquals(204, connection.getResponseCode());
	}
}
