/*
 * A store element view that builds a centered text label on initialize and paints its own
 * background with the primary app color. It reports its element type from the bound model, lets
 * touches through, and ignores progress updates.
 */
package com.ralvavan.afdptemplatemodule.nativeview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.storekit.entity.interfaces.ComponentInterface;
import com.ralvavan.storekit.view.BaseStoreElementView;

import es.rba.historianationalgeographic.android.R;

public class NativeViewTemplate extends BaseStoreElementView<ComponentInterface> {

    TextView textView;

    public NativeViewTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        textView = new TextView(getContext());
        textView.setText("Native-View");
        textView.setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.app_solid_primary_color));
    }

    @Override
    public int getType() {
        // The type comes from the bound model's element type, so a model must be set before this is
        // called.
        return (model).getType().getType();

    }

    @Override
    public boolean blocksTouch() {
        return false;
    }

    /**
     * Progress callbacks are accepted but ignored, so this element shows no progress.
     */
    @Override
    public void onProgress(int current, int total, int lastPercentProgress) {

    }

}
