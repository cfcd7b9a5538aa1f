/*
 * Lists the saved map bookmarks for the current client, user and map, and lets the user add one
 * from the map extent passed in, rename or delete one, or jump to one. onCreate reads the "extent"
 * and "map_id" extras and calls Refresh, which fetches through the repository filtered by
 * EvaluateBookmark and hands the list to BookmarksList_Handler to bind. Every successful add,
 * rename or delete calls Refresh again, so the list reloads from storage. Jumping to a bookmark
 * goes through the static searchHandler, which the opener must set beforehand; while it is null a
 * tap does nothing and the screen stays open.
 */
package com.solrerix.mobile.gis;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.esri.core.geometry.Envelope;
import com.google.inject.Inject;
import com.solrerix.IPredicate;
import com.solrerix.Pixels;
import com.solrerix.concurrency.FetchTaskResult;
import com.solrerix.concurrency.IFetchTaskResultHandler;
import com.solrerix.concurrency.ISimpleTaskResultHandler;
import com.solrerix.concurrency.SimpleTask;
import com.solrerix.concurrency.SimpleTaskResult;
import com.solrerix.data.IRepository;
import com.solrerix.mobile.HelperMethods;
import com.solrerix.mobile.R;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IUserNameProvider;

import java.util.ArrayList;

import roboguice.activity.RoboActivity;

public class ActivityBookmarks extends RoboActivity {

	/**
	 * Bookmark storage; every read and write here is asynchronous and reports back through a
	 * handler callback.
	 */
	@Inject IRepository<Bookmark> _bookmarkRepository;
	@Inject Pixels _pixelHelper;
	@Inject ICurrentRESTClientProvider _currentRESTClientProvider;
	@Inject IUserNameProvider _userNameProvider;
	private RelativeLayout _rootView;
	private ListView _listView;
	private ProgressBar _loading;
	/**
	 * Visible map extent from the opener, read by index as {XMin, YMin, XMax, YMax}; it stays null
	 * without the "extent" extra, which blocks adding.
	 */
	private double[] _extent;
	/**
	 * Map the list is filtered by and new bookmarks are stored under; it stays 0 when the activity
	 * has no extras.
	 */
	private int _mapID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle("My Bookmarks");
		this.setContentView(R.layout.activity_bookmarks);
		
