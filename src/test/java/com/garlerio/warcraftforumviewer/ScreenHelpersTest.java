/*
 * Exercises the helpers of BaseActivity and BaseListActivity on activities built directly by
 * Robolectric, without the forum site. Covered are the generic list dialog in single and multiple
 * choice, DialogGenericPrompt with its buttons and checkbox, a restart with saved managed dialogs,
 * preferences, text fields, spinners and setting rows. The shared callback counts its calls and
 * keeps the last results and indexes. Each test therefore presses a dialog button, idles the main
 * looper and then reads what the dialog reported.
 */
package com.garlerio.warcraftforumviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BaseActivity's and BaseListActivity's helpers: preferences, fields, setting rows and the generic dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenHelpersTest {
	static final Object[] OPTIONS = { "a", "b", "c" };

	/**
	 * Field initializers run for each test instance, so every test starts with a new activity and
	 * an empty callback record.
	 */
	BaseActivity m_cActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	Object[] m_aoResult = null;
	int[] m_aiResult = null;
	int m_iCalls = 0;
	/**
	 * Cancelling a dialog never reaches this callback, so m_iCalls counts only confirmed choices.
	 */
	BaseActivity.GenericDialogCallback m_cCallback = new BaseActivity.GenericDialogCallback() {
		public void onSelected(Object[] oResult, int[] iSelectedIndexes) {
			m_iCalls++;
			m_aoResult = oResult;
			m_aiResult = iSelectedIndexes;
		}
	};

	static ListView entries(Dialog dlg) {
		return (ListView)dlg.findViewById(R.id.ListViewEntries);
	}

	static void press(Dialog dlg, int iButtonID) {
		dlg.findViewById(iButtonID).performClick();
		// Runs the click handlers posted to the main looper before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void genericListSingleChoice() {
		// With no title and no button text given, the dialog shows R.string.select_option and
		// "OK". The preselection {1} checks row 1.
		m_cActivity.showGenericDialog(OPTIONS, false, null, null, m_cCallback, new int[] { 1 });
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals(m_cActivity.getString(R.string.select_option), shadowOf(dlg).getTitle());
		assertEquals("OK", ((TextView)dlg.findViewById(R.id.ButtonOK)).getText().toString());
		assertEquals(1, entries(dlg).getCheckedItemPosition());
		// Clicking row 2 moves the single choice from "b" to "c". The result holds only the chosen
		// option and its index.
		entries(dlg).performItemClick(null, 2, 2);
		press(dlg, R.id.ButtonOK);
		assertArrayEquals(new Object[] { "c" }, m_aoResult);
		assertArrayEquals(new int[] { 2 }, m_aiResult);

		// Single choice takes a preselection of exactly one index; OK with nothing chosen reports null
		m_cActivity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Two preselected indexes don't fit single choice, so no row is checked. OK then calls
		// back with null arrays, which is the second call in this test.
		m_cActivity.showGenericDialog(OPTIONS, false, "Pick", null, m_cCallback, new int[] { 0, 2 });
		dlg = ShadowDialog.getLatestDialog();
		assertEquals(ListView.INVALID_POSITION, entries(dlg).getCheckedItemPosition());
		press(dlg, R.id.ButtonOK);
		assertEquals(2, m_iCalls);
		assertNull(m_aoResult);
		assertNull(m_aiResult);
	}

	@Test
	public void genericListMultiChoiceAndCancel() {
		// Here the preselection is passed as a List, and the given title and button text are shown
		// as they are.
		m_cActivity.showGenericDialog(OPTIONS, true, "Pick", "Done", m_cCallback, new ArrayList<Integer>(Arrays.asList(0, 2)));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("Pick", shadowOf(dlg).getTitle());
		assertEquals("Done", ((TextView)dlg.findViewById(R.id.ButtonOK)).getText().toString());
		dlg.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, m_iCalls);

		m_cActivity.showGenericDialog(OPTIONS, true, "Pick", "Done", m_cCallback, new ArrayList<Integer>(Arrays.asList(0, 2)));
		// The dlg from the first showing is used again. Its rows 0 and 2 are preselected and row 1
		// is clicked, so all three options come back in index order, 0, 1, 2.
		entries(dlg).performItemClick(null, 1, 1);
		press(dlg, R.id.ButtonOK);
		assertEquals(1, m_iCalls);
		assertArrayEquals(OPTIONS, m_aoResult);
		assertArrayEquals(new int[] { 0, 1, 2 }, m_aiResult);
	}

	@Test
	public void genericPrompt() {
		// A one-element array lets the anonymous listener hand back the value it receives.
		final int[] aiClicked = { 0 };
		DialogGenericPrompt dlg = new DialogGenericPrompt(m_cActivity);
		dlg.setTitle("Ask");
		dlg.setMessage("Sure?");
		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				aiClicked[0] = which;
			}
		});
		// Setting a negative button, even with a null listener, makes it visible. The neutral
		// button, never set, stays GONE.
		dlg.setNegativeButton("No", null);
		dlg.setAlways("Always", true);
		m_cActivity.showGenericPrompt(dlg);
		assertEquals("Sure?", ((TextView)dlg.findViewById(R.id.TextViewPrompt)).getText().toString());
		assertEquals(View.GONE, dlg.findViewById(R.id.ButtonNeutral).getVisibility());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.ButtonNegative).getVisibility());
		CheckBox cbAlways = (CheckBox)dlg.findViewById(R.id.CheckBoxAlways);
		assertTrue(cbAlways.isChecked());
		cbAlways.setChecked(false);
		// The positive listener receives the button's view id as which. Closing the prompt copies
		// the checkbox state into m_bAlways and clears m_cGenericPromptDialog.
		press(dlg, R.id.ButtonPositive);
		assertEquals(R.id.ButtonPositive, aiClicked[0]);
		assertFalse(dlg.m_bAlways);
		assertNull(m_cActivity.m_cGenericPromptDialog);

		DialogGenericPrompt dlgNext = new DialogGenericPrompt(m_cActivity);
		dlgNext.setMessage("Next");
		// A prompt without setAlways or a positive button hides both the checkbox and that button.
		m_cActivity.showGenericPrompt(dlgNext);
		assertSame(dlgNext, ShadowDialog.getLatestDialog());
		assertEquals(View.GONE, dlgNext.findViewById(R.id.CheckBoxAlways).getVisibility());
		assertEquals(View.GONE, dlgNext.findViewById(R.id.ButtonPositive).getVisibility());
	}

	@Test
	public void aRestartWhileAGenericDialogShowsKeepsTheScreen() {
		// Android's saved state for managed dialogs, restored by a new activity that has no options or prompt
		Bundle cDialogs = new Bundle();
		// Lists both generic dialog ids with empty state bundles, so each restored activity must
		// handle these dialogs without options or a prompt. The check is that neither activity
		// finishes.
		cDialogs.putIntArray("android:savedDialogIds", new int[] { BaseActivity.DIALOG_GENERIC_LIST, BaseActivity.DIALOG_GENERIC_PROMPT });
		cDialogs.putBundle("android:dialog_" + BaseActivity.DIALOG_GENERIC_LIST, new Bundle());
		cDialogs.putBundle("android:dialog_" + BaseActivity.DIALOG_GENERIC_PROMPT, new Bundle());
		Bundle cState = new Bundle();
		cState.putBundle("android:savedDialogs", cDialogs);
		assertFalse(Robolectric.buildActivity(BaseActivity.class).setup(cState).get().isFinishing());
		assertFalse(Robolectric.buildActivity(ListScreen.class).setup(cState).get().isFinishing());
	}

	@Test
	public void preferencesFieldsAndSettingRows() {
		m_cActivity.setPreference("name", "value");
		// An int value lands as an int in the preferences file named
		// Settings.SHAREDPREFERENCES_NAME.
		m_cActivity.setPreference("count", 3);
		assertEquals("value", m_cActivity.getPreference("name", ""));
		assertEquals(3, m_cActivity.getSharedPreferences(Settings.SHAREDPREFERENCES_NAME, 0).getInt("count", 0));
		// %1 and %2 are replaced by the first and second arguments.
		assertEquals("a of b", m_cActivity.buildString("%1 of %2", "a", "b"));

		m_cActivity.setContentView(R.layout.post_list);
		// An empty string hides the view with GONE. A null text with an explicit visibility uses
		// that visibility, and real text makes the view VISIBLE.
		m_cActivity.setStringField(R.id.TextViewTitle, "");
		assertEquals(View.GONE, m_cActivity.findViewById(R.id.TextViewTitle).getVisibility());
		m_cActivity.setStringField(R.id.TextViewTitle, null, View.INVISIBLE);
		assertEquals(View.INVISIBLE, m_cActivity.findViewById(R.id.TextViewTitle).getVisibility());
		m_cActivity.setStringField(R.id.TextViewTitle, "Title");
		assertEquals(View.VISIBLE, m_cActivity.findViewById(R.id.TextViewTitle).getVisibility());
		assertEquals("Title", m_cActivity.getStringField(R.id.TextViewTitle));
		// A view that is not a TextView, here the post list, gives null.
		assertNull(m_cActivity.getStringField(R.id.ListViewPosts));

		Spinner spinner = new Spinner(m_cActivity);
		m_cActivity.fillSpinner(spinner, OPTIONS);
		assertEquals("c", spinner.getAdapter().getItem(2));

		final int[] aiClicks = { 0 };
		// linearLayoutAd serves as the row container. The title comes from the string resource,
		// updateSettingOption later replaces the info text, the background is the setting_option
		// drawable, and clicks reach the listener.
		m_cActivity.fillSettingOption(R.id.linearLayoutAd, R.string.change_country, "Europe", new View.OnClickListener() {
			public void onClick(View v) {
				aiClicks[0]++;
			}
		});
		LinearLayout layout = (LinearLayout)m_cActivity.findViewById(R.id.linearLayoutAd);
		assertEquals(m_cActivity.getString(R.string.change_country), ((TextView)layout.findViewById(R.id.TextViewTitle)).getText().toString());
		m_cActivity.updateSettingOption(R.id.linearLayoutAd, "Americas");
		assertEquals("Americas", ((TextView)layout.findViewById(R.id.TextViewInfo)).getText().toString());
		assertEquals(R.drawable.setting_option, shadowOf(layout.getBackground()).getCreatedFromResId());
		layout.performClick();
		assertEquals(1, aiClicks[0]);
	}

	/** A list screen as BaseListActivity asks of its subclasses: its own initialize sets the preferences. */
	public static class ListScreen extends BaseListActivity {
		protected void initialize() {
			// The same preferences file that the BaseActivity test above reads is used here.
			m_cSharedPreferences = getSharedPreferences(Settings.SHAREDPREFERENCES_NAME, 0);
		}
	}

	@Test
	public void listScreenPreferencesAndGenericList() {
		ListScreen cScreen = Robolectric.buildActivity(ListScreen.class).setup().get();
		cScreen.setPreference("name", "value");
		assertEquals("value", cScreen.getPreference("name", ""));
		// This overload takes no preselection.
		cScreen.showGenericDialog(OPTIONS, false, "Pick", null, m_cCallback);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, m_iCalls);
		cScreen.showGenericDialog(OPTIONS, false, "Pick", null, m_cCallback);
		// The dlg from the cancelled showing is clicked again, and row 0 gives "a".
		entries(dlg).performItemClick(null, 0, 0);
		press(dlg, R.id.ButtonOK);
		assertArrayEquals(new Object[] { "a" }, m_aoResult);
	}
}
