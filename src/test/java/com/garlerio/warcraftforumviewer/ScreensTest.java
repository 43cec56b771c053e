/*
 * Drives each screen from the launcher against the forum site and checks what a user sees. This
 * covers release notes on the first start, and the forum list with its menu for refresh, browser
 * and country change. It also covers the thread and post lists with their row texts and
 * backgrounds, paging, refresh and browser launch, a profile link from a post's long press, and
 * cancelling a download midway. The helpers read a row's text, the drawable resource behind a
 * view's background, and the URL of the next started VIEW intent.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** One test for each feature of the screens, run from the launcher as a user does. */
public class ScreensTest extends ForumSiteCase {
	static String text(View view, int iID) {
		return ((TextView)view.findViewById(iID)).getText().toString();
	}

	static int background(View view) {
		// Gives the resource id of the drawable that made the background, so rows can be compared
		// with R.drawable values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	static String browsed(Activity activity) {
		// The next started activity must be a VIEW intent; its data is the URL handed to the
		// browser.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** Scrolling to the end loads page 2; Refresh at the top loads page 1 again; Launch browser opens the URL. */
	static void pagesRefreshesAndBrowses(Activity activity, ListView lv, String sURL) throws Exception {
		// Selecting row 19, the last of the 20 page-one rows, loads page 2, which adds 3 rows for
		// a total of 23.
		lv.setSelection(19);
		waitForDownloads((WarcraftBaseActivity)activity);
		assertEquals(23, lv.getCount());
		// Back at the top, a refresh reloads page 1, and that replaces the later pages, so the
		// count returns to 20.
		lv.setSelection(0);
		choose(activity, R.id.item_menu_refresh);
		waitForDownloads((WarcraftBaseActivity)activity);
		assertEquals(20, lv.getCount());
		choose(activity, R.id.item_menu_launchbrowser);
		assertEquals(sURL, browsed(activity));
	}

	@Test
	public void startShowsReleaseNotesOnceAndTheForumList() throws Exception {
		ActivityForumList activity = launch();
		assertEquals(activity.getString(R.string.release_notes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Storing 1 as the last version run means the second launch below shows no release notes.
		assertEquals(1, activity.getSharedPreferences(Settings.SHAREDPREFERENCES_NAME, 0).getInt(Settings.SETTING_LAST_VERSION_RUN, 0));
		assertEquals(4, ((ListView)activity.findViewById(R.id.ListViewForums)).getCount());
		View row = row(activity, R.id.ListViewForums, 3);
		assertEquals("Mage", text(row, android.R.id.text1));
		assertEquals("Classes", text(row, android.R.id.text2));
		// The ad view is placed as the first child of linearLayoutAd.
		assertTrue(((LinearLayout)activity.findViewById(R.id.linearLayoutAd)).getChildAt(0) instanceof AdView);

		// Clears the recorded dialogs, so any alert that the second launch showed would be seen.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forumListMenu() throws Exception {
		ActivityForumList activity = launch();
		choose(activity, R.id.item_menu_launchbrowser);
		assertEquals("http://us.battle.net/wow/en/forum/", browsed(activity));

		WarcraftForums.WarcraftThread cThread = new WarcraftForums.WarcraftThread();
		// Refreshing the forum list must clear this thread, so countThreads(0) reads 0 afterwards.
		activity.m_cDatabase.addThread(cThread);
		choose(activity, R.id.item_menu_refresh);
		waitForDownloads(activity);
		assertEquals(0, activity.m_cDatabase.countThreads(0));
		assertEquals(4, ((ListView)activity.findViewById(R.id.ListViewForums)).getCount());

		choose(activity, R.id.item_menu_changecountry);
		DialogGenericList dlg = (DialogGenericList)ShadowDialog.getLatestDialog();
		((ListView)dlg.findViewById(R.id.ListViewEntries)).performItemClick(null, 3, 3);
		// Confirming row 3 saves the EU forum URL, switches the forum list to it and downloads the
		// list again. After that the first forum's URL lies under the EU address.
		dlg.findViewById(R.id.ButtonOK).performClick();
		waitForDownloads(activity);
		assertEquals("http://eu.battle.net/wow/en/forum/", activity.getPreference("forumURL", ""));
		assertEquals("http://eu.battle.net/wow/en/forum/", activity.m_cWarcraftForums.getForumURLList());
		ListView lv = (ListView)activity.findViewById(R.id.ListViewForums);
		assertEquals(4, lv.getCount());
		assertEquals("http://eu.battle.net/wow/en/forum/1/", activity.m_cDatabase.getForum(lv.getItemIdAtPosition(0)).m_sURL);
	}

	@Test
	public void threadsScreen() throws Exception {
		Activity threads = tap(launch(), R.id.ListViewForums, 0);
		assertEquals("General Discussion", text(threads.getWindow().getDecorView(), R.id.TextViewForum));
		ListView lv = (ListView)threads.findViewById(R.id.ListViewThreads);
		assertEquals(20, lv.getCount());
		View row = row(threads, R.id.ListViewThreads, 0);
		assertEquals("Forum Code of Conduct", text(row, R.id.TextViewTitle));
		assertEquals("Please read before posting", text(row, R.id.TextViewDetails));
		assertEquals("5120 views / 1 replies", text(row, R.id.TextViewViewsReplies));
		assertEquals("Moderator", text(row, R.id.TextViewAuthor));
		// Rows 0 and 1 are sticky, and row 2 is the first regular thread, drawn light.
		assertEquals(R.drawable.entry_sticky, background(row));
		assertEquals(R.drawable.entry_sticky, background(row(threads, R.id.ListViewThreads, 1)));
		assertEquals(R.drawable.entry_light, background(row(threads, R.id.ListViewThreads, 2)));
		pagesRefreshesAndBrowses(threads, lv, "http://us.battle.net/wow/en/forum/1/");
	}

	@Test
	public void postsScreen() throws Exception {
		// Row 2 of the thread list is "Best leveling route?".
		Activity posts = tap(tap(launch(), R.id.ListViewForums, 0), R.id.ListViewThreads, 2);
		View screen = posts.getWindow().getDecorView();
		assertEquals("General Discussion", text(screen, R.id.TextViewForum));
		assertEquals("Best leveling route?", text(screen, R.id.TextViewTitle));
		ListView lv = (ListView)posts.findViewById(R.id.ListViewPosts);
		assertEquals(20, lv.getCount());
		View row = row(posts, R.id.ListViewPosts, 0);
		assertEquals("Thrallus", text(row, R.id.TextViewAuthor));
		assertEquals("03/02/2014 08:00", text(row, R.id.TextViewPostDate));
		assertEquals("90 Orc Shaman", text(row, R.id.TextViewCharacterInfo));
		assertEquals("", text(row, R.id.TextViewServer));
		assertEquals("Post number 1 about the best leveling route.", text(row, R.id.TextViewDetails));
		// Post rows alternate light and dark, starting light at row 0.
		assertEquals(R.drawable.entry_light, background(row));
		assertEquals(R.drawable.entry_dark, background(row(posts, R.id.ListViewPosts, 1)));
		pagesRefreshesAndBrowses(posts, lv, "http://us.battle.net/wow/en/forum/topic/102");
	}

	@Test
	public void viewProfile() throws Exception {
		Activity posts = tap(tap(launch(), R.id.ListViewForums, 0), R.id.ListViewThreads, 2);
		((ListView)posts.findViewById(R.id.ListViewPosts)).getChildAt(0).performLongClick();
		// A long press opens an alert; its first item browses to the author's character page.
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("http://us.battle.net/wow/en/character/Ironhold/Thrallus/", browsed(posts));
	}

	@Test
	public void cancelDownload() throws Exception {
		final ActivityThreadList threads = (ActivityThreadList)tap(launch(), R.id.ListViewForums, 0);
		// The first addThread of the page-2 download opens the latch, so the cancel lands while a
		// page is being written.
		final CountDownLatch cWriting = new CountDownLatch(1);
		// The user cancels while the second page is being written
		threads.m_cDatabase = new WarcraftDataStorage(threads) {
			public void addThread(WarcraftForums.WarcraftThread cThread) {
				super.addThread(cThread);
				cWriting.countDown();
				for (int i = 0; i < 500 && !threads.m_bAbortDownload; i++) {
					try { Thread.sleep(10); } catch (InterruptedException e) { }
				}
			}
		};
		// The replacement storage has to be opened before the download writes to it.
		threads.m_cDatabase.open();
		long lForumID = threads.m_lForumID;
		ListView lv = (ListView)threads.findViewById(R.id.ListViewThreads);
		lv.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cWriting.await(10, TimeUnit.SECONDS));
		// After the cancel, the thread already written for page 2 does not remain: the count stays
		// 20 and the retrieved pages stay at 1.
		threads.m_cProgressDialog.cancel();
		waitForDownloads(threads);
		assertNull(threads.m_cThreadDownloadThreads);
		assertEquals(20, threads.m_cDatabase.countThreads(lForumID));
		assertEquals(1, threads.m_cDatabase.getForum(lForumID).m_iRetrievedPages);
		assertEquals(20, lv.getCount());
	}
}
