package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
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

import workserver.WorkServer;

/** Filters, work-order lists and records with their child tabs, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest
{
	WorkServer server;
	RESTClient client;

	@Before
	public void startServer() throws Exception
	{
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
		client.setDefaultPageSize(3);
		ActivityFilterList filters = Screens.follow(tile(hub(), 1), ActivityFilterList.class).get();
		ListView list = (ListView) filters.findViewById(R.id.moduleFilters_list);
		DataPager pager = (DataPager) filters.findViewById(R.id.moduleFilters_dataPager);
		assertEquals(Arrays.asList("Hydrant Work|jsmith", "Supervised by Me|jsmith"), rows(list));
		assertEquals(" 1/1 ", label(pager));

		((CheckBox) filters.findViewById(R.id.moduleFilters_MyFiltersCheckbox)).setChecked(false);
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Open Work Orders", "Unassigned Work", "Hydrant Work|jsmith"), rows(list));
		assertEquals(" 1/3 ", label(pager));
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
		rows(list);
		shadowOf(list).performItemClick(0);
		List<String> open = Arrays.asList("WO2025-00001|Flush Hydrant|Low Pressure|Open", "WO2025-00004|Replace Sign|Missing Sign|Open",
				"WO2025-00007|Inspection|Other|Open", "WO2025-00008|Repair Water Main|Leak|Open");
		assertEquals(open, rows(list(Screens.follow(filters, ActivityModuleList.class).get())));

		assertEquals(open, rows(list(Screens.follow(tile(hub(), 2), ActivityModuleList.class).get())));
	}

	@Test
	public void allWorkOrdersPageRefreshAndNoRecords() throws Exception
	{
		client.setDefaultPageSize(3);
		ActivityModuleList<?> orders = Screens.follow(tile(hub(), 6), ActivityModuleList.class).get();
		ListView list = list(orders);
		DataPager pager = (DataPager) orders.findViewById(R.id.module_dataPager);
		View noRecords = orders.findViewById(R.id.module_noData);
		assertEquals("WO2025-00001", rows(list).get(0).split("\\|")[0]);
		assertEquals(" 1/3 ", label(pager));
		assertEquals(View.GONE, noRecords.getVisibility());
		pager.nextButton.performClick();
		Screens.waitFor(() -> rows(list).get(0).startsWith("WO2025-00004"));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(" 2/3 ", label(pager));
		pager.previousButton.performClick();
		Screens.waitFor(() -> rows(list).get(0).startsWith("WO2025-00001"));

		for (int id = 1; id <= 8; id++)
			delete("" + id);
		orders.findViewById(R.id.module_refresh).performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, noRecords.getVisibility());
		assertEquals("No Records", ((TextView) noRecords).getText().toString());
	}

	static List<String> rows(ListView list) throws Exception
	{
		Screens.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(text(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The shown texts of a view and its children, joined by "|". */
	static String text(View view)
	{
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join("|", texts);
	}

	static void collect(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.module_dataList);
	}

	static String label(DataPager pager)
	{
		return ((TextView) pager.getChildAt(1)).getText().toString();
	}

	static ActivityHub hub()
	{
		return Robolectric.buildActivity(ActivityHub.class).setup().get();
	}

	/** Taps a hub tile. */
	static ActivityHub tile(ActivityHub hub, int position)
	{
		shadowOf((GridView) hub.findViewById(R.id.hub_gridview)).performItemClick(position);
		return hub;
	}

	/** Removes a work order on the server, as another user would. */
	void delete(String path) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/SolrerixMobileRESTAPI/Work/WorkOrders.svc/" + path).openConnection();
		connection.setRequestMethod("DELETE");
		assertEquals(200, connection.getResponseCode());
	}
}
