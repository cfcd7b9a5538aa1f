/*
 * Drives the record form against the test server across many features. It covers creating work
 * orders and child records and saving each kind of input view. It also covers the code, street and
 * asset pickers with their filtering, sorting and paging, and loading across rotation and with
 * slow or unreachable servers. The rest covers validation messages, a server-offered conflict
 * choice, undo and redo, and a field whose change makes the server clear others. The static
 * helpers find a field's input view by property name by walking the view tree, wait for a form or
 * popup list to load, and re-read records through the injected BusinessObjectFactory;
 * FormExtrasTest reuses them.
 */
package com.solrerix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solrerix.rest.BusinessObjectFactory;
import com.solrerix.rest.EditableBusinessBase;
import com.solrerix.rest.work.WorkOrder;
import com.solrerix.rest.work.WorkOrderCheckList;
import com.solrerix.rest.work.WorkOrderLocation;
import com.solrerix.rest.work.WorkOrderTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The record form against the replacement server: add, edit, pick, validate, conflicts, undo. */
@RunWith(RobolectricTestRunner.class)
public class FormTest extends AgainstServer
{
	@Before
	public void login()
	{
		Screens.behindLogin(server.port());
	}

	//#region helpers

	static <V extends View> List<V> views(View root, Class<V> type, List<V> found)
	{
		// This is a pre-order walk in which the root is checked before its children, so matches
		// come in layout order with an outer view before any nested one. A null root adds nothing.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	static FieldPropertyInputViewBase field(Activity form, String name)
	{
		// Returns the first input view in the window whose property name matches exactly, or null
		// when the form shows no such field.
		for (FieldPropertyInputViewBase view : views(form.getWindow().getDecorView(), FieldPropertyInputViewBase.class, new ArrayList<FieldPropertyInputViewBase>()))
			if (view.Property.getPropertyName().equals(name))
				return view;
		return null;
	}

	static EditText text(Activity form, String name)
	{
		// Takes the first EditText inside the field's view. For a missing field the list is empty,
		// so get(0) throws rather than returning null.
		return views(field(form, name), EditText.class, new ArrayList<EditText>()).get(0);
	}

	/** Starts the form for a record, or for a new one when recordID is null. */
	static ActivityModuleForm<?> form(Class<? extends EditableBusinessBase> type, Integer recordID, Integer parentID) throws Exception
	{
		// The record class goes in as the type extra. recordID and parentID are added only when
		// given, so a null recordID opens the add form.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityModuleForm.class).putExtra("type", type);
		if (recordID != null)
			intent.putExtra("recordID", recordID.intValue());
		if (parentID != null)
			intent.putExtra("parentID", parentID.intValue());
		return shown(Robolectric.buildActivity(ActivityModuleForm.class, intent).setup().get());
	}

	static ActivityModuleForm<?> shown(ActivityModuleForm<?> form) throws Exception
	{
		// The form counts as shown once the loading indicator is no longer visible, no AutoNumber
		// input view is present and at least one input view exists.
		Screens.waitFor(() -> form.findViewById(R.id.form_loading).getVisibility() != View.VISIBLE && field(form, "AutoNumber") == null && !views(form.getWindow().getDecorView(), FieldPropertyInputViewBase.class, new ArrayList<FieldPropertyInputViewBase>()).isEmpty());
		return form;
	}

	/** Opens a code field's picker, waits for its list and picks the row with the code. */
	static void pick(Activity form, String name, String code) throws Exception
	{
		((FieldPropertyCodeTypeInputView) field(form, name))._codeTextbox.performClick();
		// The picker is the latest dialog. Its rows load asynchronously, so the wait for a
		// matching row comes before the click.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.workflowlookup_list);
		Screens.waitFor(() -> row(list, code) >= 0);
		shadowOf(list).performItemClick(row(list, code));
	}

	static int row(ListView list, String text)
	{
		// A list with no adapter yet counts as no match, which lets waitFor keep polling. Matching
		// is a substring test on the item's toString or on the row's visible text, and the first
		// matching row wins, so a code contained in an earlier row's text would be picked instead.
		if (list.getAdapter() == null)
			return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().contains(text) || rowText(list, i).contains(text))
				return i;
		return -1;
	}

