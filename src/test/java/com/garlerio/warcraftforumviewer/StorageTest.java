/*
 * Checks WarcraftDataStorage and DataStorage on Robolectric's SQLite. The first open creates the
 * database and stores DataStorage.VERSION. A reopen with another stored version calls
 * upgradeDatabase with the old and new versions and keeps the data. An unusable storage path makes
 * open return false. Setting keys match regardless of case, and forums, threads and posts are
 * added, matched, listed, counted and deleted.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftForum;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftPost;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftThread;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	static WarcraftDataStorage open() {
		WarcraftDataStorage cStorage = new WarcraftDataStorage(RuntimeEnvironment.getApplication());
		assertTrue(cStorage.open());
		return cStorage;
	}

	@Test
	public void firstOpenCreatesAndAnOtherStoredVersionRunsTheUpgrade() {
		WarcraftDataStorage cStorage = open();
		assertTrue(cStorage.m_cDBHelper.m_bCreatedDatabase);
		assertEquals(DataStorage.VERSION, cStorage.getSettingLong(DataStorage.SETTING_VERSION, 0));
		cStorage.addForum(new WarcraftForum());
		// Storing 0 as the version makes the next open see an old version.
		cStorage.setSettingLong(DataStorage.SETTING_VERSION, 0);
		cStorage.close();

		final int[] aiUpgrade = new int[2];
		WarcraftDataStorage cReopened = new WarcraftDataStorage(RuntimeEnvironment.getApplication()) {
			protected void upgradeDatabase(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
				aiUpgrade[0] = iOldVersion;
				aiUpgrade[1] = iNewVersion;
			}
		};
		assertTrue(cReopened.open());
		assertFalse(cReopened.m_cDBHelper.m_bCreatedDatabase);
		// The upgrade hook gets 0 and VERSION. Afterwards the stored version is VERSION again, and
		// the forum added before the reopen is still there.
		assertArrayEquals(new int[] { 0, (int)DataStorage.VERSION }, aiUpgrade);
		assertEquals(DataStorage.VERSION, cReopened.getSettingLong(DataStorage.SETTING_VERSION, 0));
		assertEquals(1, cReopened.getForums().getCount());
	}

	@Test
	public void eachStorageCreatesItsOwnTablesAndAFailedOpenSaysSo() {
		WarcraftDataStorage cStorage = new WarcraftDataStorage(RuntimeEnvironment.getApplication());
		DataStorage cOther = new DataStorage(RuntimeEnvironment.getApplication()) {
			protected String getStoragePath() {
				// A path under /dev/null cannot be a directory, so open fails and returns false.
				return "/dev/null/none";
			}

			protected String getDatabaseFileName() {
				return "other.db";
			}
		};
		assertTrue(cStorage.open());
		cStorage.addForum(new WarcraftForum());
		assertEquals(1, cStorage.getForums().getCount());
		assertFalse(cOther.open());
	}

	@Test
	public void settings() {
		WarcraftDataStorage cStorage = open();
		assertEquals("none", cStorage.getSettingString("name", "none"));
		assertEquals(-1, cStorage.getSettingLong("name", -1));
		cStorage.setSettingString("name", "first");
		// Keys match regardless of case, so "NAME" overwrites "name".
		cStorage.setSettingString("NAME", "second");
		// The long value set under the same key stays in that single row, and the string value
		// survives it.
		cStorage.setSettingLong("name", 42);
		assertEquals("second", cStorage.getSettingString("name", "none"));
		assertEquals(42, cStorage.getSettingLong("Name", -1));
		assertEquals(1, cStorage.countRecords("settings", "name=?", new String[] { "name" }));
	}

	@Test
	public void forumsThreadsAndPostsAreStoredFoundAndDeleted() {
		WarcraftDataStorage cStorage = open();
		WarcraftForum cForum = new WarcraftForum();
		cForum.m_sName = "General";
		cForum.m_sURL = "http://site/forum/1/";
		cStorage.addForum(cForum);
		WarcraftForum cOther = new WarcraftForum();
		cOther.m_sName = "Other";
		cOther.m_sURL = "http://site/forum/2/";
		// isForum matches by name regardless of case, or by URL.
		assertFalse(cStorage.isForum(cOther));
		cOther.m_sName = "GENERAL";
		assertTrue(cStorage.isForum(cOther));
		cOther.m_sName = "Renamed";
		cOther.m_sURL = cForum.m_sURL;
		assertTrue(cStorage.isForum(cOther));

		// Threads 1 to 3 go to forum 1 and thread 4 to forum 2. Posts for i = 1 and 2 go to thread
		// 1 with numbers 4 and 3; posts for i = 3 and 4 go to thread 3 with numbers 2 and 1.
		for (int i = 1; i <= 4; i++) {
			WarcraftThread cThread = new WarcraftThread();
			cThread.m_sURL = "http://site/topic/" + i;
			cThread.m_lForum = i <= 3 ? 1 : 2;
			cThread.m_bSticky = i == 1;
			cStorage.addThread(cThread);
			WarcraftPost cPost = new WarcraftPost();
			cPost.m_lThread = i <= 2 ? 1 : 3;
			cPost.m_iPostNumber = 5 - i;
			cStorage.addPost(cPost);
		}
		WarcraftThread cThread = cStorage.getThread(1);
		assertTrue(cThread.m_bSticky);
		assertTrue(cStorage.isThread(cThread));
		// isThread matches by URL, so changing it breaks the match.
		cThread.m_sURL = "http://site/topic/9";
		assertFalse(cStorage.isThread(cThread));
		Cursor cPosts = cStorage.getPosts(1);
		assertTrue(cPosts.moveToFirst());
		// The first post listed for thread 1 is number 3, not 4, which was added first.
		assertEquals(3, cPosts.getInt(WarcraftDataStorage.POST.COLUMN_ALL_POSTNUMBER));

		// Returns how many rows were removed. Forum 2 keeps its one thread, and thread 3 keeps its
		// two posts.
		assertEquals(3, cStorage.deleteThreads(1));
		assertEquals(1, cStorage.countThreads(2));
		assertEquals(2, cStorage.deletePosts(1));
		assertEquals(2, cStorage.countPosts(3));
		// No post has id 0, so getPost returns null.
		assertNull(cStorage.getPost(0));
	}
}
