/*
 * String constants: preference key names and, in SHAREDPREFERENCES_NAME, the name of a preferences
 * store. Only the values are defined here; the code that reads or writes them is elsewhere.
 */
package com.garlerio.warcraftforumviewer;

public class Settings
{
	public final static String SETTING_LAST_VERSION_RUN = "lastVersionRun";
	public final static String SETTING_NOADDS = "noAdds";
	public final static String SETTING_SEARCH_METHOD = "searchMethod";
	public final static String SETTING_DEFAULT_BOOKSHELVES = "defaultBookshelves";
	public final static String SETTING_EXPANDED_LIST_INDEXES = "expandedListIndexes";
	public final static String SETTING_FORUM_URL = "forumURL";
	public final static String SETTING_SORTBY = "sortBy";
	public final static String SETTING_GOOGLE_LOGIN_NAME = "googleLoginName";
	public final static String SETTING_GOOGLE_LOGIN_PASSWORD = "googleLoginPassword";
	public final static String SETTING_GOOGLE_BOOKSHELF_ID = "googleBookshelfID";
	public final static String SETTING_GOOGLE_BOOKSHELF_NAME = "googleBookshelfName";
	public final static String SHAREDPREFERENCES_NAME = "sharedPreferencesWarcraftForumViewer";
}
