/*
 * Row view that shows a Title's name: the constructor builds one full-width TextView through
 * initView, and updateModel casts the object it receives to Title and writes the name into it.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFIGenItem;

public class TitleItem extends LinearLayout implements AFIGenItem
{
    private TextView label;

    @Override
    public void updateModel(Object object)
    {
        // Any non-Title object throws ClassCastException; null passes the cast and leaves the
        // previous text.
        showTitle((Title) object);
    }

    public TitleItem(Context context)
    {
        super(context);
        initView();
    }

    protected void initView()
    {
        label = new TextView(getContext());
        label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(label);
    }

    public void showTitle(Title title)
    {
        if (title != null)
        {
            label.setText(title.getName());
        }
    }
}
