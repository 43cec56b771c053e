/*
 * Maps forums, threads and posts between their in-memory objects and three SQLite tables, using
 * the generic record helpers inherited from DataStorage. Writes go through updateForum,
 * updateThread and updatePost, which copy every field into ContentValues for updateRecord, and the
 * add methods reuse them with id 0. Reads query with each table's FIELDS projection and rebuild
 * objects in getForum, getThread and getPost (Cursor). Those read by fixed COLUMN_ALL positions,
 * so projection order and index constants must stay in step. Threads point to forums, and posts to
 * threads, through plain integer columns that the lookup, count and delete methods filter on.
 */
package com.garlerio.warcraftforumviewer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftForum;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftPost;
import com.garlerio.warcraftforumviewer.WarcraftForums.WarcraftThread;

/**
 * Gives the base class its schema, storage location and file name, and adds typed access to the
 * three content tables.
 */
public class WarcraftDataStorage extends DataStorage {
	public static final String TAG						= "WarcraftDataStorage";
	
	/**
	 * The name column uses collate nocase, so the name=? test in findForums matches regardless of
	 * letter case.
	 */
	protected static final String CREATE_TABLE_FORUMS	= "create table forums (_id integer primary key autoincrement, name text collate nocase, section text, url text, retrievedpages integer, maxpages integer, lastretrieved integer);";
	/**
	 * The forum column holds the _id of the owning forums row, and sticky holds the 1 or 0 written
	 * by updateThread.
	 */
	protected static final String CREATE_TABLE_THREADS	= "create table threads (_id integer primary key autoincrement, title text collate nocase, author text, url text, forum integer, details text, sticky integer, views integer, replies integer, retrievedpages integer, maxpages integer, lastretrieved integer);";
	/**
	 * The thread column holds the _id of the owning threads row, and postnumber is the sort key
	 * used by getPosts(long).
	 */
	protected static final String CREATE_TABLE_POSTS	= "create table posts (_id integer primary key autoincrement, details text collate nocase, author text, postdate text, thread integer, characterinfo text, server text, postnumber integer,balancesheeturl text);";
	protected static final String TABLE_FORUMS			= "forums";
	protected static final String TABLE_THREADS			= "threads";
	protected static final String TABLE_POSTS			= "posts";
	
	public static class FORUM {
		public static final String FIELD_ID 				= "_id";
		public static final String FIELD_NAME				= "name";
		public static final String FIELD_SECTION			= "section";
		public static final String FIELD_URL 				= "url";
		public static final String FIELD_RETRIEVEDPAGES		= "retrievedpages";
		public static final String FIELD_MAXPAGES			= "maxpages";
		public static final String FIELD_LASTRETRIEVED		= "lastretrieved";
		
		public static final Uri CONTENT_URI 				= Uri.parse("com.garlerio.warcraftforumviewer/forum");
		
		/**
		 * Projection for every forum query here; the COLUMN_ALL constants below are positions in
		 * this array, so inserting or reordering a field means renumbering them.
		 */
		public static final String[] FIELDS					= { FIELD_ID, FIELD_NAME,FIELD_SECTION, FIELD_URL, FIELD_RETRIEVEDPAGES, FIELD_MAXPAGES, FIELD_LASTRETRIEVED };
		
		public static final int COLUMN_ALL_ID 				= 0;
		public static final int COLUMN_ALL_NAME				= 1;
		public static final int COLUMN_ALL_SECTION			= 2;
		public static final int COLUMN_ALL_URL 				= 3;
		public static final int COLUMN_ALL_RETRIEVEDPAGES 	= 4;
		public static final int COLUMN_ALL_MAXPAGES			= 5;
		public static final int COLUMN_ALL_LASTRETRIEVED	= 6;
	};