	static String rowText(ListView list, int i)
	{
		StringBuilder all = new StringBuilder();
		// Builds a fresh row view for position i and joins the text of every TextView in it with a
		// pipe, so text shown only by the row layout can still be matched.
		for (android.widget.TextView view : views(list.getAdapter().getView(i, null, list), android.widget.TextView.class, new ArrayList<android.widget.TextView>()))
			all.append(view.getText()).append('|');
		return all.toString();
	}

	static void save(Activity form)
	{
		form.findViewById(R.id.form_save).performClick();
	}

	static <T extends EditableBusinessBase> T read(Class<T> type, int id, Integer parentID) throws Exception
	{
		// Loads the record anew by ID and parent through the factory, so the asserts see stored
		// values rather than the form's fields.
		return Screens.injector().getInstance(BusinessObjectFactory.class).GetExisting(id, parentID, null, type);
	}

	//#endregion

	@Test
	public void newWorkOrderFromTheHubIsCreatedWithANumber() throws Exception
	{
		ActivityHub hub = Robolectric.buildActivity(ActivityHub.class).setup().get();
		// Hub tile 4 starts the add form for a new work order, whose status is prefilled as OPEN.
		shadowOf((GridView) hub.findViewById(R.id.hub_gridview)).performItemClick(4);
		ActivityModuleForm<?> form = shown(Screens.follow(hub, ActivityModuleForm.class).get());
		assertEquals("Work Order - Add", form.getTitle().toString());
		assertEquals("OPEN", text(form, "StatusCode").getText().toString());

		pick(form, "CategoryCode", "HYD");
		assertEquals("Hydrant Maintenance", ((FieldPropertyCodeTypeInputView) field(form, "CategoryCode"))._typeTextbox.getText().toString());
		save(form);
		Screens.waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// The form returns the new record's ID in newID, and the default of 0 applies only when
		// that extra is absent.
		int id = shadowOf(form).getResultIntent().getIntExtra("newID", 0);
		WorkOrder saved = read(WorkOrder.class, id, null);
		assertEquals("Work Order Created: " + saved.getWorkOrderNumber(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved.getWorkOrderNumber().startsWith("WO"));
		assertEquals("HYD", saved.getCategoryCode());
		assertEquals("OPEN", saved.getString("StatusCode"));
		// Once created, the record is no longer new: saving it again updates it, adding no other.
		form._dataSource.Save();
		assertEquals(id, (int) form._dataSource.getAutoNumber());
	}

	@Test
	public void newChildFromAListIsSavedUnderItsParent() throws Exception
	{
		// Opens the task list under work order 2. Its add button opens a blank task form that
		// carries that parent.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityModuleList.class).putExtra("type", WorkOrderTask.class).putExtra("parentID", 2);
		ActivityModuleList<?> list = Robolectric.buildActivity(ActivityModuleList.class, intent).setup().get();
		list.findViewById(R.id.module_add).performClick();
		ActivityModuleForm<?> form = shown(Screens.follow(list, ActivityModuleForm.class).get());
		// As the open work order 2 (sewer) leaves it for its task codes.
		Screens.injector().getInstance(SessionVariables.class).setActiveCategoryCode("SWR");
		pick(form, "TaskCode", "INSP");
		save(form);
		Screens.waitFor(form::isFinishing);
		int id = shadowOf(form).getResultIntent().getIntExtra("newID", 0);
		// Reading with parent 2 checks that the task was saved under that work order.
		assertEquals("INSP", read(WorkOrderTask.class, id, 2).getString("TaskCode"));
	}

	@Test
	public void eachInputViewSavesItsValue() throws Exception
	{
		ActivityModuleForm<?> form = form(WorkOrderCheckList.class, 2, 1);
		text(form, "Checklist").setText("Flush until the water runs clear");
		EditText note = text(form, "Note");
		note.setText("Took 20 minutes.");
		// With the cursor at the end, Enter adds a line break there, so the appended text lands on
		// a second line, as the saved Note shows.
		note.setSelection(note.length());
		note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		note.append("No debris.");
		((CheckBox) views(field(form, "Completed"), CheckBox.class, new ArrayList<CheckBox>()).get(0)).setChecked(true);
		text(form, "CompletionDate").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 2 is the third month. The saved date carries a
		// zero time, while the time field is stored on a fixed base date, as the asserts below
		// show.
		date.updateDate(2025, 2, 4);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		text(form, "CompletionTime").performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 35);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		pick(form, "ConditionCode", "GOOD");
		save(form);
		Screens.waitFor(form::isFinishing);

		WorkOrderCheckList saved = read(WorkOrderCheckList.class, 2, 1);
		assertEquals("Flush until the water runs clear", saved.getString("Checklist"));
		assertEquals("Took 20 minutes.\nNo debris.", saved.getString("Note"));
		assertEquals("true", saved.getString("Completed"));
		assertEquals("2025-03-04T00:00:00", saved.getString("CompletionDate"));
		assertEquals("1900-01-01T14:35:00", saved.getString("CompletionTime"));
		assertEquals("GOOD", saved.getString("ConditionCode"));
		// Picking the condition code also filled in its description field.
		assertEquals("Good", saved.getString("ConditionType"));

		ActivityModuleForm<?> location = form(WorkOrderLocation.class, 2, 2);
		text(location, "BuildingNumber").setText("");
		text(location, "BuildingNumber").setText("417");
		text(location, "YCoordinate").setText("5701881.25");
		// Non-ASCII letters in free text must reach the server and come back unchanged.
		text(location, "GeneralLocation").setText("Ask for Nguyễn Văn Linh at the gate");
		save(location);
		Screens.waitFor(location::isFinishing);
		WorkOrderLocation where = read(WorkOrderLocation.class, 2, 2);
		assertEquals("417", where.getString("BuildingNumber"));
		assertEquals("5701881.25", where.getString("YCoordinate"));
		assertEquals("Ask for Nguyễn Văn Linh at the gate", where.getString("GeneralLocation"));
	}

