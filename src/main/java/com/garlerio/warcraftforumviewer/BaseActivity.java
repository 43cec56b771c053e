/*
 * Supplies helpers shared by the app's screens: filling and reading text views, spinners and
 * setting rows, substituting %1-style placeholders, buffered preference writes, a managed list
 * dialog and prompt dialog, and a banner ad tied to the activity lifecycle. onCreate runs
 * initialize, which opens the preferences and the Handler that later calls depend on.
 * showGenericDialog stores its arguments in fields, then showDialog makes the framework call
 * onCreateDialog once per id and onPrepareDialog on each showing, both reading those fields.
 * Dismissal reports the result to the stored callback, and setPreference writes pile up in one
 * editor until getPreference or commitPreferences commits them.
 */
package com.garlerio.warcraftforumviewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class BaseActivity extends Activity {

    public final static String EXTRA_ID = "extraID";
    public final static String EXTRA_ACTION_DELETED = "extraActionDeleted";

    public final static String TAG = "BaseListActivity";

    private static final String ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; BaseListActivity
     * uses the same two values.
     */
    public final static int DIALOG_GENERIC_LIST = 56901000;
    public final static int DIALOG_GENERIC_PROMPT = 56901001;

    /**
     * Stays null until initialize runs, so the preference methods below must not be called before
     * onCreate.
     */
    protected SharedPreferences m_cSharedPreferences = null;
    /**
     * Non-null only while there are uncommitted writes; commitPreferences commits it and sets it
     * back to null.
     */
    protected SharedPreferences.Editor m_cSharedPreferencesEditor = null;

    /**
     * Called from the list dialog's dismiss listener with the dialog's result and selected
     * indexes, but not when the dialog was canceled.
     */
    public interface GenericDialogCallback {
        public void onSelected(Object[] oResult, int[] iSelectedIndexes);
    }
    protected GenericDialogCallback m_cGenericDialogCallback = null;

    /**
     * The six generic-dialog fields are written together by showGenericDialog and read by
     * onCreateDialog, onPrepareDialog and the dismiss listener.
     */
    protected Object[] m_oGenericDialogOptions = null;
    protected boolean m_bGenericDialogMultiChoice = false;
    protected int[] m_iGenericDialogSelectedIndexes = null;
    protected String m_sGenericDialogTitle = null;
    protected String m_sGenericDialogButtonText = null;

    /**
     * Holds the caller's prompt only from showGenericPrompt until that prompt is dismissed.
     */
    protected DialogGenericPrompt m_cGenericPromptDialog = null;

    /**
     * Created in initialize on the thread that runs onCreate, so work posted to it runs on that
     * thread.
     */
    protected Handler m_handler = null;
    protected ProgressDialog m_cProgressDialog = null;

    protected void initialize() {
        m_cSharedPreferences = getSharedPreferences(Settings.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        m_handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    protected void setStringField(int iID, String sValue) {
        // With this overload a blank value hides the view and removes it from the layout.
        setStringField(iID, sValue, View.GONE);
    }

    /**
     * A null or empty value gives the view iVisibilityIfBlank, any other text makes it visible;
     * the text is set either way, so a blank value also clears the old text. A missing id does
     * nothing, and a view that is not a TextView only has its visibility changed.
     */
    protected void setStringField(int iID, String sValue, int iVisibilityIfBlank) {
        View view = findViewById(iID);
        if (view != null) {
            if (sValue != null && sValue.length() != 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(iVisibilityIfBlank);
            }
            if (view instanceof TextView) {
                ((TextView)view).setText(sValue);
            }
        }
    }

    /**
     * Returns null when no view has this id or the view is not a TextView.
     */
    protected String getStringField(int iID) {
        String sResult = null;
        View view = findViewById(iID);
        if (view != null && view instanceof TextView) {
            sResult = ((TextView)view).getText().toString();
        }
        return sResult;
    }

    // Replaces the placeholders %1, %2, ... in sMain with the given parameters in order
    protected String buildString(String sMain, ArrayList<String> params) {
        // Parameters are replaced in index order on the running result, so "%1 of %2" with "3" and
        // "9" gives "3 of 9", and a value that itself contains "%2" is replaced again in the next
        // pass; a null value makes String.replace throw.
        int iCount = params.size();
        for (int i = 0; i < iCount; i++) {
            String sValue = params.get(i);
            String sReplace = "%" + (i + 1);
            sMain = sMain.replace(sReplace, sValue);
        }
        return sMain;
    }

    /**
     * The fixed-arity overloads only wrap their arguments into a list for the main buildString.
     */
    protected String buildString(String sMain, String sParam1) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(sParam1);
        return buildString(sMain, params);
    }

    protected String buildString(String sMain, String sParam1, String sParam2) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(sParam1);
        params.add(sParam2);
        return buildString(sMain, params);
    }

    protected String buildString(String sMain, String sParam1, String sParam2, String sParam3) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(sParam1);
        params.add(sParam2);
        params.add(sParam3);
        return buildString(sMain, params);
    }

    protected String buildString(String sMain, String sParam1, String sParam2, String sParam3, String sParam4) {
        ArrayList<String> params = new ArrayList<String>();
        params.add(sParam1);
        params.add(sParam2);
        params.add(sParam3);
        params.add(sParam4);
        return buildString(sMain, params);
    }

    /**
     * Does nothing when no spinner has this id.
     */
    protected void fillSpinner(int iSpinnerID, Object[] items) {
        Spinner spinner = (Spinner) findViewById(iSpinnerID);
        if (spinner != null) {
            fillSpinner(spinner, items);
        }
    }

    protected void fillSpinner(Spinner spinner, Object[] items) {
        // ArrayAdapter shows each item by its toString text.
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The write is buffered in the shared editor and is not visible through m_cSharedPreferences
     * until commitPreferences runs.
     */
    protected void setPreference(String sKey, String sValue) {
        if (m_cSharedPreferencesEditor == null) {
            m_cSharedPreferencesEditor = m_cSharedPreferences.edit();
        }
        m_cSharedPreferencesEditor.putString(sKey, sValue);
    }

    protected void setPreference(String sKey, int iValue) {
        if (m_cSharedPreferencesEditor == null) {
            m_cSharedPreferencesEditor = m_cSharedPreferences.edit();
        }
        m_cSharedPreferencesEditor.putInt(sKey, iValue);
    }

    /**
     * Commits pending writes first, so a value set by setPreference is read back instead of the
     * stored one.
     */
    protected String getPreference(String sKey, String sDefault) {
        commitPreferences();
        return m_cSharedPreferences.getString(sKey, sDefault);
    }

    protected int getPreference(String sKey, int iDefault) {
        commitPreferences();
        return m_cSharedPreferences.getInt(sKey, iDefault);
    }

    /**
     * commit() writes synchronously; dropping the editor makes the next setPreference start a new
     * one.
     */
    protected void commitPreferences() {
        if (m_cSharedPreferencesEditor != null) {
            m_cSharedPreferencesEditor.commit();
            m_cSharedPreferencesEditor = null;
        }
    }

    /**
     * These overloads resolve the layout id and string ids, then delegate to the LinearLayout
     * version.
     */
    protected void fillSettingOption(int iLinearLayoutID, int iStringIDTitle, int iStringIDInfo, View.OnClickListener onClick) {
        fillSettingOption((LinearLayout)findViewById(iLinearLayoutID), getString(iStringIDTitle), getString(iStringIDInfo), onClick);
    }

    protected void fillSettingOption(int iLinearLayoutID, int iStringIDTitle, String sInfo, View.OnClickListener onClick) {
        fillSettingOption((LinearLayout)findViewById(iLinearLayoutID), getString(iStringIDTitle), sInfo, onClick);
    }

    protected void fillSettingOption(int iLinearLayoutID, String sTitle, String sInfo, View.OnClickListener onClick) {
        fillSettingOption((LinearLayout)findViewById(iLinearLayoutID), sTitle, sInfo, onClick);
    }

    protected void fillSettingOption(LinearLayout layout, String sTitle, String sInfo, View.OnClickListener onClick) {
        // Because a parent is given, inflate adds the setting_option row to layout and returns
        // layout itself, so the lookups, click listener and background below act on that
        // container, which is also where updateSettingOption looks for TextViewInfo.
        View viewSetting = View.inflate(this, R.layout.setting_option, layout);
        TextView viewTitle = (TextView)viewSetting.findViewById(R.id.TextViewTitle);
        TextView viewInfo = (TextView)viewSetting.findViewById(R.id.TextViewInfo);
        viewTitle.setText(sTitle);
        viewInfo.setText(sInfo);
        if (onClick != null) {
            viewSetting.setOnClickListener(onClick);
        }
        viewSetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_option));
    }

    protected void updateSettingOption(int iLinearLayoutID, String sInfo) {
        updateSettingOption((LinearLayout)findViewById(iLinearLayoutID), sInfo);
    }

    /**
     * Expects the layout to have been filled by fillSettingOption; without a TextViewInfo inside
     * it, viewInfo is null and setText throws.
     */
    protected void updateSettingOption(LinearLayout layout, String sInfo) {
        TextView viewInfo = (TextView)layout.findViewById(R.id.TextViewInfo);
        viewInfo.setText(sInfo);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base Activity returns null for ids it does not know, and other ids keep that result.
        Dialog dlg = super.onCreateDialog(id);
        switch (id) {
            case DIALOG_GENERIC_LIST:
                // Created once per activity for this id; later showings reuse this dialog and only
                // onPrepareDialog refreshes its contents from the fields.
                // A restored activity has no options to show, so none is created.
                if (m_oGenericDialogOptions == null)
                    break;
                dlg = new DialogGenericList(this, m_oGenericDialogOptions, m_bGenericDialogMultiChoice);
                // The listener reads m_cGenericDialogCallback when the dialog closes, so it uses
                // the callback of the latest showGenericDialog call, not the one current at
                // creation.
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DialogGenericList dlg = (DialogGenericList)dialog;
                        if (m_cGenericDialogCallback != null && dlg.m_bCanceled == false) {
                            m_cGenericDialogCallback.onSelected(dlg.m_oResult, dlg.m_iSelectedIndexes);
                        }
                    }
                });
                break;
            case DIALOG_GENERIC_PROMPT:
                // The caller's prompt is returned as the managed dialog for this id.
                dlg = m_cGenericPromptDialog;
                // A restored activity has no prompt to show, so none is created.
                if (m_cGenericPromptDialog == null)
                    break;
                m_cGenericPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Managed dialogs are cached per id, so removing it here makes the next
                        // showGenericPrompt reach onCreateDialog with its new prompt instead of
                        // redisplaying this one.
                        removeDialog(DIALOG_GENERIC_PROMPT);
                        m_cGenericPromptDialog = null;
                    }
                });
                break;
        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_GENERIC_LIST:
                // The list dialog is reused across showings, so every showing reloads it from the
                // fields.
                DialogGenericList dlg = (DialogGenericList)dialog;
                dlg.setMultiChoice(m_bGenericDialogMultiChoice);
                dlg.setOptions(m_oGenericDialogOptions);
                dlg.setSelected(m_iGenericDialogSelectedIndexes);
                dlg.setDisplayText(m_sGenericDialogTitle, m_sGenericDialogButtonText);
                // Clears the flag left by an earlier cancel so this showing can reach the
                // callback.
                dlg.m_bCanceled = false;
                break;
        }
    }

    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, GenericDialogCallback callback) {
        // Shows the dialog with nothing preselected.
        showGenericDialog(objects, bMultiChoice, sTitle, sButtonText, callback, (int[])null);
    }

    /**
     * An empty or null list becomes a null array, the same as no preselection.
     */
    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, GenericDialogCallback callback, ArrayList<Integer> arraySelectedIndexes) {
        int iSelectedIndexes[] = null;
        if (arraySelectedIndexes != null && arraySelectedIndexes.size() > 0) {
            iSelectedIndexes = new int[arraySelectedIndexes.size()];
            int iCount = arraySelectedIndexes.size();
            for (int i = 0; i < iCount; i++) {
                iSelectedIndexes[i] = arraySelectedIndexes.get(i).intValue();
            }
        }
        showGenericDialog(objects, bMultiChoice, sTitle, sButtonText, callback, iSelectedIndexes);
    }

    /**
     * The fields must be set before showDialog, which runs onCreateDialog and onPrepareDialog that
     * read them.
     */
    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, GenericDialogCallback callback, int iSelectedIndexes[]) {
        m_oGenericDialogOptions = objects;
        m_bGenericDialogMultiChoice = bMultiChoice;
        m_cGenericDialogCallback = callback;
        m_iGenericDialogSelectedIndexes = iSelectedIndexes;
        m_sGenericDialogTitle = sTitle;
        m_sGenericDialogButtonText = sButtonText;
        showDialog(DIALOG_GENERIC_LIST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showGenericPrompt(DialogGenericPrompt dialog) {
        m_cGenericPromptDialog = dialog;
        showDialog(DIALOG_GENERIC_PROMPT);
    }

    /**
     * Gives the AdView in addAdMob the activity as its Context.
     */
    protected Context getContext() {
        return this;
    }

    /**
     * Returns the first child of linearLayoutAd when it is an AdView, otherwise null, including
     * when the layout is absent or empty.
     */
    protected AdView getAdView() {
        AdView adView = null;
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutAd);
        if (layout != null && layout.getChildCount() > 0 && layout.getChildAt(0) instanceof AdView) {
            adView = (AdView)layout.getChildAt(0);
        }
        return adView;
    }

    /**
     * Places the ad view in linearLayoutAd, where getAdView and through it onPause, onResume and
     * onDestroy find it; without that layout no ad is created.
     */
    protected void addAdMob() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutAd);
        Log.d(TAG, "addAdMob()");
        if (layout != null) {
            AdView adView = new AdView(getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(ADMOB_ID);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown in super.onDestroy.
        AdView adView = getAdView();
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the ad view before the activity pauses, and onResume resumes it the same way.
        AdView adView = getAdView();
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        AdView adView = getAdView();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }
}