	public static class THREAD {
		public static final String FIELD_ID 				= "_id";
		public static final String FIELD_TITLE				= "title";
		public static final String FIELD_AUTHOR				= "author";
		public static final String FIELD_URL 				= "url";
		public static final String FIELD_FORUM				= "forum";
		public static final String FIELD_DETAILS			= "details";
		public static final String FIELD_STICKY				= "sticky";
		public static final String FIELD_VIEWS				= "views";
		public static final String FIELD_REPLIES			= "replies";
		public static final String FIELD_RETRIEVEDPAGES		= "retrievedpages";
		public static final String FIELD_MAXPAGES			= "maxpages";
		public static final String FIELD_LASTRETRIEVED		= "lastretrieved";
		
		public static final Uri CONTENT_URI 				= Uri.parse("com.garlerio.warcraftforumviewer/thread");
		
		/**
		 * Same rule as FORUM.FIELDS: getThread reads by position, so this order must match the
		 * THREAD.COLUMN_ALL values.
		 */
		public static final String[] FIELDS					= { FIELD_ID, FIELD_TITLE, FIELD_AUTHOR, FIELD_URL, FIELD_FORUM, FIELD_DETAILS, FIELD_STICKY, FIELD_VIEWS, FIELD_REPLIES, FIELD_RETRIEVEDPAGES, FIELD_MAXPAGES, FIELD_LASTRETRIEVED };
		
		public static final int COLUMN_ALL_ID 				= 0;
		public static final int COLUMN_ALL_TITLE			= 1;
		public static final int COLUMN_ALL_AUTHOR			= 2;
		public static final int COLUMN_ALL_URL 				= 3;
		public static final int COLUMN_ALL_FORUM			= 4;
		public static final int COLUMN_ALL_DETAILS			= 5;
		public static final int COLUMN_ALL_STICKY			= 6;
		public static final int COLUMN_ALL_VIEWS 			= 7;
		public static final int COLUMN_ALL_REPLIES			= 8;
		public static final int COLUMN_ALL_RETRIEVEDPAGES 	= 9;
		public static final int COLUMN_ALL_MAXPAGES			= 10;
		public static final int COLUMN_ALL_LASTRETRIEVED	= 11;
	};

	public static class POST {
		public static final String FIELD_ID 				= "_id";
		public static final String FIELD_DETAILS			= "details";
		public static final String FIELD_AUTHOR				= "author";
		public static final String FIELD_POSTDATE			= "postdate";
		public static final String FIELD_THREAD				= "thread";
		public static final String FIELD_CHARACTERINFO		= "characterinfo";
		public static final String FIELD_SERVER				= "server";
		public static final String FIELD_POSTNUMBER			= "postnumber";
		/**
		 * The Java name and the stored column name differ, so refer to this constant rather than
		 * to the literal column name.
		 */
		public static final String FIELD_PROFILEURL			= "balancesheeturl";
		
		public static final Uri CONTENT_URI 				= Uri.parse("com.garlerio.warcraftforumviewer/post");
		
		/**
		 * Order must match POST.COLUMN_ALL, which getPost reads by position.
		 */
		public static final String[] FIELDS					= { FIELD_ID, FIELD_DETAILS, FIELD_AUTHOR, FIELD_POSTDATE, FIELD_THREAD, FIELD_CHARACTERINFO, FIELD_SERVER, FIELD_POSTNUMBER, FIELD_PROFILEURL };
		
		public static final int COLUMN_ALL_ID 				= 0;
		public static final int COLUMN_ALL_DETAILS			= 1;
		public static final int COLUMN_ALL_AUTHOR			= 2;
		public static final int COLUMN_ALL_POSTDATE 		= 3;
		public static final int COLUMN_ALL_THREAD			= 4;
		public static final int COLUMN_ALL_CHARACTERINFO	= 5;
		public static final int COLUMN_ALL_SERVER			= 6;
		public static final int COLUMN_ALL_POSTNUMBER 		= 7;
		public static final int COLUMN_ALL_PROFILEURL 		= 8;
	};
	
	public WarcraftDataStorage(Context context) {
		super(context);
	}
	
