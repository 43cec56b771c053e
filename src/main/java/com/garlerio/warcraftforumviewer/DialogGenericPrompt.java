/*
 * Shows a message with up to three buttons (positive, neutral, negative) and an optional "always"
 * checkbox, all configured before display. The setters only store text and listeners;
 * initializeView applies them once, in onCreate, so they must be called before the dialog is first
 * shown. A button or the checkbox appears only when its text is non-null and non-empty; otherwise
 * it is hidden. A button click first dismisses the dialog, which copies the checkbox state into
 * m_bAlways. It then calls that button's listener, which can therefore read the final m_bAlways.
 */
package com.garlerio.warcraftforumviewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class DialogGenericPrompt extends Dialog
{
    /// A tag that can be used with your Log calls in Android
    public final static String TAG = "DialogGenericPrompt";
 
    protected String m_sTitle = null;
    
    protected String m_sPrompt = null;
    
    protected String m_sPositive = null;

    protected String m_sNeutral = null;

    protected String m_sNegative = null;
    
    protected String m_sAlways = null;
    
    protected DialogInterface.OnClickListener m_cOnClickListenerPositive = null;
    
    protected DialogInterface.OnClickListener m_cOnClickListenerNeutral = null;
    
    protected DialogInterface.OnClickListener m_cOnClickListenerNegative = null;
    
    /**
     * The value set by setAlways is the checkbox's starting state; after dismissal it holds the
     * state the user left it in.
     */
    public boolean m_bAlways = false;
    
    public DialogGenericPrompt(Context context)
    {
        super(context);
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
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    protected void initializeView()
    {
        // A null or empty title removes the title bar; Android requires requestWindowFeature
        // before setContentView, so this order must stay.
        if ((m_sTitle == null) || (m_sTitle.length() == 0))
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_prompt_dialog);

        // Calls Dialog's own setTitle because this class's setTitle(String) only stores the text
        // and would not display it.
        if ((m_sTitle != null) && (m_sTitle.length() > 0))
            super.setTitle(m_sTitle);
        
        TextView textView = (TextView) findViewById(R.id.TextViewPrompt);
        textView.setText(m_sPrompt);
        
        CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBoxAlways);
        if ((m_sAlways != null) && (m_sAlways.length() > 0))
        {
            checkBox.setText(m_sAlways);
            checkBox.setChecked(m_bAlways);
        }
        else
        {
            checkBox.setVisibility(View.GONE);
        }
        
        Button button = (Button) findViewById(R.id.ButtonPositive);
        if ((m_sPositive != null) && (m_sPositive.length() > 0))
        {
            button.setText(m_sPositive);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing first saves the checkbox into m_bAlways before the listener runs.
                    // The listener's second argument is the button's resource id, not a
                    // DialogInterface button constant.
                    dismiss();
                    if (m_cOnClickListenerPositive != null)
                    {
                        m_cOnClickListenerPositive.onClick(DialogGenericPrompt.this, R.id.ButtonPositive);
                    }
                }
            });
        }
        else
        {
            // A hidden button gets no click listener, so its stored listener is never called.
            button.setVisibility(View.GONE);
        }
        
        button = (Button) findViewById(R.id.ButtonNeutral);
        if ((m_sNeutral != null) && (m_sNeutral.length() > 0))
        {
            button.setText(m_sNeutral);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    if (m_cOnClickListenerNeutral != null)
                    {
                        m_cOnClickListenerNeutral.onClick(DialogGenericPrompt.this, R.id.ButtonNeutral);
                    }
                }
            });
        }
        else
        {
            button.setVisibility(View.GONE);
        }

        button = (Button) findViewById(R.id.ButtonNegative);
        if ((m_sNegative != null) && (m_sNegative.length() > 0))
        {
            button.setText(m_sNegative);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                    if (m_cOnClickListenerNegative != null)
                    {
                        m_cOnClickListenerNegative.onClick(DialogGenericPrompt.this, R.id.ButtonNegative);
                    }
                }
            });
        }
        else
        {
            button.setVisibility(View.GONE);
        }
    }
    
    /**
     * Overloads Dialog.setTitle for String arguments and only stores the title, so calling it
     * after onCreate does not change the displayed title.
     */
    public void setTitle(String sTitle)
    {
        m_sTitle = sTitle;
    }
    
    @Override
    public void setTitle(int resourceTitleID)
    {
        // Routes through setTitle(String), so the resource variant also only stores the text.
        setTitle(getContext().getString(resourceTitleID));
    }
    
    public void setMessage(String sPrompt)
    {
        m_sPrompt = sPrompt;
    }

    public void setMessage(int resourcePromptID)
    {
        setMessage(getContext().getString(resourcePromptID));
    }
    
    public void setPositiveButton(String sPositiveText, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerPositive = onClickListener; 
        m_sPositive = sPositiveText;
    }
    
    public void setPositiveButton(int resourcePositiveTextID, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerPositive = onClickListener;
        m_sPositive = getContext().getString(resourcePositiveTextID);
    }

    public void setNeutralButton(String sNeutralText, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerNeutral = onClickListener;
        m_sNeutral = sNeutralText;
    }

    public void setNeutralButton(int resourceNeutralTextID, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerNeutral = onClickListener;
        m_sNeutral = getContext().getString(resourceNeutralTextID);
    }
    
    public void setNegativeButton(String sNegativeText, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerNegative = onClickListener;
        m_sNegative = sNegativeText;
    }
    
    public void setNegativeButton(int resourceNegativeTextID, DialogInterface.OnClickListener onClickListener)
    {
        m_cOnClickListenerNegative = onClickListener;
        m_sNegative = getContext().getString(resourceNegativeTextID);
    }
    
    /**
     * Passing null or empty text hides the checkbox when the view is built.
     */
    public void setAlways(String sAlwaysText, boolean bAlways)
    {
        m_sAlways = sAlwaysText;
        m_bAlways = bAlways;
    }
    
    public void setAlways(int resourceAlwaysTextID, boolean bAlways)
    {
        setAlways(getContext().getString(resourceAlwaysTextID), bAlways);
    }
    
    @Override
    public void dismiss()
    {
        // Runs for button clicks and for any other dismissal, so m_bAlways always reflects the
        // checkbox at close.
        CheckBox checkBox = (CheckBox) findViewById(R.id.CheckBoxAlways);
        m_bAlways = checkBox.isChecked();
        
        super.dismiss();
    }
}