		this._rootView = (RelativeLayout)findViewById(R.id.bookmarks_layout);
		this._listView = (ListView)findViewById(R.id.bookmarks_listview);
		this._loading = (ProgressBar)findViewById(R.id.bookmarks_loading);
		ImageView add = (ImageView)findViewById(R.id.bookmarks_add);
		add.setOnClickListener(AddExtent_Clicked);
		_pixelHelper.scaleImage(this, R.drawable.ic_input_add, add);
		
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        this._extent = extras.getDoubleArray("extent");
	        this._mapID = extras.getInt("map_id");
	    }
	    
	    // Refresh runs after the extras are read because EvaluateBookmark filters on _mapID.
	    this.Refresh();
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.titleContextMenu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextmenu_bookmark, menu);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		@SuppressWarnings("unchecked")
		ArrayAdapter<Bookmark> adapter = (ArrayAdapter<Bookmark>)this._listView.getAdapter();
		// info.position is the long-pressed row, used as an index into the adapter's current list.
		final Bookmark selectedItem = adapter.getItem(info.position);
		switch (item.getItemId()) {
			case R.id.locateInMap:
				if (ActivityBookmarks.searchHandler != null) {
					ActivityBookmarks.searchHandler.showExtent(new Envelope(selectedItem.XMin, selectedItem.YMin, selectedItem.XMax, selectedItem.YMax));
					// finish is inside the null check, so with no searchHandler this choice leaves
					// the screen open yet still counts as handled.
					this.finish();
				}
				ret = true;
				break;
			case R.id.editBookmark:
				
				HelperMethods.PromptForText(this, "Edit Bookmark Name", "Please enter a name for this bookmark.", new HelperMethods.IPromptForTextHandler() {
					@Override
					public void DialogClosed(boolean bookmark_canceled, String bookmark_result) {
						if (!bookmark_canceled) {
							if (bookmark_result.equals("")) {
								HelperMethods.LongToastShow(ActivityBookmarks.this, "A bookmark name is required.");								
							} else {
								// The name is set on the list's own object before the update is
								// sent, so if saving fails that row keeps the new name in memory
								// until the next Refresh.
								selectedItem.BookmarkName = bookmark_result;
								_bookmarkRepository.UpdateAsync(selectedItem, new ISimpleTaskResultHandler() {
									@Override
									public void resultReceived(
											SimpleTask sender,
											SimpleTaskResult result) {
										if (result.error == null) {
											HelperMethods.LongToastShow(ActivityBookmarks.this, "Bookmark saved");
											Refresh();
										} else {
											HelperMethods.LongToastShow(ActivityBookmarks.this, "A problem occurred.  Bookmark could not be saved.");
										}
									}
								});
							}
						}
					}
				});
				ret = true;
				break;
			case R.id.removeBookmark:
				// A failed delete shows nothing; DeleteHandler_Received refreshes only when no
				// error came back.
				_bookmarkRepository.DeleteAsync(selectedItem,  DeleteHandler_Received);
				ret = true;
				break;
			default:
				ret = super.onContextItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	/**
	 * Shows the progress bar and starts the filtered fetch; BookmarksList_Handler hides the bar
	 * again whether or not the fetch failed.
	 */
	protected void Refresh() {
		this._rootView.setEnabled(true);
		this._loading.setVisibility(View.VISIBLE);
		this._bookmarkRepository.GetAllForAsync(EvaluateBookmark, BookmarksList_Handler);
	}
	
	ISimpleTaskResultHandler DeleteHandler_Received = new ISimpleTaskResultHandler() {
		@Override
		public void resultReceived(SimpleTask sender, SimpleTaskResult result) {
			if (result.error == null) {
				ActivityBookmarks.this.Refresh();
			}
		}
	};
	
	IPredicate<Bookmark> EvaluateBookmark = new IPredicate<Bookmark>() {
		@Override
		public boolean Evaluate(Bookmark item) {
			// A bookmark is shown only when all three match: the current REST client's auto
			// number, the current user name, and the map id taken from the extras.
			return item.ClientID == _currentRESTClientProvider.GetCurrentRESTClient().getAutoNumber() && item.UserName.equals(_userNameProvider.GetCurrentUserName()) && item.MapID == _mapID;
		}
	};
	
	IFetchTaskResultHandler<ArrayList<Bookmark>> BookmarksList_Handler = new IFetchTaskResultHandler<ArrayList<Bookmark>>() {
		@Override
		public void resultReceived(FetchTaskResult<ArrayList<Bookmark>> result) {
			ActivityBookmarks.this._loading.setVisibility(View.INVISIBLE);
			// Any fetch error clears the list and is reported with the no-bookmarks toast.
			if (result.Error != null)  {
				ActivityBookmarks.this._listView.setAdapter(null);
				HelperMethods.LongToastShow(ActivityBookmarks.this, "There are no bookmarks.");
			} else {
				ActivityBookmarks.this._listView.setAdapter(new ListAdapterBookmarks(ActivityBookmarks.this, result.Value));

				// Item taps and the long-press menu are wired only after a successful load, and
				// are wired again on each later one.
				ActivityBookmarks.this._listView.setOnItemClickListener(ActivityBookmarks.this.Bookmark_Clicked);
				ActivityBookmarks.this.registerForContextMenu(ActivityBookmarks.this._listView);
			}
		}
	};
	
	View.OnClickListener AddExtent_Clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			HelperMethods.PromptForText(ActivityBookmarks.this, "Create Bookmark", "Please enter a name for this bookmark.", new HelperMethods.IPromptForTextHandler() {
				@Override
				public void DialogClosed(boolean bookmark_canceled, String bookmark_result) {
					if (!bookmark_canceled) {
						// The empty-name check comes before the extent check, so a blank name is
						// reported even when no extent was passed.
						if (bookmark_result.equals("")) {
							HelperMethods.LongToastShow(ActivityBookmarks.this, "A bookmark name is required.");
						} else if (_extent == null) {
							HelperMethods.LongToastShow(ActivityBookmarks.this, "A problem occurred.  Bookmark could not be saved.");
						} else {
							Bookmark bookmark = new Bookmark();
							bookmark.BookmarkName = bookmark_result;
							bookmark.ClientID = _currentRESTClientProvider.GetCurrentRESTClient().getAutoNumber();
							bookmark.UserName = _userNameProvider.GetCurrentUserName();
							bookmark.MapID = _mapID;
							// The extent is copied by position, e.g. {100, 200, 300, 400} gives
							// XMin 100, YMin 200, XMax 300, YMax 400.
							bookmark.XMin = _extent[0];
							bookmark.YMin = _extent[1];
							bookmark.XMax = _extent[2];
							bookmark.YMax = _extent[3];
							_bookmarkRepository.AddAsync(bookmark, new ISimpleTaskResultHandler() {
								@Override
								public void resultReceived(SimpleTask sender, SimpleTaskResult result) {
									// Unlike the rename path, adding also requires result.success,
									// so a result with no error but success false still reports
									// failure.
									if (result.error == null && result.success) {
										HelperMethods.LongToastShow(ActivityBookmarks.this, "Bookmark saved");
										ActivityBookmarks.this.Refresh();
									} else {
										HelperMethods.LongToastShow(ActivityBookmarks.this, "A problem occurred.  Bookmark could not be saved.");
									}
								}
							});
						}
					}
				}
			});
		}
	};
	
	AdapterView.OnItemClickListener Bookmark_Clicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> list_view, View item_clicked,
				int position, long id) {
			final Bookmark selectedItem = (Bookmark) list_view.getItemAtPosition(position);
			if (ActivityBookmarks.searchHandler != null) {
				// The envelope is rebuilt from the stored corners in the order XMin, YMin, XMax,
				// YMax.
				ActivityBookmarks.searchHandler.showExtent(new Envelope(selectedItem.XMin, selectedItem.YMin, selectedItem.XMax, selectedItem.YMax));
				ActivityBookmarks.this.finish();
			}
		}
	};
	
	/**
	 * Must be set by the opening code before this activity is shown; both a tap and "locate" read
	 * it and do nothing while it is null.
	 */
	static public ISearchResultHandler searchHandler;
}
