package com.garlerio.warcraftforumviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import forumsite.ForumSite;

/**
 * Runs the app in Robolectric against the forum-site stand-in from stubs/ (-Dforum.data=PATH for
 * another data file), reached through the JVM's http.proxyHost / http.proxyPort settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumSiteCase {
	/**
	 * Shared by every test of a class, and started once for the class.
	 */
	protected static ForumSite s_cSite = null;

	@BeforeClass
	public static void startSite() throws Exception {
		s_cSite = new ForumSite(System.getProperty("forum.data", ForumSite.DEFAULT_DATA)).start();
		// Routes the app's HTTP through the site by setting the JVM proxy properties.
		s_cSite.useAsProxy();
	}

	@AfterClass
	public static void stopSite() {
		s_cSite.stop();
		// Cleared so that later test classes don't send requests to a stopped proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Starts the app from its launcher entry and lets the first download finish. */
	protected static ActivityForumList launch() throws Exception {
		// Starts whatever the manifest marks as launcher. The cast fails if that stops being
		// ActivityForumList.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garlerio.warcraftforumviewer");
		return (ActivityForumList)start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	protected static Activity start(Class<? extends Activity> cActivity, Intent intent) throws InterruptedException {
		// setup() runs create, start and resume and makes the activity visible.
		Activity activity = Robolectric.buildActivity(cActivity, intent).setup().get();
		waitForDownloads((WarcraftBaseActivity)activity);
		return activity;
	}

	/** Taps a row of the list as a user does and starts the activity that the tap asked for. */
	protected static Activity tap(Activity activity, int iListID, int iPosition) throws Exception {
		ListView lv = (ListView)activity.findViewById(iListID);
		// Passes the row's real item id, since the click handlers may look rows up by id.
		lv.performItemClick(null, iPosition, lv.getItemIdAtPosition(iPosition));
		// Null, and so a NullPointerException below, if the tap started no activity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Chooses an item of the activity's options menu as a user does. */
	protected static void choose(Activity activity, int iItemID) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(iItemID, 0);
	}

	/** Idles the main looper until the activity's download threads have ended, 30 seconds at most. */
	protected static void waitForDownloads(WarcraftBaseActivity activity) throws InterruptedException {
		// A timeout ends the wait without failing, which leaves the callers' assertions to catch
		// it.
		long lEnd = System.currentTimeMillis() + 30000;
		do {
			Thread.sleep(20);
			// Each pass advances the main looper 200 ms so that messages posted by the download
			// threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		} while ((activity.m_cThreadDownloadForums != null || activity.m_cThreadDownloadThreads != null
				|| activity.m_cThreadDownloadPosts != null) && System.currentTimeMillis() < lEnd);
		// One more idle runs what a thread posted after its field went null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The row view that the list's adapter binds for a position. */
	protected static View row(Activity activity, int iListID, int iPosition) {
		ListView lv = (ListView)activity.findViewById(iListID);
		// A null convertView makes the adapter build a fresh row.
		return lv.getAdapter().getView(iPosition, null, lv);
	}
}
