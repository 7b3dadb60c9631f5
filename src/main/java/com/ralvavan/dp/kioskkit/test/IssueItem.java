/*
 * Row view that shows an Issue's name: the constructor builds one full-width TextView through
 * initView, and updateModel casts the object it receives to Issue and writes the name into it.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.adapter.AFIGenItem;

public class IssueItem extends LinearLayout implements AFIGenItem
{
    private TextView label;

    @Override
    public void updateModel(Object object)
    {
        // Any non-Issue object throws ClassCastException; null passes the cast and leaves the
        // previous text.
        showIssue((Issue) object);
    }

    public IssueItem(Context context)
    {
        super(context);
        initView();
    }

    protected void initView()
    {
        label = new TextView(getContext());
        label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(label);
    }

    public void showIssue(Issue issue)
    {
        if (issue != null)
        {
            label.setText(issue.getName());
        }
    }
}