	/**
	 * Returns DDL for four tables, the first being a settings table that no method in this class
	 * reads or writes.
	 */
	protected String[] getCreateTables() {
		return new String[] {
			"create table settings (_id integer primary key autoincrement, name text collate nocase, valueString text, valueLong integer);",
			CREATE_TABLE_FORUMS,
			CREATE_TABLE_THREADS,
			CREATE_TABLE_POSTS
		};
	}

	/**
	 * Names the same four tables, in the same order, as getCreateTables.
	 */
	protected String[] getTableNames() {
		return new String[] {
			"settings",	
			TABLE_FORUMS,
			TABLE_THREADS,
			TABLE_POSTS
		};
	}

	protected String getStoragePath() {
		// Uses the inherited internal-storage path as the database location.
		return getInternalStoragePath();
	}

	@Override
	protected String getDatabaseFileName() {
		return "warcraftforumviewer.db";
	}
	
	// Forums
	
	public void addForum(WarcraftForum cForum) {
		// Goes through updateForum with id 0 so adding and updating share one field mapping; the
		// new row's _id is not handed back, and cForum.m_lID is left unchanged.
		updateForum(0, cForum);
	}
	
	public void updateForum(long lID, WarcraftForum cForum) {
		// Every column except _id is written on each call, so an update replaces all stored values
		// with those of cForum, nulls included.
		ContentValues cRecord = new ContentValues();
		
		cRecord.put(FORUM.FIELD_NAME, cForum.m_sName);
		cRecord.put(FORUM.FIELD_SECTION, cForum.m_sSection);
		cRecord.put(FORUM.FIELD_URL, cForum.m_sURL);
		cRecord.put(FORUM.FIELD_RETRIEVEDPAGES, cForum.m_iRetrievedPages);
		cRecord.put(FORUM.FIELD_MAXPAGES, cForum.m_iMaxPages);
		cRecord.put(FORUM.FIELD_LASTRETRIEVED, cForum.m_lLastRetrieved);
		
		updateRecord(lID, TABLE_FORUMS, cRecord);
	}
	
	/**
	 * Reads the row the cursor already points at and neither moves nor closes it; the cursor must
	 * use FORUM.FIELDS as its projection because columns are read by position. A null cursor gives
	 * null.
	 */
	protected WarcraftForum getForum(Cursor cCursor) {
		WarcraftForum	cForum = null;
		
		if (cCursor != null) {
			cForum = new WarcraftForum();
			
			cForum.m_lID = cCursor.getLong(FORUM.COLUMN_ALL_ID);
			cForum.m_sName = cCursor.getString(FORUM.COLUMN_ALL_NAME);
			cForum.m_sSection = cCursor.getString(FORUM.COLUMN_ALL_SECTION);
			cForum.m_sURL = cCursor.getString(FORUM.COLUMN_ALL_URL);
			cForum.m_iRetrievedPages = cCursor.getInt(FORUM.COLUMN_ALL_RETRIEVEDPAGES);
			cForum.m_iMaxPages = cCursor.getInt(FORUM.COLUMN_ALL_MAXPAGES);
			cForum.m_lLastRetrieved = cCursor.getLong(FORUM.COLUMN_ALL_LASTRETRIEVED);
		}

		return cForum;
	}

