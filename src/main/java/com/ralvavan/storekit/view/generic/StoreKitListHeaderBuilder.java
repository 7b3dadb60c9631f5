/*
 * StoreKitListBuilder variant whose layout also carries a see-all text view. That view is colored
 * from the kiosk theme's text color and hidden until setSeeAllVisible(true).
 */
package com.ralvavan.storekit.view.generic;

import android.view.View;
import android.widget.TextView;

import com.ralvavan.resources.R;
import com.ralvavan.storekit.StoreKitApplication;

public class StoreKitListHeaderBuilder<DataSet> extends StoreKitListBuilder<DataSet> {

    private TextView seeAllView;

    public static <DS> StoreKitListHeaderBuilder<DS> create2(ListConfig<DS> listConfig) {
        StoreKitListHeaderBuilder<DS> builder = new StoreKitListHeaderBuilder<>();
        builder.init(listConfig);
        return builder;
    }

    @Override
    protected void init(ListConfig<DataSet> listConfig) {
        super.init(listConfig);

        // Must follow super.init, which sets rootView; the config's view must contain
        // R.id.base_list_seeAll or the next line throws.
        seeAllView = (TextView) rootView.findViewById(R.id.base_list_seeAll);
        seeAllView.setTextColor(StoreKitApplication.getInstance().getKioskTheme().getTextColor());

        setSeeAllVisible(false);
    }

    public void setSeeAllVisible(boolean visible) {
        seeAllView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
