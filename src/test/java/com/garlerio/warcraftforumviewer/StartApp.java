package com.garlerio.warcraftforumviewer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app in Robolectric from its launcher against the forum-site stand-in and
 * prints what the first screen shows. mvn -q test -Dtest=StartApp [-Dforum.data=PATH]
 */
public class StartApp extends ForumSiteCase {
	@Test
	public void start() throws Exception {
		// Launching runs the first download before anything is printed.
		ActivityForumList activity = launch();
		// A dialog shows only on a run whose version isn't stored yet.
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		ListView lvForums = (ListView)activity.findViewById(R.id.ListViewForums);
		// One line per forum: name | category.
		for (int i = 0; i < lvForums.getCount(); i++) {
			View row = row(activity, R.id.ListViewForums, i);
			System.out.println(((TextView)row.findViewById(android.R.id.text1)).getText() + " | "
					+ ((TextView)row.findViewById(android.R.id.text2)).getText());
		}
	}
}
