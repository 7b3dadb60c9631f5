/*
 * Settings row with a restore control that opens the store kit RestoreDialog and reports the tap
 * as an analytics event. The constructor sets the padded vertical layout, inflates the view,
 * creates one dialog for the life of the view, colours the control and makes the view its click
 * listener. Each tap shows that same dialog and then sends a ks_restore event through the
 * factory's analytics.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.storekit.view.restore.RestoreDialog;

import es.rba.historianationalgeographic.android.R;

public class RestoreView extends LinearLayout implements View.OnClickListener {

    /**
     * Created once in initView and shown again on every tap rather than rebuilt.
     */
    private RestoreDialog restoreDialog = null;

    public RestoreView(Context context) {
        this(context, null);
    }

    public RestoreView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RestoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
        initView();
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        this.setPadding(padding, padding, padding, padding);

        LayoutTransition layoutTransition = new LayoutTransition();
        this.setLayoutTransition(layoutTransition);
        this.setLayoutParams(params);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View binder = inflater.inflate(R.layout.restore_view, this, true);
        restoreDialog = new RestoreDialog(getContext());
        TextView restoreControl = (TextView) binder.findViewById(R.id.restore_control);
        // Colours the control with the app's primary dark colour from resources.
        restoreControl.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_solid_primary_dark_color));
        // Only the control listens, not the whole row, unlike the other settings rows.
        restoreControl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check limits the handler to the restore control, even though this listener could
        // be set on other views.
        if (v.getId() == R.id.restore_control) {
            restoreDialog.show();
            // The event is sent after the dialog is shown, once per tap.
            sendRestoreEvent();
        }
    }

    public void sendRestoreEvent() {
        // Builds an event whose ACTION is the ks_restore enum name and whose CATEGORY is
        // "ks_restore_event", then sends it through the template factory's analytics.
        TemplateApplication.getTemplateInstance().getFactory().getAnalytics()
                .sendEvent(new DefaultAnalyticsEvent()
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, StoreKitAnalyticsEvents.StoreEventType.ks_restore.name())
                .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_restore_event"));
    }
}
