/*
 * Checks rules of the download screens against the forum site. A page-one download replaces a
 * forum's stored threads, while later pages add to them and skip threads already stored. A
 * reopened thread or post list downloads again only when its stored retrieval time is older than
 * THREAD_REDOWNLOAD_TIME. Leaving the country dialog without a confirmed choice starts no download
 * and keeps the default forum list URL. Each test reaches its screen through ForumSiteCase by
 * launching the app and tapping list rows.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The rules the screens rest on: when and how downloads store their pages, and what leaves the country alone. */
public class AppRulesTest extends ForumSiteCase {
	@Test
	public void firstPageReplacesLaterPagesAppendAndSkipKnownThreads() throws Exception {
		ActivityThreadList threads = (ActivityThreadList)tap(launch(), R.id.ListViewForums, 0);
		WarcraftDataStorage cStorage = threads.m_cDatabase;
		long lForumID = threads.m_lForumID;
		// The site never returns this thread, so it shows whether a download keeps or clears
		// threads that are stored locally.
		WarcraftForums.WarcraftThread cStray = new WarcraftForums.WarcraftThread();
		cStray.m_lForum = lForumID;
		cStray.m_sURL = "http://us.battle.net/stray";
		cStorage.addThread(cStray);

		// After the launch download, the forum holds its 20 page-one threads plus the stray, 21 in
		// all. Page 2 adds the 3 threads not yet stored, which makes 24.
		threads.downloadThreads(lForumID, 2);
		assertEquals(24, cStorage.countThreads(lForumID));
		// Every page-two thread is already stored, so a second download of page 2 adds nothing.
		threads.downloadThreads(lForumID, 2);
		assertEquals(24, cStorage.countThreads(lForumID));
		assertEquals(2, cStorage.getForum(lForumID).m_iRetrievedPages);
		// Page 1 clears the forum before storing. The 20 page-one threads remain, the three
		// page-two threads and the stray are gone, and m_iRetrievedPages drops to 1 while
		// m_iMaxPages stays 2.
		threads.downloadThreads(lForumID, 1);
		assertEquals(20, cStorage.countThreads(lForumID));
		assertFalse(cStorage.isThread(cStray));
		assertEquals(1, cStorage.getForum(lForumID).m_iRetrievedPages);
		assertEquals(2, cStorage.getForum(lForumID).m_iMaxPages);
	}

	@Test
	public void threadsAndPostsDownloadAgainOnlyWhenPageOneIsOverFiveMinutesOld() throws Exception {
		ActivityThreadList threads = (ActivityThreadList)tap(launch(), R.id.ListViewForums, 0);
		ActivityPostList posts = (ActivityPostList)tap(threads, R.id.ListViewThreads, 0);
		// Activities built again right after their downloads find page one recent, so they start
		// no download thread.
		assertNull(Robolectric.buildActivity(ActivityThreadList.class, threads.getIntent()).create().get().m_cThreadDownloadThreads);
		assertNull(Robolectric.buildActivity(ActivityPostList.class, posts.getIntent()).create().get().m_cThreadDownloadPosts);

		// One second beyond THREAD_REDOWNLOAD_TIME in the past, so both the forum's and the
		// thread's retrieval times count as stale.
		long lOld = System.currentTimeMillis() - ActivityThreadList.THREAD_REDOWNLOAD_TIME - 1000;
		WarcraftForums.WarcraftForum cForum = threads.m_cDatabase.getForum(threads.m_lForumID);
		cForum.m_lLastRetrieved = lOld;
		threads.m_cDatabase.updateForum(cForum.m_lID, cForum);
		WarcraftForums.WarcraftThread cThread = posts.m_cDatabase.getThread(posts.m_lThreadID);
		cThread.m_lLastRetrieved = lOld;
		posts.m_cDatabase.updateThread(cThread.m_lID, cThread);
		WarcraftBaseActivity again = Robolectric.buildActivity(ActivityThreadList.class, threads.getIntent()).create().get();
		assertNotNull(again.m_cThreadDownloadThreads);
		// Letting this download finish before building the post screen means the forum time read
		// at the end is final.
		waitForDownloads(again);
		again = Robolectric.buildActivity(ActivityPostList.class, posts.getIntent()).create().get();
		assertNotNull(again.m_cThreadDownloadPosts);
		waitForDownloads(again);
		assertTrue(threads.m_cDatabase.getForum(threads.m_lForumID).m_lLastRetrieved > lOld);
	}

	@Test
	public void cancelOrNoChoiceLeavesTheCountryAlone() throws Exception {
		// Covers both exits: picking a row and then cancelling, and pressing OK with nothing
		// chosen.
		for (boolean bCancel : new boolean[] { true, false }) {
			ActivityForumList activity = launch();
			choose(activity, R.id.item_menu_changecountry);
			Dialog dlg = ShadowDialog.getLatestDialog();
			if (bCancel) {
				((ListView)dlg.findViewById(R.id.ListViewEntries)).performItemClick(null, 3, 3);
				dlg.cancel();
			}
			else {
				dlg.findViewById(R.id.ButtonOK).performClick();
			}
			// Runs the dialog's cancel or click handlers before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(activity.m_cThreadDownloadForums);
			// The default "none" coming back proves that no forumURL preference was written.
			assertEquals("none", activity.getPreference("forumURL", "none"));
			assertEquals(WarcraftForums.DEFAULT_URL_FORUM_LIST, activity.m_cWarcraftForums.getForumURLList());
		}
	}
}
