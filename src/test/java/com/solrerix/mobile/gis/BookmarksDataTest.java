/*
 * Interleaves twenty asynchronous bookmark saves with twenty asynchronous list fetches on the
 * bookmark repository and waits until every callback has come back. It then checks that each save
 * succeeded with a row id, that no fetch had an error, and that a synchronous read sees all twenty
 * rows.
 */
package com.solrerix.mobile.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.SimpleTaskResult;
import com.solrerix.data.IRepository;
import com.solrerix.mobile.ScreenTest;
import com.solrerix.mobile.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bookmarks' local database, as the map and bookmark screens use it in the background. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksDataTest extends ScreenTest
{
	@Test
	public void bookmarksSavedWhileTheListLoadsAreAllSavedAndReportTheirRows() throws Exception
	{
		IRepository<Bookmark> bookmarks = Screens.injector().getInstance(Key.get(new TypeLiteral<IRepository<Bookmark>>() {}));
		final List<SimpleTaskResult> saved = new ArrayList<SimpleTaskResult>();
		final List<FetchTaskResult<ArrayList<Bookmark>>> listed = new ArrayList<FetchTaskResult<ArrayList<Bookmark>>>();
		for (int i = 0; i < 20; i++)
		{
			Bookmark bookmark = new Bookmark();
			bookmark.BookmarkName = "Downtown " + i;
			// Results reach the lists only through these callbacks; nothing is checked until both
			// lists hold 20 entries.
			bookmarks.AddAsync(bookmark, (sender, result) -> saved.add(result));
			bookmarks.GetAllAsync(result -> listed.add(result));
		}
		Screens.waitFor(() -> saved.size() == 20 && listed.size() == 20);
		for (SimpleTaskResult result : saved)
			assertTrue(result.error == null && result.success && result.id > 0);
		for (FetchTaskResult<ArrayList<Bookmark>> result : listed)
			assertNull(result.Error);
		// No save may be lost while listings run alongside it; the count of 20 assumes the
		// repository starts empty.
		assertEquals(20, bookmarks.GetAll().size());
	}
}
