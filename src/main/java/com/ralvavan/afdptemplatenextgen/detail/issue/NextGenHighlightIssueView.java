/*
 * Highlight view for the issue detail that keeps the storekit behaviour but supplies its own
 * buttons listener. When the buttons are shown, it opens AccountActivity, but only if the view's
 * context is an AppCompatActivity.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;

import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.storekit.view.detailview.issue.HighlightButtonsListener;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;

/**
 * Next Gen issue detail highlight view.
 */
public class NextGenHighlightIssueView extends StoreKitHighlightIssueView
{
    public NextGenHighlightIssueView(Context context)
    {
        super(context);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NextGenHighlightIssueView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected HighlightButtonsListener getButtonsListener()
    {
        // A new listener is built on every call, and only onButtonsShown is overridden.
        return new ButtonsListener()
        {
            @Override
            public void onButtonsShown()
            {
                // With any other context the launch is skipped and nothing happens.
                if (getContext() instanceof AppCompatActivity)
                {
                    Intent intent = new Intent(getContext(), AccountActivity.class);
                    getContext().startActivity(intent);
                }
            }
        };
    }

}