	static ListView popupList(int id) throws Exception
	{
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(id);
		// Waits only for a first adapter to appear and leaves reading the contents to the caller.
		Screens.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** Codes of the rows the list shows, after its next load. */
	static String rows(ListView list, Runnable action) throws Exception
	{
		// Keeps the current adapter so the wait can tell when the action's reload has set a new
		// one. An action that does not replace the adapter never satisfies the wait.
		android.widget.ListAdapter before = list.getAdapter();
		action.run();
		Screens.waitFor(() -> list.getAdapter() != before);
		return codes(list);
	}

	static String codes(ListView list)
	{
		StringBuilder all = new StringBuilder();
		// Reads the project ListAdapter's _items directly and joins each item's CodeValue with
		// single spaces, in list order.
		for (Object item : ((ListAdapter<?>) list.getAdapter())._items)
			all.append(((com.solrerix.rest.BusinessBase) item).getString("CodeValue")).append(' ');
		return all.toString().trim();
	}

	@Test
	public void codePickerFiltersSortsPagesAndAsksForTheCategoryFirst() throws Exception
	{
		// A page size of 3 on the first client makes the four sewer task codes span two pages,
		// three codes and then one.
		Screens.injector().getInstance(com.solrerix.rest.RESTClientList.class).get(0).setDefaultPageSize(3);
		ActivityModuleForm<?> form = form(WorkOrder.class, null, null);
		((FieldPropertyCodeTypeInputView) field(form, "MainTaskCode"))._codeTextbox.performClick();
		// Main task codes depend on the category, so the picker will not open before a category is
		// chosen.
		assertEquals("Category must be selected first", ShadowToast.getTextOfLatestToast());

		pick(form, "CategoryCode", "SWR");
		((FieldPropertyCodeTypeInputView) field(form, "MainTaskCode"))._codeTextbox.performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView list = popupList(R.id.workflowlookup_list);
		DataPager pager = (DataPager) popup.findViewById(R.id.workflowlookup_dataPager);
		assertEquals("SWRCLN INSP RESTORE", codes(list));
		assertEquals(2, pager.getMaxPages());
		// Page 2 holds the one remaining code.
		assertEquals("SWRTV", rows(list, () -> pager.setPageNumber(2)));
		// Sorting by code shows the first page of the sorted list rather than staying on page 2.
		assertEquals("INSP RESTORE SWRCLN", rows(list, () -> ((android.widget.RadioButton) popup.findViewById(R.id.workflowlookup_sortByCode)).setChecked(true)));
		// The filter leaves three codes, which fit on one page and are still sorted by code.
		assertEquals("RESTORE SWRCLN SWRTV", rows(list, () -> ((EditText) popup.findViewById(R.id.workflowlookup_filter)).setText("s")));
		// Choosing a row fills both the code and its description on the form.
		shadowOf(list).performItemClick(row(list, "SWRTV"));
		assertEquals("SWRTV", text(form, "MainTaskCode").getText().toString());
		assertEquals("TV Inspect Sewer Main", ((FieldPropertyCodeTypeInputView) field(form, "MainTaskCode"))._typeTextbox.getText().toString());

		// A picker given a category lists for that one.
		WorkFlowPopup.Show(WorkOrder.class, form, "MainTaskCode", "HYD");
		assertEquals("HYDFLUSH INSP HYDPAINT", codes(popupList(R.id.workflowlookup_list)));
	}

	@Test
	public void aFormLoadsWhateverArrivesFirstAndSaysWhenNoServerAnswers() throws Exception
	{
		// Rotated before the record arrives.
		String note = read(WorkOrderCheckList.class, 1, 1).getString("Note");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityModuleForm.class).putExtra("type", WorkOrderCheckList.class).putExtra("recordID", 1).putExtra("parentID", 1);
		// The activity is created, started and resumed without waiting for its record, then
		// recreated. The new instance must still show the stored note.
		ActivityController<ActivityModuleForm> rotated = Robolectric.buildActivity(ActivityModuleForm.class, intent).create().start().resume();
		rotated.recreate();
		assertEquals(note, text(shown(rotated.get()), "Note").getText().toString());

		// A new work order from the map, on a server slow with the field list.
		server.late = "$fields";
		// Clearing the log first means the check below sees only what this form logged.
		ShadowLog.clear();
		try
		{
			// The codeValue extra HYD opens the add form with the category preset, and its
			// description must still be filled in.
			Intent add = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ActivityModuleForm.class).putExtra("type", WorkOrder.class).putExtra("codeValue", "HYD");
			ActivityModuleForm<?> form = shown(Robolectric.buildActivity(ActivityModuleForm.class, add).setup().get());
			assertEquals("Hydrant Maintenance", ((FieldPropertyCodeTypeInputView) field(form, "CategoryCode"))._typeTextbox.getText().toString());
			// No log entry may carry a throwable, so even a caught and logged exception fails the
			// test.
			assertTrue("nothing thrown", ShadowLog.getLogs().stream().allMatch(log -> log.throwable == null));
		}
		finally
		{
			server.late = null;
		}

