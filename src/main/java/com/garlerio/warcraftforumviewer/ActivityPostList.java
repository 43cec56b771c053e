/*
 * Shows the posts of one thread, taking the thread id from the last path segment of the launching
 * intent's data URI. The list is bound to a database cursor. buildCursor downloads page 1 when the
 * thread has no stored posts, is unknown, or was last retrieved more than five minutes ago, and
 * every finished download requeries the cursor on the UI thread through refresh. Scrolling to the
 * bottom requests the next page. The options menu downloads page 1 again or opens the thread URL,
 * and a long-press menu opens a post author's profile URL. PostAdapter alternates row backgrounds,
 * and PostViewBinder renders the details column as HTML.
 */
package com.garlerio.warcraftforumviewer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class ActivityPostList extends WarcraftBaseActivity {
	public static final String TAG = "ActivityPostList";
	
	/**
	 * Fast scroll is switched on in initializeView and in refresh once the cursor has more than 40
	 * rows; nothing here switches it off.
	 */
	public static final int FAST_SCROLL_THRESHOLD = 40;
	public static final int POST_REDOWNLOAD_TIME = 5 * 60 * 1000; //5 minutes in milliseconds
	
	protected PostAdapter m_cListAdapter = null;
	protected Cursor m_cCursor = null;
	protected String[] m_sFrom = null;
	protected int[] m_iTo = null;
	protected long m_lThreadID = 0;
	protected PostViewBinder m_cPostViewBinder = null;
	/**
	 * Set to false when a bottom-of-list fetch is issued and back to true once the list is no
	 * longer at its end, so each arrival at the end requests only one page.
	 */
	protected boolean m_bScrollToEndValid = true;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Uri cUri = getIntent().getData();
        if (cUri != null) {
        	// The segment is the thread id appended by ActivityThreadList. Without data the id
        	// stays 0, and a non-numeric segment makes parseLong throw NumberFormatException.
        	m_lThreadID = Long.parseLong(cUri.getLastPathSegment());
        }
        
        initializeView();
	    
	    addAdMob();
    }
    
    protected void initializeView() {
    	WarcraftForums.WarcraftForum cForum = null;
    	// Both the forum header and the title depend on cForum, which is only looked up when the
    	// thread is known; if either lookup fails, both views are hidden.
    	WarcraftForums.WarcraftThread cThread = m_cDatabase.getThread(m_lThreadID);
    	if (cThread != null) {
    		cForum = m_cDatabase.getForum(cThread.m_lForum);
    	}
    	
    	setContentView(R.layout.post_list);
    	ListView lvPosts = (ListView)findViewById(R.id.ListViewPosts);
    	TextView tvForum = (TextView)findViewById(R.id.TextViewForum);
    	if (cForum != null) {
    		tvForum.setText(cForum.m_sName);
    	}
    	else {
    		tvForum.setVisibility(View.GONE);
    	}
    	
    	TextView tvTitle = (TextView)findViewById(R.id.TextViewTitle);
    	if (cForum != null) {
    		tvTitle.setText(cThread.m_sTitle);
    	}
    	else {
    		tvTitle.setVisibility(View.GONE);
    	}
    	
    	m_cPostViewBinder = new PostViewBinder();
    	
    	m_cCursor = buildCursor();
        startManagingCursor(m_cCursor);
        
        // The five column names map by position onto the five text views of post_entry; the
        // details column is then rendered by PostViewBinder.
        m_sFrom = new String[] {
        		"author",
        		"postdate",
        		"characterinfo",
        		"server",
				"details",
				};
		m_iTo = new int[] {
				R.id.TextViewAuthor,
				R.id.TextViewPostDate,
				R.id.TextViewCharacterInfo,
				R.id.TextViewServer,
				R.id.TextViewDetails,
				};
		m_cListAdapter = new PostAdapter(this, R.layout.post_entry, m_cCursor, m_sFrom, m_iTo);
		m_cListAdapter.setViewBinder(m_cPostViewBinder);
    	lvPosts.setAdapter(m_cListAdapter);
    	
		//Only enable fast scrolling for long lists
    	if (m_cCursor.getCount() > FAST_SCROLL_THRESHOLD) {
    		lvPosts.setFastScrollEnabled(true);
    	}
		lvPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPostClick(id);
			}
		});
		lvPosts.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 15 and visibleItemCount 6 with 21 rows gives 21 >= 21,
				// so the first such event fetches the next page. Later events at the bottom find
				// the flag false and do nothing until scrolling away, or new rows arriving, makes
				// the sum smaller than the total. Lists of 10 rows or fewer never fetch.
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
    	
    	lvPosts.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Long-pressing a row shows this menu, and the row id reaches
				// onContextItemSelected through AdapterContextMenuInfo.
				getMenuInflater().inflate(R.menu.post_list_context, menu);
			}
		});
    }
    
    protected Cursor buildCursor() {
    	// Example: at 1,000,000 ms compareTime is 700,000, so a thread last retrieved at 650,000
    	// is fetched again and one retrieved at 800,000 is not.
    	long compareTime = System.currentTimeMillis() - POST_REDOWNLOAD_TIME;

    	WarcraftForums.WarcraftThread cThread = m_cDatabase.getThread(m_lThreadID);
    	Cursor c = m_cDatabase.getPosts(m_lThreadID);
    	// The current cursor is returned at once even when a download starts; when the download
    	// completes, refresh requeries this same cursor.
    	if (c == null || c.getCount() == 0 || (cThread == null || cThread.m_lLastRetrieved < compareTime)) {
    		threadDownloadPosts(m_lThreadID, 1, new DownloadCompleteListener() {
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
    
    protected void onPostClick(long lID) {
    	
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.post_list, menu);
        
        return true;
	}
    
    @Override
	public boolean onMenuItemSelected(int iFeatureId, MenuItem cItem) {
		boolean bResult = false;
		
		super.onMenuItemSelected(iFeatureId, cItem);
		
		switch (cItem.getItemId()) {
			case R.id.item_menu_refresh:
				// Refresh always downloads page 1, however many pages were already retrieved.
				threadDownloadPosts(m_lThreadID, 1, new DownloadCompleteListener() {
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
		
		// The row count is checked again because downloads can push the list past the threshold
		// after initializeView has run.
		if (m_cCursor.getCount() > FAST_SCROLL_THRESHOLD) {
			ListView lvPosts = (ListView)findViewById(R.id.ListViewPosts);
			lvPosts.setFastScrollEnabled(true);
		}
    }
    
    protected void retrieveNextPage() {
    	WarcraftForums.WarcraftThread cThread = m_cDatabase.getThread(m_lThreadID);
    	if (cThread != null) {
    		// Example: with 2 of 5 pages retrieved, page 3 is requested; with 5 of 5, or an
    		// unknown thread, nothing is fetched.
    		if (cThread.m_iRetrievedPages < cThread.m_iMaxPages) {
    			threadDownloadPosts(m_lThreadID, cThread.m_iRetrievedPages + 1, new DownloadCompleteListener() {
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
    	WarcraftForums.WarcraftThread cThread = m_cDatabase.getThread(m_lThreadID);
    	if (cThread != null) {
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cThread.m_sURL));
	        startActivity(intent);
    	}
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
    	boolean bResult = false;
    	
		super.onContextItemSelected(item);
		
		switch (item.getItemId()) {
			case R.id.item_menu_viewprofile:
				// menuInfo.id is the cursor row id of the long-pressed row and is used as the post
				// id.
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
				onViewProfile(menuInfo.id);
				break;
		}
		
		return bResult;
	}
    
    protected void onViewProfile(long lPostID) {
    	WarcraftForums.WarcraftPost cPost = m_cDatabase.getPost(lPostID);
    	if (cPost != null) {
    		// Opens the post author's profile URL stored with the post; an unknown post id does
    		// nothing.
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cPost.m_sProfileURL));
            startActivity(intent);
    	}
    }
    
    protected class PostAdapter extends SimpleCursorAdapter {
		public PostAdapter(Context context, int layout, Cursor c, String[] from,
				int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The base class fills the text views first. The background is set on every bind
			// because list rows are reused and would otherwise keep another row's drawable.
			// Example: positions 0 and 2 get entry_light, and positions 1 and 3 get entry_dark.
			super.bindView(view, context, cursor);
			
			//Alternate the background of every other entry
			if ((cursor.getPosition() % 2) != 0) {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.entry_dark));
			}
			else {
				view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.entry_light));
			}
		}
    }
    
    protected class PostViewBinder implements SimpleCursorAdapter.ViewBinder {
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			// Returning false for every other view lets SimpleCursorAdapter bind that column as
			// plain text; returning true for the details view stops that default from overwriting
			// the HTML.
			boolean bResult = false;
			
			switch (view.getId()) {
				case R.id.TextViewDetails:
					//The post details are stored as HTML
					((TextView)view).setText(Html.fromHtml(cursor.getString(columnIndex)));
					bResult = true;
					break;
			}
			
			return bResult;
		}
    }
}
