/*
 * A settings row that opens an About dialog when clicked. Each click inflates a new dialog view,
 * appends fixed version text to its three version labels, sets the commit label, and hides the
 * powered-by image for authenticated users. It then hands the view to DialogHelper. Long-pressing
 * the powered-by image fades the versions section in or out. The versionsLayout field is shared
 * between showAboutDialog and that long-press listener, and always points at the most recently
 * opened dialog's section.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.settings.DialogHelper;
import com.ralvavan.dp.connection.ConnectionHelper;

import es.rba.historianationalgeographic.android.R;

public class AboutView extends FrameLayout implements View.OnClickListener {

    private LinearLayout versionsLayout;

    public AboutView(Context context) {
        super(context);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AboutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview, no click listener is registered.
        if (!isInEditMode())
            setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showAboutDialog();
    }


    public void showAboutDialog() {

        // Inflate custom about dialog
        View about_dialog = LayoutInflater.from(getContext()).inflate(R.layout.about_content_view, null);

        // Stored in a field so the long-press listener can toggle this dialog's versions section.
        versionsLayout = (LinearLayout) about_dialog.findViewById(R.id.versions);
        ImageView poweredBy = (ImageView) about_dialog.findViewById(R.id.poweredBy);

        TextView tvApp = (TextView) about_dialog.findViewById(R.id.app_factory_version);
        TextView tvTemp = (TextView) about_dialog.findViewById(R.id.kiosk_template_version);
        TextView tvReader = (TextView) about_dialog.findViewById(R.id.reader_version);
        TextView tvGitSha = (TextView) about_dialog.findViewById(R.id.git_sha);

        // Poweredby longClick listener
        poweredBy.setOnLongClickListener(onPoweredByLongClick);
        // If the user is authenticated, we hide this poweredBy
        if (ConnectionHelper.getInstance(getContext()).isAuthenticated())
            poweredBy.setVisibility(GONE);

        // Each label keeps its text from the layout, with a fixed version added in parentheses.
        tvApp.setText(tvApp.getText() + " (4.8.6)");
        tvTemp.setText(tvTemp.getText() + " (4.8.6)");
        tvReader.setText(tvReader.getText() + " (4.8.6)");
        tvGitSha.setText("Commit : 160b14b6c1");

        // MATCH_PARENT is -1, which is not positive. DialogHelper therefore uses its 400dp default
        // width, narrowed to 90% on smaller screens, and wraps the height.
        DialogHelper.showDialog(about_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private OnLongClickListener onPoweredByLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The first press reveals the section when the layout inflates it as GONE. Every other
            // visibility state hides it.
            if (versionsLayout.getVisibility() == GONE) {
                versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
                versionsLayout.setVisibility(VISIBLE);
            } else {
                versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                versionsLayout.setVisibility(GONE);
            }

            // The long press is reported as not consumed.
            return false;
        }
    };
}
