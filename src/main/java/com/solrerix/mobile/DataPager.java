/*
 * Implements a pager bar: a LinearLayout holding a previous button, a " page/max " label and a
 * next button. It keeps pageSize, maxPages and pageNumber, and raises OnRefreshNeededListener
 * whenever the page number or page size changes, so the owner can reload its data. setMaxPagesVia
 * turns a record total into a page count and pulls the current page back if it now lies past the
 * end. init injects members through the application's InjectorProvider before reading the REST
 * client's default page size, so that injector must be ready when the view is built. The three
 * counters survive recreation through SavedState.
 */
package com.solrerix.mobile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.solrerix.Pixels;
import com.solrerix.rest.ICurrentRESTClientProvider;
import com.solrerix.rest.IDataPager;

import roboguice.inject.InjectorProvider;

public class DataPager extends LinearLayout implements IDataPager {

	/**
	 * Called after a page number or page size change, with this pager as the argument.
	 */
	public interface OnRefreshNeededListener {
		void onRefreshNeeded(DataPager dataPager);
	}
	
	@Inject Pixels _pixelHelper;
	@Inject ICurrentRESTClientProvider _restClientProvider;
	ImageView nextButton;
	ImageView previousButton;
	private TextView _label;
	/**
	 * 25 applies only until init replaces it with the current REST client's default page size.
	 */
	private int pageSize = 25;
	private int maxPages = 1;
	private int pageNumber = 1;
	OnRefreshNeededListener onRefreshNeededListener = null;
		
	public DataPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DataPager(Context context) {
		super(context);
		init();
	}
	
	public int getMaxPages() {
		return maxPages;
	}

	/**
	 * Only the label is refreshed here; the page number and button visibility are left as they
	 * are.
	 */
	public void setMaxPages(int value) { 
		maxPages = value;
		UpdateLabel();
	}
	
