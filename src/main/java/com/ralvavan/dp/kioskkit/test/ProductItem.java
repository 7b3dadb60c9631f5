/*
 * Row view that shows a Product2's label: the constructor builds one full-width TextView through
 * initView, and updateModel casts the object it receives to Product2 and writes the label into it.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.utils.adapter.AFIGenItem;

public class ProductItem extends LinearLayout implements AFIGenItem
{
    private TextView label;

    @Override
    public void updateModel(Object object)
    {
        // Any non-Product2 object throws ClassCastException; null passes the cast and leaves the
        // previous text.
        showProduct((Product2)object);
    }

    public ProductItem(Context context)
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

    public void showProduct(Product2 product)
    {
        if (product != null)
        {
            label.setText(product.getLabel());
        }
    }
}
