/*
 * A title detail view that adds nothing to StoreKitTitleDetailView: each of the three constructors
 * passes its arguments to the matching super constructor, and init only calls the super version.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

public class NextGenTitleDetailView extends StoreKitTitleDetailView {
    public NextGenTitleDetailView(Context context) {
        super(context);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
    }

}