	/**
	 * Rounds up. For example, 51 records with a page size of 25 gives 51/25 = 2, remainder 1, so 3
	 * pages. Zero records gives one page and resets the page to 1 directly, without raising a
	 * refresh. A pageSize of 0 with a nonzero count throws ArithmeticException.
	 */
	public void setMaxPagesVia(int recordCount) {
		
		if(recordCount == 0) {
			maxPages = 1;
			pageNumber = 1;
		} else {
			maxPages = recordCount / pageSize;
			if(recordCount % pageSize > 0) {
				maxPages++;
			}
			// if we're SHRINKING the data listing, we may have just become
			// too far along and need to reset
			if(pageNumber > maxPages) {
				// Goes through setPageNumber so the listener reloads the last valid page. For
				// example, page 4 with 60 records at size 25 moves to page 3.
				setPageNumber(maxPages);
			}
		}
		UpdateLabel();
		UpdateButtonVisibility();
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * maxPages is not recomputed here; the listener sees the new size and can call setMaxPagesVia
	 * with a fresh count.
	 */
	public void setPageSize(int value) {
		pageSize = value;
		RaiseRefreshNeeded();
	}

	public int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 * No range check. The button handlers and setMaxPagesVia keep the value between 1 and
	 * maxPages. The listener fires before the label and buttons update.
	 */
	public void setPageNumber(int value) {
		pageNumber = value;
		RaiseRefreshNeeded();
		UpdateLabel();
		UpdateButtonVisibility();
	}
	
	private void init() {
		
		// need our damn pixel helper
		((InjectorProvider) getContext().getApplicationContext()).getInjector().injectMembers(this);

		this.pageSize = this._restClientProvider.GetCurrentRESTClient().getDefaultPageSize();
		
		// load buttons
		previousButton = new ImageView(getContext());
		previousButton.setImageResource(android.R.drawable.ic_media_rew);
		previousButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Scales the image for the given drawable id and view.
		this._pixelHelper.scaleImage(this.getContext(), android.R.drawable.ic_media_rew, previousButton);
		previousButton.setClickable(true);
		previousButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int currentPage = getPageNumber();
				// Keeps the page from going below 1.
				if(currentPage > 1) 
					setPageNumber(currentPage - 1);
			}});
		addView(previousButton);
		
		// center label
		_label = new TextView(getContext());
		// Placeholder shown until the page state is first set.
		_label.setText(" 1/1 ");
		_label.setPadding(0, 9, 0, 0);
		addView(_label);
		
		// next button
		nextButton = new ImageView(getContext());
		nextButton.setImageResource(android.R.drawable.ic_media_ff);
		nextButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		this._pixelHelper.scaleImage(this.getContext(), android.R.drawable.ic_media_ff, nextButton);
		nextButton.setClickable(true);
		nextButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				int currentPage = getPageNumber();
				// Keeps the page from going past maxPages.
				if(currentPage < getMaxPages()) 
					setPageNumber(currentPage + 1);
			}});
		addView(nextButton);
		
		// With the initial page 1 of 1, both buttons start invisible.
		UpdateButtonVisibility();
	}
	
    @Override
    public Parcelable onSaveInstanceState() {
    	
        Parcelable superState = super.onSaveInstanceState();
        // The three counters ride inside a SavedState that wraps the parent's state.
        SavedState ss = new SavedState(superState);
        ss.maxPages = maxPages;
        ss.pageNumber = pageNumber;
        ss.pageSize = pageSize;
        return ss;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state) {
    	
        // A state not produced by this class is handed to the parent unchanged.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        // Restoring updates the label and buttons but raises no refresh.
        super.onRestoreInstanceState(ss.getSuperState());
        
        this.maxPages = ss.maxPages;
        this.pageNumber = ss.pageNumber;
        this.pageSize = ss.pageSize;
        
        UpdateLabel();
        UpdateButtonVisibility();
    }

    private void UpdateLabel() { 
    	
		int currentPage = getPageNumber();
		// A page of 0 is displayed as 1.
		if(currentPage == 0)
			currentPage = 1;
		_label.setText(" " + currentPage + "/" + getMaxPages() + " ");
    }
    
    private void UpdateButtonVisibility() { 
    
		int currentPage = getPageNumber();
		      
		// if we're at page 1, we need to not allow the previous button to exist
		if(currentPage == 1)
			previousButton.setVisibility(View.INVISIBLE);
		else
			previousButton.setVisibility(View.VISIBLE);
		
		// if we're at page pagecount, we need to not allow the next button to exist
		if(currentPage == getMaxPages())
			nextButton.setVisibility(View.INVISIBLE);
		else
			nextButton.setVisibility(View.VISIBLE);
    }
    
	public void setOnRefreshNeededListener(OnRefreshNeededListener listener) {
		onRefreshNeededListener = listener;
	}
	
	/**
	 * Does nothing when no listener is set.
	 */
	private void RaiseRefreshNeeded() {
		if(onRefreshNeededListener!= null)
			onRefreshNeededListener.onRefreshNeeded(this);
	}
	
    private static class SavedState extends BaseSavedState {
    	
        /**
         * These defaults hold only for the superState constructor; onSaveInstanceState overwrites
         * all three.
         */
        private int pageSize = 10;
        private int maxPages = 1;
        private int pageNumber = 1;
     
        /**
         * The read order (pageSize, maxPages, pageNumber) must match the write order in
         * writeToParcel.
         */
        private SavedState(Parcel in) {
            super(in);
            pageSize	= in.readInt();
            maxPages	= in.readInt();
            pageNumber  = in.readInt();
        }
     
        SavedState(Parcelable superState) {
            super(superState);
        }

        // Unparcels the state when it comes back after the process was killed.
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
     
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(pageSize);
            out.writeInt(maxPages);
            out.writeInt(pageNumber);
        }
     
        @Override
        public String toString() {
            return "DataPager.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " pageSize=" + pageSize 
                    + ",  maxPages=" + maxPages
                    + ",  pageNumber=" + pageNumber + 
                    "}"; 
        }
    }
}
