/*
 * Settings row that shows a privacy policy label and, on tap, opens the privacy policy URL from a
 * string resource in WebViewActivity. The constructor sets the padded vertical layout, then
 * inflates and binds it. A non-empty custom text resource replaces the label in the inflated
 * layout. An empty URL resource makes taps do nothing.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

import es.rba.historianationalgeographic.android.R;

/**
 * <p>This view can be used to display privacy url, without displaying the url, you can put a custom text</p>
 * <p>Use R.string.afsmt_privacy_policy_text for the privacy policy text</p>
 * <p>Use R.string.afsmt_privacy_policy_url for privacy policy url</p>
 */
public class PrivacyPolicyView extends LinearLayout implements View.OnClickListener {

    public PrivacyPolicyView(Context context) {
        super(context);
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
        // With attachToRoot true, inflate returns this view, so the click listener below spans the
        // whole row.
        View binder = inflater.inflate(R.layout.privacy_policy_view, this, true);
        final String privacyPolicyText = getContext().getString(R.string.afsmt_privacy_policy_text);
        // When the text resource is empty, privacy_policy_text keeps the text defined in the
        // layout.
        if (!TextUtils.isEmpty(privacyPolicyText)) { // Show the custom privacy policy text
            TextView legalTextView = (TextView) binder.findViewById(R.id.privacy_policy_text);
            legalTextView.setText(privacyPolicyText);
        }

        binder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openPrivacyPolicy();
    }

    private void openPrivacyPolicy() {
        String privacyPolicyUrl = getContext().getResources().getString(R.string.afsmt_privacy_policy_url);
        // No activity is started when the URL resource is empty.
        if (TextUtils.isEmpty(privacyPolicyUrl)) {
            return;
        }
        final Intent intent = new Intent(getContext(), WebViewActivity.class);
        // The "ARG_URL" extra carries the address that WebViewActivity loads.
        intent.putExtra("ARG_URL", privacyPolicyUrl);
        getContext().startActivity(intent);
    }

}
