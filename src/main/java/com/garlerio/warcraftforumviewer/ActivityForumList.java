/*
 * Shows the stored forums in a two-line list and opens the thread list for a tapped forum.
 * initializeView builds a database cursor, and buildCursor starts a forum download when nothing is
 * stored; when that download completes, refresh requeries the same cursor so the list fills
 * itself. onCreate compares the last-run version saved in preferences with the installed version
 * code, and when the installed one is newer it schedules the release notes, saves the new version
 * and downloads the forum list again. The options menu can download the list again, open the forum
 * list URL in a browser, or switch the forum URL, which also downloads the list again.
 */
package com.garlerio.warcraftforumviewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ActivityForumList extends WarcraftBaseActivity {
	public static final String TAG = "ActivityForumList";
	
	/**
	 * The adapter and cursor are kept as fields because refresh requeries m_cCursor and notifies
	 * m_cListAdapter after every download.
	 */
	protected SimpleCursorAdapter m_cListAdapter = null;
	protected Cursor m_cCursor = null;
	protected String[] m_sFrom = null;
	protected int[] m_iTo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //Initialize our view
	    initializeView();
	    
	    //Update code which actually would get run once per version
	    int iLastVersionRun = getPreference(Settings.SETTING_LAST_VERSION_RUN, 0);
	    // getVersionCode returns 0 when the package lookup fails, which equals the stored default,
	    // so the block below is skipped instead of running on every start. Example: stored 3 and
	    // installed 4 shows the notes and stores 4; the next start compares 4 with 4 and does
	    // nothing.
	    int iVersionCode = getVersionCode();
	    
	    //Compare to see if this is our first run or a newer version
	    if (iLastVersionRun < iVersionCode) {
	    	//Give the app some time to get started
	    	m_handler.postDelayed(new Runnable() {
				public void run() {
					displayReleaseNotes();
				}
			}, 100);
	    	
	    	//Set this so we don't keep running
	    	setPreference(Settings.SETTING_LAST_VERSION_RUN, iVersionCode);
	    	// The new version is committed before the rebuild starts, so the notes show once per
	    	// installed version even if the download below fails.
	    	commitPreferences();
	    	
	    	//Rebuild our forum list
	    	onRebuildForumList();
	    }
	    
	    addAdMob();
	}

	protected void initializeView() {
		setContentView(R.layout.main);
		
	    ListView lvForums = (ListView)findViewById(R.id.ListViewForums);
	    
	    // buildCursor may start a download and return before it ends; its callback calls refresh,
	    // which uses m_cCursor and m_cListAdapter, so both must be assigned here before that
	    // callback runs.
	    m_cCursor = buildCursor();
	    startManagingCursor(m_cCursor);
	    
	    // Column names map by position onto the built-in two-line item: name goes to text1 and
	    // section to text2.
	    m_sFrom = new String[] { "name", "section" };
		m_iTo = new int[] { android.R.id.text1, android.R.id.text2 };
		m_cListAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, m_cCursor, m_sFrom, m_iTo);
		
		lvForums.setAdapter(m_cListAdapter);
		
		lvForums.setFastScrollEnabled(true);
		lvForums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id handed on is the cursor row id of the clicked forum.
				onForumClick(id);
			}	
		});
	}
	
	protected Cursor buildCursor() {
		Cursor cResults = m_cDatabase.getForums();
		
		// A null or empty result starts a fetch of all forums, but the possibly empty cursor is
		// still returned and is filled later by requery in refresh.
		if (cResults == null || cResults.getCount() == 0) {
			threadDownloadForums(new DownloadCompleteListener() {
				public void onComplete() {
					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}
			});
		}
		
		return cResults;
	}
	
	protected void onForumClick(long lID) {
		startWarcraftThreadActivity(lID);
	}
	
	protected void startWarcraftThreadActivity(long lThreadID) {
		Intent intent = new Intent(this, ActivityThreadList.class);
		// The appended id is the forum row id from onForumClick, placed under the thread content
		// URI; ActivityThreadList parses the last path segment back as its forum id.
		intent.setData(Uri.withAppendedPath(WarcraftDataStorage.THREAD.CONTENT_URI, Long.toString(lThreadID)));
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.forum_list, menu);
        
        return true;
	}

	@Override
	public boolean onMenuItemSelected(int iFeatureId, MenuItem cItem) {
		// Only the refresh item reports the selection as handled; the browser and country items
		// run their action and still return false.
		boolean bResult = false;
		
		super.onMenuItemSelected(iFeatureId, cItem);
		
		switch (cItem.getItemId()) {
			case R.id.item_menu_refresh:
				onRebuildForumList();
				bResult = true;
				break;
			case R.id.item_menu_launchbrowser:
				launchBrowser();
				break;
			case R.id.item_menu_changecountry:
				changeCountry();
				break;
		}
		
		return bResult;
	}
	
	protected void refresh() {
		// requery reruns the cursor's own query in place, so the adapter keeps the same cursor and
		// only needs to be notified.
		m_cCursor.requery();
		m_cListAdapter.notifyDataSetChanged();		
	}
	
	protected void launchBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_cWarcraftForums.getForumURLList()));
        startActivity(intent);
	}
	
	protected void changeCountry() {
		WarcraftForums.ForumEntry[] aEntries = WarcraftForums.ForumEntry.getAll(this);
		
		// Only the first selected entry is used; a null or empty selection changes nothing.
		showGenericDialog(aEntries, false, getString(R.string.change_country), null, new GenericDialogCallback() {
			public void onSelected(Object[] aSelected, int[] aiSelectedIndex) {
				if (aSelected != null && aSelected.length > 0) {
					WarcraftForums.ForumEntry cEntry = (WarcraftForums.ForumEntry)aSelected[0];
					
					onChangeForum(cEntry.m_sURL);
				}
			}
		});
	}
	
	protected void onChangeForum(String sURL) {
		// Null or empty URLs are ignored. The URL is saved and committed before m_cWarcraftForums
		// is updated, and then the forum list is downloaded from the new forum.
		if (sURL != null && sURL.length() > 0) {
			setPreference(Settings.SETTING_FORUM_URL, sURL);
			commitPreferences();
			
			m_cWarcraftForums.setForumURL(sURL);
			
			onRebuildForumList();
		}
	}
	
	protected void onRebuildForumList() {
		// Downloads the whole forum list again and requeries the shown cursor on completion; it
		// runs after a newer version starts, on the refresh menu item and after a forum change.
		threadDownloadForums(new DownloadCompleteListener() {
			public void onComplete() {
				refresh();
			}
		});
	}
	
	protected int getVersionCode() {
	    int iVersionCode = 0;
	    
	    try {
	    	// Any failure in this lookup is logged and leaves the result at 0.
	    	iVersionCode = getPackageManager().getPackageInfo("com.garlerio.warcraftforumviewer", 0).versionCode;
	    }
	    catch (Exception e) {
	    	Log.e(TAG, "getVersionCode()", e);
	    }
	    
	    return iVersionCode;
	}
	
	protected void displayReleaseNotes() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		
		//Display the release notes
		dlg.setTitle(R.string.release_notes);
		dlg.setMessage(R.string.release_notes_data);
		dlg.setPositiveButton(R.string.ok, null);
		
		dlg.show();
	}
}
