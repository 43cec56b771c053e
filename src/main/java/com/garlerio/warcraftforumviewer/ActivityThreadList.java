/*
 * Shows the threads of one forum, taking the forum id from the last path segment of the launching
 * intent's data URI, and opens the post list for a tapped thread. buildCursor returns the stored
 * threads and downloads page 1 when there are none, the forum is unknown, or its last retrieval is
 * more than five minutes old; every completion requeries the cursor on the UI thread through
 * refresh. Reaching the end of the list fetches the forum's next page while pages remain.
 * ThreadAdapter colours sticky rows, and ThreadViewBinder fills one text view with both the view
 * and reply counts.
 */
package com.garlerio.warcraftforumviewer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ActivityThreadList extends WarcraftBaseActivity {
	public static final String TAG = "ActivityThreadList";
	
	/**
	 * Checked at setup and after each refresh; above 100 rows fast scroll is switched on, and
	 * nothing here switches it off.
	 */
	public static final int FAST_SCROLL_THRESHOLD = 100;
	public static final int THREAD_REDOWNLOAD_TIME = 5 * 60 * 1000; //5 minutes in milliseconds
	
	protected ThreadAdapter m_cListAdapter = null;
	protected Cursor m_cCursor = null;
	protected String[] m_sFrom = null;
	protected int[] m_iTo = null;
	protected long m_lForumID = 0;
	protected ThreadViewBinder m_cThreadViewBinder = null;
	/**
	 * Cleared when an end-of-list fetch is issued and set again once the list leaves its end, so
	 * each arrival at the end fetches at most one page.
	 */
	protected boolean m_bScrollToEndValid = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Uri cUri = getIntent().getData();
        if (cUri != null) {
        	// The segment is the forum row id appended by ActivityForumList; without data the id
        	// stays 0.
        	m_lForumID = Long.parseLong(cUri.getLastPathSegment());
        }
        
        initializeView();
	    
	    addAdMob();
    }
    
    protected void initializeView() {
    	setContentView(R.layout.thread_list);
    	ListView lvThreads = (ListView)findViewById(R.id.ListViewThreads);
    	TextView tvForum = (TextView)findViewById(R.id.TextViewForum);
    	WarcraftForums.WarcraftForum cForum = m_cDatabase.getForum(m_lForumID);
    	// For an unknown forum the header keeps the text from the layout.
    	if (cForum != null) {
    		tvForum.setText(cForum.m_sName);
    	}
    	
    	m_cThreadViewBinder = new ThreadViewBinder();
    	
    	m_cCursor = buildCursor();
        startManagingCursor(m_cCursor);
        
        // The views column is mapped to TextViewViewsReplies; ThreadViewBinder handles that view
        // and reads the views and replies columns by fixed constants instead of the index it is
        // given.
        m_sFrom = new String[] {
        		"title",
        		"details",
        		"views",
        		"author",
				};
		m_iTo = new int[] {
				R.id.TextViewTitle,
				R.id.TextViewDetails,
				R.id.TextViewViewsReplies,
				R.id.TextViewAuthor,
				};
		m_cListAdapter = new ThreadAdapter(this, R.layout.thread_entry, m_cCursor, m_sFrom, m_iTo);
		m_cListAdapter.setViewBinder(m_cThreadViewBinder);
    	lvThreads.setAdapter(m_cListAdapter);
    	
		//Only enable fast scrolling for long lists
    	if (m_cCursor.getCount() > FAST_SCROLL_THRESHOLD) {
    		lvThreads.setFastScrollEnabled(true);
    	}
		lvThreads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onThreadClick(id);
			}
		});
		lvThreads.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 90 and visibleItemCount 10 with 100 rows reaches the
				// bottom and fetches once; lists of 10 rows or fewer never fetch.
				boolean bBottomReached = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
				//Load the next page once each time the end of the list is reached
				if (totalItemCount > 10 && bBottomReached) {
					if (m_bScrollToEndValid) {
						m_bScrollToEndValid = false;
						retrieveNextPage();
					}
				}
				else {
					m_bScrollToEndValid = true;
				}
			}
		});
    }
    
    protected Cursor buildCursor() {
    	// Example: at 1,000,000 ms compareTime is 700,000, so a forum last retrieved at 650,000 is
    	// downloaded again.
    	long compareTime = System.currentTimeMillis() - THREAD_REDOWNLOAD_TIME;

    	WarcraftForums.WarcraftForum cForum = m_cDatabase.getForum(m_lForumID);
    	Cursor c = m_cDatabase.getThreads(m_lForumID);
    	// The cursor is returned at once even while the download runs; refresh fills it later by
    	// requery.
    	if (c == null || c.getCount() == 0 || (cForum == null || cForum.m_lLastRetrieved < compareTime)) {
    		threadDownloadThreads(m_lForumID, 1, new DownloadCompleteListener() {
				public void onComplete() {
					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}
    		});
    	}
    	
    	return c;
    }
    
    protected void onThreadClick(long lID) {
    	startWarcraftPostActivity(lID);
    }
    
    protected void startWarcraftPostActivity(long lThreadID) {
    	Intent intent = new Intent(this, ActivityPostList.class);
		// The thread id is appended under the post content URI, and ActivityPostList parses it
		// back as m_lThreadID.
		intent.setData(Uri.withAppendedPath(WarcraftDataStorage.POST.CONTENT_URI, Long.toString(lThreadID)));
		startActivity(intent);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.thread_list, menu);
        
        return true;
	}
    
    @Override
	public boolean onMenuItemSelected(int iFeatureId, MenuItem cItem) {
		boolean bResult = false;
		
		super.onMenuItemSelected(iFeatureId, cItem);
		
		switch (cItem.getItemId()) {
			case R.id.item_menu_refresh:
				// Refresh always downloads page 1, whatever page count is already stored.
				threadDownloadThreads(m_lForumID, 1, new DownloadCompleteListener() {
					public void onComplete() {
						runOnUiThread(new Runnable() {
							public void run() {
								refresh();
							}
						});
					}	        		
	        	});
				bResult = true;
				break;
			case R.id.item_menu_launchbrowser:
				launchBrowser();
				break;
		}
		
		return bResult;
	}
    
    protected void refresh() {
    	m_cCursor.requery();
		m_cListAdapter.notifyDataSetChanged();
		
		// Downloads can grow the list past the threshold after setup, so the row count is checked
		// again here.
		if (m_cCursor.getCount() > FAST_SCROLL_THRESHOLD) {
			ListView lvThreads = (ListView)findViewById(R.id.ListViewThreads);
			lvThreads.setFastScrollEnabled(true);
		}
    }
    
    protected void retrieveNextPage() {
    	WarcraftForums.WarcraftForum cForum = m_cDatabase.getForum(m_lForumID);
    	if (cForum != null) {
    		// Example: with 1 of 3 pages retrieved, page 2 is requested; with 3 of 3, or an
    		// unknown forum, nothing is fetched.
    		if (cForum.m_iRetrievedPages < cForum.m_iMaxPages) {
    			threadDownloadThreads(m_lForumID, cForum.m_iRetrievedPages + 1, new DownloadCompleteListener() {
					public void onComplete() {
						runOnUiThread(new Runnable() {
							public void run() {
								refresh();
							}
						});
					}	        		
	        	});
    		}
    	}
    }
    
    protected void launchBrowser() {
    	WarcraftForums.WarcraftForum cForum = m_cDatabase.getForum(m_lForumID);
    	if (cForum != null) {
	    	// Opens the forum's stored URL in a browser; an unknown forum does nothing.
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cForum.m_sURL));
	        startActivity(intent);
    	}
    }
    
    protected class ThreadAdapter extends SimpleCursorAdapter {
		public ThreadAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			
			//Column 6 holds the sticky flag
	    	int iIsSticky = cursor.getInt(WarcraftDataStorage.THREAD.COLUMN_ALL_STICKY);
	    	
	    	// Only a value of exactly 1 gives the sticky background, and any other value gets
	    	// entry_light. Both branches set a drawable because reused rows would keep the
	    	// previous row's background.
	    	if (iIsSticky == 1) {
	    		view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.entry_sticky));
	    	}
	    	else {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.entry_light));
	    	}
		}
    }
    
    protected class ThreadViewBinder implements SimpleCursorAdapter.ViewBinder {
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Only the views/replies view is handled here; returning false for the others leaves
			// their columns to the adapter's default text binding.
			boolean bResult = false;
			
			switch (view.getId()) {
				case R.id.TextViewViewsReplies:
					//Columns 7 and 8 hold the view and reply counts
					String sText = getString(R.string.views_replies);
					// The views_replies template and both count strings go to buildString, and its
					// result replaces the whole text of the view.
					sText = buildString(sText, 
							cursor.getString(WarcraftDataStorage.THREAD.COLUMN_ALL_VIEWS),
							cursor.getString(WarcraftDataStorage.THREAD.COLUMN_ALL_REPLIES));
					((TextView)view).setText(sText);
					bResult = true;
					break;
			}
			
			return bResult;
		}
    }
}
