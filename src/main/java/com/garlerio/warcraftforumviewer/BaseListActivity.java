/*
 * Gives list screens the same placeholder substitution, buffered preference writes and managed
 * list and prompt dialogs as BaseActivity, with the same dialog ids and callback type. onCreate
 * runs initialize, which opens a DataStorage that subclasses use while the activity lives and that
 * onDestroy closes. showGenericDialog stores its arguments in fields, then showDialog makes the
 * framework create the list dialog once and refresh it from those fields in onPrepareDialog on
 * each showing. The prompt dialog is removed when dismissed, so each new prompt is created afresh.
 */
package com.garlerio.warcraftforumviewer;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;

public class BaseListActivity extends ListActivity {

    public final static String EXTRA_ID = "extraID";
    public final static String EXTRA_ACTION_DELETED = "extraActionDeleted";

    public final static String TAG = "BaseListActivity";

    /**
     * Same values as in BaseActivity, so both base classes handle the generic list and prompt
     * dialogs alike.
     */
    public final static int DIALOG_GENERIC_LIST = 56901000;
    public final static int DIALOG_GENERIC_PROMPT = 56901001;

    /**
     * Opened by initialize and closed in onDestroy, which skips the close while it is still null.
     */
    protected DataStorage m_cDatabase = null;

    protected SharedPreferences m_cSharedPreferences = null;
    protected SharedPreferences.Editor m_cSharedPreferencesEditor = null;

    /**
     * Uses BaseActivity's callback type, so one implementation serves both base classes.
     */
    protected BaseActivity.GenericDialogCallback m_cGenericDialogCallback = null;

    /**
     * Written together by showGenericDialog and read by onCreateDialog, onPrepareDialog and the
     * dismiss listener.
     */
    protected Object[] m_oGenericDialogOptions = null;
    protected boolean m_bGenericDialogMultiChoice = false;
    protected int[] m_iGenericDialogSelectedIndexes = null;
    protected String m_sGenericDialogTitle = null;
    protected String m_sGenericDialogButtonText = null;

    protected ProgressDialog m_cSimpleProgressDialog = null;
    protected DialogGenericPrompt m_cGenericPromptDialog = null;
    protected ProgressDialog m_cProgressDialog = null;

    /**
     * Runs from onCreate, so the storage is open before any subclass code that follows
     * super.onCreate.
     */
    protected void initialize() {
        m_cDatabase = new DataStorage(this);
        m_cDatabase.open();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The storage opened by initialize() is closed with the activity.
        if (m_cDatabase != null)
            m_cDatabase.close();
    }

    // Replaces the placeholders %1, %2, ... in sMain with the given parameters in order
    protected String buildString(String sMain, ArrayList<String> params) {
        // Replacement runs in index order, so "%1 by %2" with "Topic" and "Author" gives "Topic by
        // Author"; a null value makes String.replace throw.
        int iCount = params.size();
        for (int i = 0; i < iCount; i++) {
            String sValue = params.get(i);
            String sReplace = "%" + (i + 1);
            sMain = sMain.replace(sReplace, sValue);
        }
        return sMain;
    }

    /**
     * These overloads only collect their arguments into a list for the main buildString.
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
     * Writes are buffered in one editor and become visible on reads only after commitPreferences.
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
     * Commits pending writes first, so a value set earlier is what this reads.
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
     * commit() writes synchronously; resetting the editor lets the next setPreference begin a new
     * one.
     */
    protected void commitPreferences() {
        if (m_cSharedPreferencesEditor != null) {
            m_cSharedPreferencesEditor.commit();
            m_cSharedPreferencesEditor = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The base Activity returns null for unknown ids, which is passed on unchanged.
        Dialog dlg = super.onCreateDialog(id);
        switch (id) {
            case DIALOG_GENERIC_LIST:
                // Built once for this id; each later showing reuses the instance and
                // onPrepareDialog reloads it from the fields.
                // A restored activity has no options to show, so none is created.
                if (m_oGenericDialogOptions == null)
                    break;
                dlg = new DialogGenericList(this, m_oGenericDialogOptions, m_bGenericDialogMultiChoice);
                // The callback field is read at dismissal, so the latest one set by
                // showGenericDialog is called, and only when the dialog was not canceled.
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
                dlg = m_cGenericPromptDialog;
                // A restored activity has no prompt to show, so none is created.
                if (m_cGenericPromptDialog == null)
                    break;
                m_cGenericPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The framework caches managed dialogs per id; removing this one makes the
                        // next showGenericPrompt go through onCreateDialog with its new prompt.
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
                // The cached list dialog is reloaded from the fields on every showing, and its
                // canceled flag is cleared so an earlier cancel does not block the callback.
                DialogGenericList dlg = (DialogGenericList)dialog;
                dlg.setMultiChoice(m_bGenericDialogMultiChoice);
                dlg.setOptions(m_oGenericDialogOptions);
                dlg.setSelected(m_iGenericDialogSelectedIndexes);
                dlg.setDisplayText(m_sGenericDialogTitle, m_sGenericDialogButtonText);
                dlg.m_bCanceled = false;
                break;
        }
    }

    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, BaseActivity.GenericDialogCallback callback) {
        showGenericDialog(objects, bMultiChoice, sTitle, sButtonText, callback, (int[])null);
    }

    /**
     * A null or empty list becomes a null array, the same as no preselection.
     */
    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, BaseActivity.GenericDialogCallback callback, ArrayList<Integer> arraySelectedIndexes) {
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
     * Fields are set before showDialog because onCreateDialog and onPrepareDialog read them during
     * that call.
     */
    protected void showGenericDialog(Object[] objects, boolean bMultiChoice, String sTitle, String sButtonText, BaseActivity.GenericDialogCallback callback, int iSelectedIndexes[]) {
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

    protected void showSimpleProgress(String sText) {
    }

    /**
     * The prompt is kept in a field so onCreateDialog can return it for DIALOG_GENERIC_PROMPT.
     */
    protected void showGenericPrompt(DialogGenericPrompt dialog) {
        m_cGenericPromptDialog = dialog;
        showDialog(DIALOG_GENERIC_PROMPT);
    }
}