	/**
	 * Id 0 returns null without querying, and an id with no matching row also gives null. The
	 * cursor is closed here, so the caller receives only the object.
	 */
	protected WarcraftForum getForum(long lID) {
		WarcraftForum	cForum = null;

		if (lID != 0) {
			Cursor cCursor = getRecord(TABLE_FORUMS, FORUM.FIELDS, lID);
			if (cCursor != null) {
				if (cCursor.moveToFirst()) {
					cForum = getForum(cCursor);
				}
				
				cCursor.close();
			}		
		}
		
		return cForum;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	protected Cursor getForums(String sSelection, String[] sArguments, String sOrderBy) {
		return getCursor(TABLE_FORUMS, FORUM.FIELDS, sSelection, sArguments, sOrderBy);
	}

	protected Cursor getForums(String sOrderBy) {
		return getForums(null, null, sOrderBy);
	}

	protected Cursor getForums() {
		return getForums(null);
	}
	
	/**
	 * Joins whichever filters are non-empty with AND. For example, name "Druid" and url "u" give
	 * name=? AND url=? with arguments [Druid, u], while a url alone gives url=? with [u]. The name
	 * test ignores case through the column collation; the url test does not.
	 */
	protected ArrayList<WarcraftForum> findForums(String sName, String sURL) {
		ArrayList<WarcraftForum>	arrayForums = new ArrayList<WarcraftForum>();
		ArrayList<String>			arrayArguments = new ArrayList<String>();
		String						sSelection = "";
		String[]					sArguments = null;
		boolean						bLoop;
		
		if (sName != null && sName.length() > 0) {
			if (sSelection.length() > 0) {
				sSelection = sSelection + " AND ";
			}
			sSelection = sSelection + WarcraftDataStorage.FORUM.FIELD_NAME + "=?";
			arrayArguments.add(sName);
		}

		if (sURL != null && sURL.length() > 0) {
			// AND is added only when the name filter has already written a clause.
			if (sSelection.length() > 0) {
				sSelection = sSelection + " AND ";
			}
			sSelection = sSelection + WarcraftDataStorage.FORUM.FIELD_URL + "=?";
			arrayArguments.add(sURL);
		}

		// The array is sized exactly, so with no filters it is empty, matching a selection that
		// has no placeholders.
		sArguments = arrayArguments.toArray(new String[arrayArguments.size()]);

		Cursor cCursor = getForums(sSelection, sArguments, null);
		// An empty result makes moveToFirst false, and the method returns an empty list; the
		// cursor is closed after the loop either way.
		bLoop = cCursor.moveToFirst();
		while (bLoop) {
			WarcraftForum w = getForum(cCursor);
			
			arrayForums.add(w);
			bLoop = cCursor.moveToNext();
		}
		cCursor.close();
		
		return arrayForums;
	}
	
	/**
	 * A forum counts as known if any stored row has the same name (case-insensitive) or, failing
	 * that, the same url. A null or empty name or url skips its lookup.
	 */
	public boolean isForum(WarcraftForum cForum) {
		boolean 					bResult = false;
		ArrayList<WarcraftForum>	arrayForums = null;
		
		if (cForum != null) {
			// findForums with no filter returns every forum, so an empty name or url is not looked
			// up.
			if (cForum.m_sName != null && cForum.m_sName.length() > 0)
				arrayForums = findForums(cForum.m_sName, null);
			// So a forum whose name is already stored counts as known even when its url is new.
			if ((arrayForums == null || arrayForums.size() == 0) && cForum.m_sURL != null && cForum.m_sURL.length() > 0) {
				arrayForums = findForums(null, cForum.m_sURL);
			}
			
			if (arrayForums != null && arrayForums.size() > 0) {
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	protected int deleteForums() {
		// Removes every forum row; threads whose forum column points at them are not touched.
		return m_cDB.delete(TABLE_FORUMS, null, null);
	}
	
	// Threads
	
	public void addThread(WarcraftThread cThread) {
		// Same pattern as addForum: id 0 through updateThread, with m_lID left unchanged.
		updateThread(0, cThread);
	}
	
	/**
	 * Every column but _id is rewritten; m_lForum must be the _id of the owning forums row for
	 * getThreads, countThreads and deleteThreads to find this thread.
	 */
	public void updateThread(long lID, WarcraftThread cThread) {
		ContentValues cRecord = new ContentValues();
		
		cRecord.put(THREAD.FIELD_TITLE, cThread.m_sTitle);
		cRecord.put(THREAD.FIELD_AUTHOR, cThread.m_sAuthor);
		cRecord.put(THREAD.FIELD_URL, cThread.m_sURL);
		cRecord.put(THREAD.FIELD_FORUM, cThread.m_lForum);
		cRecord.put(THREAD.FIELD_DETAILS, cThread.m_sDetails);
		// The boolean is stored as 1 or 0; getThread maps only 1 back to true.
		cRecord.put(THREAD.FIELD_STICKY, cThread.m_bSticky ? 1 : 0);
		cRecord.put(THREAD.FIELD_VIEWS, cThread.m_iViews);
		cRecord.put(THREAD.FIELD_REPLIES, cThread.m_iReplies);
		cRecord.put(THREAD.FIELD_RETRIEVEDPAGES, cThread.m_iRetrievedPages);
		cRecord.put(THREAD.FIELD_MAXPAGES, cThread.m_iMaxPages);
		cRecord.put(THREAD.FIELD_LASTRETRIEVED, cThread.m_lLastRetrieved);
		
		updateRecord(lID, TABLE_THREADS, cRecord);
	}
	
	/**
	 * Same contract as getForum(Cursor): it reads the current row by THREAD.FIELDS position and
	 * returns null for a null cursor.
	 */
	protected WarcraftThread getThread(Cursor cCursor) {
		WarcraftThread	cThread = null;
		
		if (cCursor != null) {
			cThread = new WarcraftThread();
			
			cThread.m_lID = cCursor.getLong(THREAD.COLUMN_ALL_ID);
			cThread.m_sTitle = cCursor.getString(THREAD.COLUMN_ALL_TITLE);
			cThread.m_sAuthor = cCursor.getString(THREAD.COLUMN_ALL_AUTHOR);
			cThread.m_sURL = cCursor.getString(THREAD.COLUMN_ALL_URL);
			cThread.m_lForum = cCursor.getLong(THREAD.COLUMN_ALL_FORUM);
			cThread.m_sDetails = cCursor.getString(THREAD.COLUMN_ALL_DETAILS);
			// Any stored value other than 1 reads as false.
			cThread.m_bSticky = cCursor.getInt(THREAD.COLUMN_ALL_STICKY) == 1;
			cThread.m_iViews = cCursor.getInt(THREAD.COLUMN_ALL_VIEWS);
			cThread.m_iReplies = cCursor.getInt(THREAD.COLUMN_ALL_REPLIES);
			cThread.m_iRetrievedPages = cCursor.getInt(THREAD.COLUMN_ALL_RETRIEVEDPAGES);
			cThread.m_iMaxPages = cCursor.getInt(THREAD.COLUMN_ALL_MAXPAGES);
			cThread.m_lLastRetrieved = cCursor.getLong(THREAD.COLUMN_ALL_LASTRETRIEVED);
		}

		return cThread;
	}

	/**
	 * Mirrors getForum(long): id 0 or a missing row gives null, and the cursor is closed here.
	 */
	protected WarcraftThread getThread(long lID) {
		WarcraftThread	cThread = null;

		if (lID != 0) {
			Cursor cCursor = getRecord(TABLE_THREADS, THREAD.FIELDS, lID);
			if (cCursor != null) {
				if (cCursor.moveToFirst()) {
					cThread = getThread(cCursor);
				}
				
				cCursor.close();
			}		
		}
		
		return cThread;
	}

	protected Cursor getThreads(String sSelection, String[] sArguments, String sOrderBy) {
		return getCursor(TABLE_THREADS, THREAD.FIELDS, sSelection, sArguments, sOrderBy);
	}

	/**
	 * The forum id is bound as text because selection arguments are strings; forum 7 gives forum=?
	 * with ["7"].
	 */
	protected Cursor getThreads(long lForumID, String sOrderBy) {
		String		sSelection = THREAD.FIELD_FORUM + "=?";
		String[]	sArguments = { Long.toString(lForumID) };

		return getThreads(sSelection, sArguments, sOrderBy);
	}
	
	protected Cursor getThreads(long lForumID) {
		return getThreads(lForumID, null);
	}
	
	/**
	 * Matches on url only, and case-sensitively. A null or empty url adds no clause, which leaves
	 * an empty selection and an empty argument array.
	 */
	protected ArrayList<WarcraftThread> findThread(String sURL) {
		ArrayList<WarcraftThread>	arrayThreads = new ArrayList<WarcraftThread>();
		ArrayList<String>			arrayArguments = new ArrayList<String>();
		String						sSelection = "";
		String[]					sArguments = null;
		boolean						bLoop;
		
		if (sURL != null && sURL.length() > 0) {
			sSelection = sSelection + THREAD.FIELD_URL + "=?";
			arrayArguments.add(sURL);
		}

		sArguments = arrayArguments.toArray(new String[arrayArguments.size()]);

		Cursor cCursor = getThreads(sSelection, sArguments, null);
		bLoop = cCursor.moveToFirst();
		while (bLoop) {
			WarcraftThread w = getThread(cCursor);
			
			arrayThreads.add(w);
			bLoop = cCursor.moveToNext();
		}
		cCursor.close();
		
		return arrayThreads;
	}
	
	/**
	 * Decides by url alone; title and forum are not compared, so a url stored under one forum
	 * counts as known for any forum.
	 */
	public boolean isThread(WarcraftThread cThread) {
		boolean 					bResult = false;
		ArrayList<WarcraftThread>	arrayThreads;
		
		if (cThread != null) {
			arrayThreads = findThread(cThread.m_sURL);
			
			if (arrayThreads != null && arrayThreads.size() > 0) {
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Deletes only the threads of one forum; rows in the posts table that point to them remain.
	 */
	protected int deleteThreads(long lForumID) {
		String		sSelection = THREAD.FIELD_FORUM + "=?";
		String[]	sArguments = { Long.toString(lForumID) };

		return m_cDB.delete(TABLE_THREADS, sSelection, sArguments);
	}

	protected int deleteThreads() {
		return m_cDB.delete(TABLE_THREADS, null, null);
	}
	
	/**
	 * Counts through the inherited countRecords with the same forum=? filter that getThreads uses,
	 * without loading rows.
	 */
	protected int countThreads(long lForumID) {
		String		sSelection = THREAD.FIELD_FORUM + "=?";
		String[]	sArguments = { Long.toString(lForumID) };

		return countRecords(TABLE_THREADS, sSelection, sArguments);
	}

	// Posts
	
	public void addPost(WarcraftPost cPost) {
		// Id 0 through updatePost, as in addForum; m_lID is left unchanged.
		updatePost(0, cPost);
	}
	
	/**
	 * Every column but _id is rewritten; m_lThread must be the _id of the owning threads row for
	 * getPosts, countPosts and deletePosts to find the post.
	 */
	public void updatePost(long lID, WarcraftPost cPost) {
		ContentValues cRecord = new ContentValues();
		
		cRecord.put(POST.FIELD_DETAILS, cPost.m_sDetails);
		cRecord.put(POST.FIELD_AUTHOR, cPost.m_sAuthor);
		cRecord.put(POST.FIELD_POSTDATE, cPost.m_sPostDate);
		cRecord.put(POST.FIELD_THREAD, cPost.m_lThread);
		cRecord.put(POST.FIELD_CHARACTERINFO, cPost.m_sCharacterInfo);
		cRecord.put(POST.FIELD_SERVER, cPost.m_sServer);
		cRecord.put(POST.FIELD_POSTNUMBER, cPost.m_iPostNumber);
		cRecord.put(POST.FIELD_PROFILEURL, cPost.m_sProfileURL);
		
		updateRecord(lID, TABLE_POSTS, cRecord);
	}
	
	/**
	 * Reads the current row by POST.FIELDS position and leaves the cursor where it is; a null
	 * cursor gives null.
	 */
	protected WarcraftPost getPost(Cursor cCursor) {
		WarcraftPost	cPost = null;
		
		if (cCursor != null) {
			cPost = new WarcraftPost();
			
			cPost.m_lID = cCursor.getLong(POST.COLUMN_ALL_ID);
			cPost.m_sDetails = cCursor.getString(POST.COLUMN_ALL_DETAILS);
			cPost.m_sAuthor = cCursor.getString(POST.COLUMN_ALL_AUTHOR);
			cPost.m_sPostDate = cCursor.getString(POST.COLUMN_ALL_POSTDATE);
			cPost.m_lThread = cCursor.getLong(POST.COLUMN_ALL_THREAD);
			cPost.m_sCharacterInfo = cCursor.getString(POST.COLUMN_ALL_CHARACTERINFO);
			cPost.m_sServer = cCursor.getString(POST.COLUMN_ALL_SERVER);
			cPost.m_iPostNumber = cCursor.getInt(POST.COLUMN_ALL_POSTNUMBER);
			cPost.m_sProfileURL = cCursor.getString(POST.COLUMN_ALL_PROFILEURL);
		}

		return cPost;
	}

	/**
	 * Id 0 or a missing row gives null, and the cursor is closed before returning.
	 */
	protected WarcraftPost getPost(long lID) {
		WarcraftPost	cPost = null;

		if (lID != 0) {
			Cursor cCursor = getRecord(TABLE_POSTS, POST.FIELDS, lID);
			if (cCursor != null) {
				if (cCursor.moveToFirst()) {
					cPost = getPost(cCursor);
				}
				
				cCursor.close();
			}		
		}
		
		return cPost;
	}

	protected Cursor getPosts(String sSelection, String[] sArguments, String sOrderBy) {
		return getCursor(TABLE_POSTS, POST.FIELDS, sSelection, sArguments, sOrderBy);
	}

	protected Cursor getPosts(long lThreadID, String sOrderBy) {
		String		sSelection = POST.FIELD_THREAD + "=?";
		String[]	sArguments = { Long.toString(lThreadID) };

		return getPosts(sSelection, sArguments, sOrderBy);
	}
	
	protected Cursor getPosts(long lThreadID) {
		// Default order is ascending postnumber; because the column is an integer, posts 1, 2 and
		// 10 come back in that numeric order.
		return getPosts(lThreadID, POST.FIELD_POSTNUMBER);
	}
	
	/**
	 * Thread and post number must both match. A list is returned because the schema does not stop
	 * two rows from sharing both values, so storing the same post twice yields two entries.
	 */
	protected ArrayList<WarcraftPost> findPost(long lThreadID, int iPostNumber) {
		ArrayList<WarcraftPost> arrayPosts = new ArrayList<WarcraftPost>();
		String					sSelection = POST.FIELD_THREAD + "=? AND " + POST.FIELD_POSTNUMBER + "=?";
		String[] 				sArguments = { Long.toString(lThreadID), Integer.toString(iPostNumber) };
		boolean					bLoop;
		
		Cursor cCursor = getPosts(sSelection, sArguments, null);
		bLoop = cCursor.moveToFirst();
		while (bLoop) {
			WarcraftPost w = getPost(cCursor);
			
			arrayPosts.add(w);
			bLoop = cCursor.moveToNext();
		}
		cCursor.close();
		
		return arrayPosts;
	}
	
	/**
	 * Removes only the posts whose thread column equals lThreadID.
	 */
	protected int deletePosts(long lThreadID) {
		String		sSelection = POST.FIELD_THREAD + "=?";
		String[]	sArguments = { Long.toString(lThreadID) };

		return m_cDB.delete(TABLE_POSTS, sSelection, sArguments);
	}

	protected int deletePosts() {
		return m_cDB.delete(TABLE_POSTS, null, null);
	}
	
	/**
	 * Counts rows without loading them, using the same thread=? filter as getPosts.
	 */
	protected int countPosts(long lThreadID) {
		String		sSelection = POST.FIELD_THREAD + "=?";
		String[]	sArguments = { Long.toString(lThreadID) };

		return countRecords(TABLE_POSTS, sSelection, sArguments);
	}
}
