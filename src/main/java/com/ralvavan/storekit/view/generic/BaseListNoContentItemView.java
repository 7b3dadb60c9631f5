/*
 * Shows an icon and a message in place of list content, chosen by bind from device connectivity
 * and a NoContentModel. The view fades itself in or out whenever its visibility changes.
 * onFinishInflate looks up the icon and text children that bind writes to, so bind works only on a
 * view inflated with both ids outside edit mode.
 */
package com.ralvavan.storekit.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.resources.R;
import com.ralvavan.utils.Internet;

public class BaseListNoContentItemView extends FrameLayout implements ModelObserver {

    protected TextView noContentText;
    protected ImageView noContentIcon;

    public BaseListNoContentItemView(Context context) {
        super(context);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In edit mode both fields stay null, so bind must not be called there.
        if (!isInEditMode()) {
            noContentIcon = (ImageView) findViewById(R.id.no_content_icon);
            noContentText = (TextView) findViewById(R.id.no_content_text);
        }
    }

    @Override
    public void updateModel(Object modelToUpdate) {
        // Any model that is not a NoContentModel throws ClassCastException; null passes through
        // and bind treats it as no error.
        bind((NoContentModel)modelToUpdate);
    }

    public void bind(NoContentModel model) {
        boolean connectionError = !Internet.checkInternetConnection(getContext());

        // True when the model has nothing to report: no model, no connection error object, or one
        // whose hasError is false.
        boolean displayError = model == null || model.getConnectionError() == null || (model.getConnectionError() != null && !model.getConnectionError().hasError());

        String text;
        // Lost connectivity wins over the model: offline with an erroring model still shows the
        // no-connection icon and text. Only the third branch, online with hasError true, uses the
        // warning vector.
        if (connectionError) {
            text = getResources().getString(R.string.afsmt_empty_content_caused_by_connection);
            noContentIcon.setImageResource(R.drawable.no_connexion);
        } else if (displayError) {
            text = getResources().getString(R.string.afsmt_empty_content);
            noContentIcon.setImageResource(R.drawable.no_content);
        } else {
            text = getResources().getString(R.string.afsmt_empty_content);
            noContentIcon.setImageDrawable(VectorDrawableCompat.create(this.getResources(), R.drawable.ic_warning_storekit, this.getContext().getTheme()));
        }
        // A non-empty model message replaces the default text in every branch; the icon chosen
        // above is kept.
        noContentText.setText(model != null && !TextUtils.isEmpty(model.getMessage()) ? model.getMessage() : text);
    }

    @Override
    public void setVisibility(int visibility) {
        if (isInEditMode()) {
            super.setVisibility(visibility);
        }

        // Compared before super.setVisibility below, since afterwards the current value would
        // already equal the requested one and no fade would start.
        if (getVisibility() != visibility) {
            boolean visible = visibility == View.VISIBLE;

            BaseInterpolator interpolator = visible ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator();

            // Showing starts from transparent and animates to opaque over the platform medium
            // animation time; hiding goes from opaque to transparent.
            setAlpha(visible ? 0.f : 1.f);

            animate()
                    .alpha(visible ? 1.f : 0.f)
                    .setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setInterpolator(interpolator)
                    .start();
        }

        super.setVisibility(visibility);
    }
}
