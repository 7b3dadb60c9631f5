/*
 * Base for list views that sit under a header holding a title and a "see all" label, all inside a
 * RelativeLayout. After inflation it finds the header views and hands itself to a
 * StoreKitListHeaderBuilder. It then hides the see-all label and colors both labels from the app's
 * kiosk theme. As a ListConfig it supplies a horizontal LinearLayoutManager and itself as the
 * view, while subclasses supply the model. The progress bar and no-content views are placed under
 * the header and centered, so those calls need inflation to have finished outside edit mode, the
 * only place headerLayout is set.
 */
package com.ralvavan.storekit.view.listview.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.color.ColorPalette;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.generic.ListConfig;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

import es.rba.historianationalgeographic.android.R;

public abstract class BaseListView<Model, DataSet> extends RelativeLayout implements ModelObserver<Model>, ListConfig<DataSet> {

    protected StoreKitListHeaderBuilder<DataSet> headerBuilder;
    protected TextView title;
    protected TextView seeAll;
    protected RelativeLayout headerLayout;

    public BaseListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing below runs, so headerBuilder and the header view fields
        // stay null there.
        if (isInEditMode() == false) {
            headerBuilder = StoreKitListHeaderBuilder.create2(this);

            headerLayout = (RelativeLayout) findViewById(R.id.base_list_headerLayout);
            seeAll = (TextView) findViewById(R.id.base_list_seeAll);
            title = (TextView) findViewById(R.id.base_list_title);
            headerBuilder.setSeeAllVisible(false);
            ColorPalette colorPalette = StoreKitApplication.getInstance().getKioskTheme();
            title.setTextColor(colorPalette.getAccent());
            seeAll.setTextColor(colorPalette.getPrimaryTint());
        }
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Items scroll sideways; a subclass that wants a vertical list has to override this.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return linearLayoutManager;
    }

    public StoreKitListHeaderBuilder<DataSet> getBuilder() {
        return headerBuilder;
    }

    public abstract Model getModel();

    @Override
    public View createView() {
        // The list view itself is the view handed out for this ListConfig; no new view is built.
        return this;
    }

    public void setProgressBar(final boolean toggle) {
        // Only a shown progress bar is repositioned; when toggle is false the returned group is
        // left as it is.
        ViewGroup progressBar = StoreKitUtils.toggleProgressBar(this, toggle);
        if (toggle) {
            setCenteredParams(progressBar);
        }
    }

    public void setNoContent(ConnectionError connectionError) {
        // showError may return null, and then nothing is placed.
        View noContentView = headerBuilder.showError(connectionError);
        if (noContentView != null) {
            setCenteredParams(noContentView);
        }
    }

    private void setCenteredParams(View view) {
        // The cast requires the view to sit in a RelativeLayout, and headerLayout must already be
        // set. -1 is RelativeLayout.TRUE, which turns a rule on, and 0 clears CENTER_IN_PARENT so
        // it cannot fight the BELOW rule. The view is then pinned between the header's bottom and
        // the parent's bottom and centered horizontally.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, headerLayout.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);

        view.setLayoutParams(params);
    }
}