		// No server answers: the form says so and stops fetching.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		Screens.behindLogin(closed.getLocalPort());
		ActivityModuleForm<?> unreachable = Robolectric.buildActivity(ActivityModuleForm.class, intent).setup().get();
		Screens.waitFor(() -> unreachable.findViewById(R.id.form_loading).getVisibility() != View.VISIBLE);
		String shownText = ListsTest.text(unreachable.findViewById(R.id.form_scrollview));
		// The error appears in the form's scroll area, and its text mentions the refused
		// connection.
		assertTrue(shownText, shownText.contains("refused"));
	}

	@Test
	public void streetAndAssetPickersFilterPageAndFillTheField() throws Exception
	{
		ActivityModuleForm<?> location = form(WorkOrderLocation.class, 2, 2);
		field(location, "Street2").findViewById(R.id.streetInput_GetButton).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView streets = popupList(R.id.streetlookup_list);
		DataPager pager = (DataPager) popup.findViewById(R.id.streetlookup_dataPager);
		// Fifteen rows on the first page with a second page to follow means 15 rows per page. The
		// seven more on page 2 make 22 streets.
		assertEquals(15, streets.getAdapter().getCount());
		assertEquals(2, pager.getMaxPages());
		rows(streets, () -> pager.setPageNumber(2));
		assertEquals(7, streets.getAdapter().getCount());
		// A reserved character stays part of the prefix, for the rows and their count alike.
		rows(streets, () -> ((EditText) popup.findViewById(R.id.streetlookup_filter)).setText("#"));
		assertEquals(0, streets.getAdapter().getCount());
		// No rows still counts as one page.
		assertEquals(1, pager.getMaxPages());
		rows(streets, () -> ((EditText) popup.findViewById(R.id.streetlookup_filter)).setText("Pi"));
		assertEquals(1, streets.getAdapter().getCount());
		shadowOf(streets).performItemClick(0);
		// Picking a street puts its name into the field.
		assertEquals("Pine Street", text(location, "Street2").getText().toString());
		save(location);
		Screens.waitFor(location::isFinishing);
		assertEquals("Pine Street", read(WorkOrderLocation.class, 2, 2).getString("Street2"));

		ActivityModuleForm<?> asset = form(com.solrerix.rest.work.WorkOrderAsset.class, 3, 2);
		// The asset field shows a label built from the asset's common IDs, while the record stores
		// the linking ID itself, as the saved values below show.
		assertEquals("MH-101 to MH-102", text(asset, "AssetLinkingID").getText().toString());
		text(asset, "AssetLinkingID").performClick();
		Dialog assets = ShadowDialog.getLatestDialog();
		ListView found = popupList(R.id.assetlookup_list);
		assertEquals(4, found.getAdapter().getCount());
		rows(found, () -> ((EditText) assets.findViewById(R.id.assetlookup_filter)).setText("MH-3"));
		assertEquals(1, found.getAdapter().getCount());
		shadowOf(found).performItemClick(row(found, "MH-305"));
		assertEquals("MH-305 to MH-306", text(asset, "AssetLinkingID").getText().toString());
		save(asset);
		Screens.waitFor(asset::isFinishing);
		com.solrerix.rest.work.WorkOrderAsset saved = read(com.solrerix.rest.work.WorkOrderAsset.class, 3, 2);
		assertEquals("2004", saved.getString("AssetLinkingID"));
		assertEquals("MH-305 to MH-306", saved.getAssetCommonID1());
	}

	@Test
	public void invalidValuesShowMessagesAndAreNotSaved() throws Exception
	{
		ActivityModuleForm<?> form = form(WorkOrder.class, null, null);
		save(form);
		// Category is required on a new work order, and the save button stays enabled so the user
		// can retry.
		assertEquals("Category is required", ShadowToast.getTextOfLatestToast());
		assertTrue(form.findViewById(R.id.form_save).isEnabled());

		ActivityModuleForm<?> location = form(WorkOrderLocation.class, 1, 1);
		text(location, "BuildingNumber").setText("0");
		text(location, "LocationZipCode").setText("97100-12345");
		save(location);
		// Both failures are reported in one toast, joined by \n\r. The 0 is below the minimum of
		// 1, and the ZIP code is rejected for its format.
		assertEquals("Building Number does not fit range. Min: 1.0. Max: 99999.0.\n\rZIP Code has an invalid format. (10x)", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs any posted work, so a save that had slipped through would
		// reach the server before the checks below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("120", read(WorkOrderLocation.class, 1, 1).getString("BuildingNumber"));
		assertEquals(false, location.isFinishing());
	}

	@Test
	public void aConflictOffersTheServersChoicesAndSavesTheChosenOne() throws Exception
	{
		ActivityModuleForm<?> form = form(WorkOrder.class, 7, null);
		text(form, "EndDate").performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2025, 2, 1);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		save(form);
		// Saving the changed end date draws a conflict from the server. The wait is for an alert
		// with a list, which is how the choices are offered.
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Make your selection", shadowOf(choices).getTitle().toString());
		assertEquals(3, choices.getListView().getAdapter().getCount());
		assertEquals("Set the end to the start", choices.getListView().getAdapter().getItem(0));
		// The first choice sets the end date to the record's start date and saves, which finishes
		// the form.
		shadowOf(choices).clickOnItem(0);
		Screens.waitFor(form::isFinishing);
		assertEquals("2025-03-08T00:00:00", read(WorkOrder.class, 7, null).getString("EndDate"));
	}

	@Test
	public void undoAndRedoStepThroughEditsAndBackAsksFirst() throws Exception
	{
		ActivityModuleForm<?> form = form(WorkOrderCheckList.class, 1, 1);
		EditText note = text(form, "Note");
		EditText item = text(form, "Checklist");
		note.setText("Gauge reads 50 psi");
		item.setText("Check the pressure");
		// Edits are undone last first, so the checklist edit reverts while the note keeps its
		// edit.
		form.onOptionsItemSelected(new RoboMenuItem(R.id.moduleform_itemUndo));
		assertEquals("Check static pressure", item.getText().toString());
		assertEquals("Gauge reads 50 psi", note.getText().toString());
		form.onOptionsItemSelected(new RoboMenuItem(R.id.moduleform_itemUndo));
		// The second undo reverts the note in both the view and the data source.
		assertEquals("45 psi at HYD-0001", note.getText().toString());
		assertEquals("45 psi at HYD-0001", form._dataSource.getString("Note"));
		form.onOptionsItemSelected(new RoboMenuItem(R.id.moduleform_itemUndo));
		assertEquals("No items left to undo", ShadowToast.getTextOfLatestToast());
		// One redo reapplies only the most recently undone edit, the note, and leaves the
		// checklist reverted.
		form.onOptionsItemSelected(new RoboMenuItem(R.id.moduleform_itemRedo));
		assertEquals("Gauge reads 50 psi", note.getText().toString());
		assertEquals("Check static pressure", item.getText().toString());

		// Back with unsaved changes asks first. The negative button keeps the form open and the
		// positive one lets it finish.
		form.onBackPressed();
		assertEquals(false, form.isFinishing());
		Screens.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(false, form.isFinishing());
		form.onBackPressed();
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}

	@Test
	public void aFieldThatAffectsOthersAsksTheServerAndMarksWhatChanged() throws Exception
	{
		// Opened from All Work Orders and saved first, so the form stays open and is rebuilt.
		ActivityModuleList<?> orders = Screens.follow(ListsTest.tile(ListsTest.hub(), 6), ActivityModuleList.class).get();
		ListsTest.rows(ListsTest.list(orders));
		shadowOf(ListsTest.list(orders)).performItemClick(0);
		ActivityModuleAndChildren record = Screens.follow(orders, ActivityModuleAndChildren.class).get();
		ActivityModuleForm<?> form = shown(ListsTest.tab(record, 0, ActivityModuleForm.class).get());
		save(form);
		// After a save the form stays open and rebuilds its views, so it is waited for again
		// before its fields are read.
		Screens.waitFor(() -> "Record Saved".equals(ShadowToast.getTextOfLatestToast()));
		shown(form);
		assertEquals("LOWP", text(form, "ProblemCode").getText().toString());
		pick(form, "CategoryCode", "SWR");
		// Frames wait for the clock, so the marking animations stay on the views to be seen.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		// Each flag records whether its field was ever seen animating during the wait, since an
		// animation may be gone by the time the wait ends.
		boolean[] marked = new boolean[2];
		Screens.waitFor(() -> {
			marked[0] |= field(form, "ProblemCode").getAnimation() != null;
			marked[1] |= field(form, "StatusCode").getAnimation() != null;
			return text(form, "ProblemCode").getText().length() == 0;
		});
		// Changing the category made the server clear the problem and main task codes. Only the
		// changed field was marked, and the new category remains in the data source.
		assertEquals("", ((FieldPropertyCodeTypeInputView) field(form, "ProblemCode"))._typeTextbox.getText().toString());
		assertEquals("", text(form, "MainTaskCode").getText().toString());
		assertTrue("changed field marked", marked[0]);
		assertTrue("unchanged field not marked", !marked[1]);
		assertEquals("SWR", form._dataSource.getString("CategoryCode"));
	}
}
