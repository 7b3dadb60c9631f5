package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * When animating a shared element, capture the {@link GradientOverlayDraweeView#getOverlayAlpha() overlay alpha}
 * of the shared element into its snapshot, apply it to the shared element when the transition starts
 * and restore the original value when it ends.
 */
@TargetApi(21)
public class OverlaySharedElementCallback extends SharedElementCallback {

    /**
     * One entry per shared element, in the order of sharedElements at start. The entry is null
     * where nothing was changed, so positions line up with sharedElements again in
     * onSharedElementEnd.
     */
    private List<Integer> alphaList = new ArrayList<>();

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement,
                                                     Matrix viewToGlobalMatrix, RectF screenBounds) {
        // For overlay views, the snapshot is replaced by a Bundle that wraps the default snapshot
        // plus the alpha. Other views keep the default snapshot untouched.
        Parcelable snapshot = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);

        // Store the overlay alpha in the snapshot bundle
        if(sharedElement instanceof GradientOverlayDraweeView) {
            Bundle args = new Bundle();
            args.putParcelable("sharedElement:snapshot:superparcel", snapshot);
            args.putInt("sharedElement:snapshot:overlayalpha", ((GradientOverlayDraweeView)sharedElement).getOverlayAlpha());
            snapshot = args;
        }
        return snapshot;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        // A non-Bundle snapshot has no stored alpha and gets the default snapshot view.
        if(!(snapshot instanceof Bundle)) {
            return super.onCreateSnapshotView(context, snapshot);
        }

        // Get super snapshot
        Bundle bundle = (Bundle)snapshot;
        Parcelable superState = bundle.getParcelable("sharedElement:snapshot:superparcel");
        // A Bundle without the wrapped parcel is passed whole to the default handling.
        if(superState == null) {
            return super.onCreateSnapshotView(context, snapshot);
        }
        View view = super.onCreateSnapshotView(context, superState);

        // Get the view's alpha and store it as a tag -- this will be read by
        // onSharedElementStart below
        int overlayAlpha = bundle.getInt("sharedElement:snapshot:overlayalpha", -1);
        if(overlayAlpha != -1) {
            view.setTag(overlayAlpha);
        }

        return view;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames,
                                     List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);

        // Cleared on every start, so the end pass only restores values saved during this pass.
        alphaList.clear();

        if(sharedElementNames != null && sharedElements != null && sharedElementSnapshots != null) {
            Iterator<View> itE = sharedElements.iterator();
            Iterator<View> itS = sharedElementSnapshots.iterator();
            // Elements and snapshots are walked in pairs and the loop stops at the shorter list.
            while (itE.hasNext() && itS.hasNext()) {

                boolean bChanged = false;

                // Get start/end and the snapshot
                View viewStart = itE.next();
                View viewEnd = itS.next();

                // Get the snapshot overlay value
                if (viewEnd != null && viewStart != null) {
                    Object tagEnd = viewEnd.getTag();
                    if (tagEnd != null && tagEnd instanceof Integer && viewStart instanceof GradientOverlayDraweeView) {

                        bChanged = true;

                        // Get shared element view and store its overlay alpha
                        GradientOverlayDraweeView view = (GradientOverlayDraweeView) viewStart;
                        // The element's own alpha is saved before it is overwritten, so
                        // onSharedElementEnd can restore it.
                        alphaList.add(view.getOverlayAlpha());

                        // Set the overlay alpha to be the same as the snapshot
                        view.setOverlayAlpha((int) tagEnd);
                    }
                }

                // Placeholder that keeps alphaList aligned with sharedElements.
                if(!bChanged) {
                    alphaList.add(null);
                }
            }
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {

        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

        if(sharedElementNames != null && sharedElements != null && sharedElementSnapshots != null) {
            Iterator<View> itE = sharedElements.iterator();
            Iterator<Integer> itS = alphaList.iterator();
            // Relies on sharedElements arriving in the same order as in onSharedElementStart. Null
            // entries leave their view untouched.
            while (itE.hasNext() && itS.hasNext()) {

                // Get view and stored value
                View viewStart = itE.next();
                Integer alpha = itS.next();

                if (viewStart instanceof GradientOverlayDraweeView && alpha != null) {

                    // Reset the overlay alpha
                    GradientOverlayDraweeView view = (GradientOverlayDraweeView) viewStart;
                    view.setOverlayAlpha(alpha);
                }
            }
        }
    }
}
