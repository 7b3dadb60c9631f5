/*
 * Shows a header label made of a title string from resources followed by product names in a
 * colored font. The label view and the background are set in onFinishInflate, so setItems must run
 * after inflation.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.storekit.view.generic.ModelObserver;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class SubscriptionLabelView extends FrameLayout implements ModelObserver {

    protected List<String> items;

    private TextView labelView;

    @Override
    public void updateModel(Object value) {
        setItems((List<String>)value);
    }

    public SubscriptionLabelView(Context context) {
        super(context);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found among the inflated children, so this view must already contain subscription_label.
        labelView = (TextView)findViewById(R.id.subscription_label);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(getResources().getDrawable(R.drawable.subscription_item_top));
        } else {
            setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_top));
        }
    }

    public void setItems(List<String> value){
        // A null list is ignored and the current text stays.
        if(value!=null){
            items = value;
            // The int color is joined into the font tag as a decimal number.
            int color = getResources().getColor(R.color.app_solid_primary_dark_color);

            String labelText;
            labelText = getResources().getString(R.string.popup_subscription_title);

            String product;
            // The first item fills the title's format placeholder, and later items are appended
            // after ", ". For example, [A, B] gives the title formatted with the A font tag, then
            // ", " and the B font tag. An empty list leaves the title unformatted.
            for (int i=0; i<items.size(); i++) {
                product = "<font color='" + color + "'>" + items.get(i) + "</font>";
                if (i != 0) {
                    labelText += ", " + product;
                } else {
                    labelText = String.format(labelText, product);
                }
            }

            // Html.fromHtml turns the font tags into spans, which the spannable buffer keeps.
            labelView.setText(Html.fromHtml(labelText), TextView.BufferType.SPANNABLE);
        }
    }
}
