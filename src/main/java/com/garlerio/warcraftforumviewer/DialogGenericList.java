/*
 * Shows the given objects as a single- or multiple-choice list, checks any remembered indexes, and
 * records which rows were checked when the dialog closes. The caller sets the options, the choice
 * mode, the preselected indexes and the display text before showing it. initializeView rebuilds
 * the layout and adapter from those fields, so changes made between showings take effect. On
 * dismissal, the checked objects and indexes are stored; the indexes become the preselection for
 * the next showing. m_bCanceled tells a cancelled close from an OK.
 */
package com.garlerio.warcraftforumviewer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class DialogGenericList extends Dialog
{
    /// A tag that can be used with your Log calls in Android
    public final static String TAG = "DialogGenericList";
 
    protected ArrayAdapter<Object> m_cArrayAdapter = null;
    
    protected Object[] m_oObjects = null;

    protected boolean m_bMultiChoice = false;
    
    /**
     * Checked objects captured by dismiss(); null when nothing was checked, and reset to null at
     * each start.
     */
    protected Object[] m_oResult = null;
    
    /**
     * Positions to check when the view is built; dismiss() overwrites them with the positions
     * checked at close, or null if none were.
     */
    protected int[] m_iSelectedIndexes = null;
    
    protected String m_sTitle = null;
    
    protected String m_sButtonText = null;
    
    /**
     * Set by cancel() and cleared in onStart(), so after the dialog closes it shows whether that
     * showing was cancelled.
     */
    public boolean m_bCanceled = false;
    
    public DialogGenericList(Context context)
    {
        super(context);
    }

    public DialogGenericList(Context context, Object[] oObjects, boolean bMultiChoice)
    {
        super(context);
        setOptions(oObjects);
        setMultiChoice(bMultiChoice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initializeView();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onCreate already built the view; rebuilding here on each start picks up options, mode or
        // selection changed since the last showing.
        initializeView();
        
        m_bCanceled = false;
        m_oResult = null;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    public void setOptions(Object[] oObjects)
    {
        m_oObjects = oObjects;
    }
    
    public void setMultiChoice(boolean bMultiChoice)
    {
        m_bMultiChoice = bMultiChoice;
    }
    
    protected void initializeView()
    {
        setContentView(R.layout.generic_dialog);

        if (m_bMultiChoice)
        {
            // m_oObjects must be set before the dialog is shown, since the adapter and both
            // selection getters read it.
            m_cArrayAdapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_multiple_choice, m_oObjects);
        }
        else
        {
            m_cArrayAdapter = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_single_choice, m_oObjects);
        }
        
        final ListView listView = (ListView) findViewById(R.id.ListViewEntries);
        listView.setAdapter(m_cArrayAdapter);
        
        if (m_bMultiChoice)
        {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        else
        {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        Button buttonOK = (Button) findViewById(R.id.ButtonOK);
        buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        
        // Multi-choice checks every remembered index; single-choice honours only a one-element
        // array, e.g. {2} checks row 2 while {1, 3} checks nothing.
        if ((m_iSelectedIndexes != null) && m_bMultiChoice)
        {
            int iCount = m_iSelectedIndexes.length;
            for (int i = 0; i < iCount; i++)
            {
                listView.setItemChecked(m_iSelectedIndexes[i], true);
            }
        }
        else if ((m_iSelectedIndexes != null) && !m_bMultiChoice)
        {
            if (m_iSelectedIndexes.length == 1)
            {
                listView.setItemChecked(m_iSelectedIndexes[0], true);
            }
        }
        
        // Defaults come from string resources only when setDisplayText left a value null; once
        // filled, they stay for later showings.
        if (m_sButtonText == null)
        {
            m_sButtonText = getContext().getString(R.string.ok);
        }
        
        if (m_sTitle == null)
        {
            m_sTitle = getContext().getString(R.string.select_option);
        }
        
        setTitle(m_sTitle);
        buttonOK.setText(m_sButtonText);
    }
    
    /**
     * Walks positions 0 to length-1 of m_oObjects and keeps those the list reports as checked,
     * e.g. objects {A, B, C} with rows 0 and 2 checked gives {A, C}; returns null, not an empty
     * array, when none are checked.
     */
    public Object[] getSelectedItems()
    {
        Object[] oObjects = null;
        ArrayList<Object> arrayObjects = new ArrayList<Object>();
        final ListView listView = (ListView) findViewById(R.id.ListViewEntries);
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int iCount = m_oObjects.length;
        for (int i = 0; i < iCount; i++)
        {
          if (checked.get(i)) {
              arrayObjects.add(m_oObjects[i]);
          }
        }
          
        if (arrayObjects.size() > 0)
        {
            oObjects = arrayObjects.toArray(new Object[arrayObjects.size()]);
        }
        
        return oObjects;
    }
    
    /**
     * Same walk as getSelectedItems but collects positions, e.g. {0, 2}; returns null when nothing
     * is checked.
     */
    public int[] getSelectedIndexes()
    {
        int[] iIndexes = null;
        ArrayList<Integer> arrayObjects = new ArrayList<Integer>();
        final ListView listView = (ListView) findViewById(R.id.ListViewEntries);
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int iCount = m_oObjects.length;
        for (int i = 0; i < iCount; i++)
        {
          if (checked.get(i)) {
              arrayObjects.add(i);
          }
        }
          
        if (arrayObjects.size() > 0)
        {
            iCount = arrayObjects.size();
            iIndexes = new int[iCount];
            for (int i = 0; i < iCount; i++)
            {
                iIndexes[i] = arrayObjects.get(i);
            }
        }
        
        return iIndexes;
    }
    
    @Override
    public void cancel()
    {
        super.cancel();
        
        // super.cancel() also dismisses the dialog, so the dismiss() override still records the
        // selection; this flag is what marks the close as a cancel.
        m_bCanceled = true;
    }

    @Override
    public void dismiss()
    {
        // The selection is read before super.dismiss() closes the window, and the captured indexes
        // are what the next showing will check.
        m_oResult = getSelectedItems();
        m_iSelectedIndexes = getSelectedIndexes();
        super.dismiss();
    }
    
    public void setSelected(int[] iSelectedIndexes)
    {
        m_iSelectedIndexes = iSelectedIndexes;
    }

    public void setDisplayText(String sTitle, String sButtonText)
    {
        m_sTitle = sTitle;
        m_sButtonText = sButtonText;
    }
}
