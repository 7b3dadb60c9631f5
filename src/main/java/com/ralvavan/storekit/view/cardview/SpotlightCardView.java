/*
 * Wraps a spotlight view, inflated from a layout, into a card so that a card slot can show one
 * linked store element. initialize inflates the child and adds it. setModel, updateModel and
 * bindElement all end in bindElement, which stores the model on the base view and hands it to the
 * child to load. The card reports the Card layout type, ignores progress callbacks, lets touches
 * through and sizes itself full width and content height.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.storekit.entity.interfaces.LinkInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.view.BaseStoreElementView;

import es.rba.historianationalgeographic.android.R;

public class SpotlightCardView extends BaseStoreElementView {

    protected StoreElementSpotlightView spotlightView;

    public SpotlightCardView(Context context) {
        super(context);
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Inflating with attachToRoot false and then calling addView keeps the layout file's
        // params while still making the spotlight a child of the card. spotlightView stays null
        // until this runs, so bindElement depends on initialize having run first.
        spotlightView = (StoreElementSpotlightView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_spotlight, this, false);
        addView(spotlightView);
    }

    public void bindElement(LinkInterface model) {
        super.setModel(model);
        spotlightView.bind(model);
    }

    @Override
    public int getType() {
        return LayoutType.Card.getType();
    }

    @Override
    public void onProgress(int currentWidth, int currentHeight, int itemWidth) {

    }

    @Override
    public boolean blocksTouch() {
        return false;
    }

    @Override
    public void applyModelHeight() {
        ViewGroup.LayoutParams params;
        // Existing params are reused so their concrete type and margins are kept; FrameLayout
        // params are built only when none are set.
        if (getLayoutParams() != null) {
            params = getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(params);
    }

    @Override
    public void setModel(StoreElementInterface model) {
        // Both model entry points cast to LinkInterface, so a model of another type throws
        // ClassCastException here.
        bindElement((LinkInterface) model);
    }

    @Override
    public void updateModel(Object obj) {
        bindElement((LinkInterface) obj);
    }

}
