/*
 * Settings row that shows a legal notice and, on tap, opens the legal URL from a string resource
 * in WebViewActivity. The constructor sets the layout and then inflates and binds the view. If the
 * custom text resource is non-empty, it replaces the text in the inflated layout. If the URL
 * resource is empty, a tap does nothing.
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
 * <p>This view can be used to display legal url, without displaying the url, you can put a custom text</p>
 * <p>Use R.string.afsmt_legals_text for the legal text</p>
 * <p>Use R.string.afsmt_legals_url for legal url</p>
 */
public class LegalView extends LinearLayout implements View.OnClickListener {

    public LegalView(Context context) {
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
        // Uses equal padding on all four sides.
        this.setPadding(padding, padding, padding, padding);

        LayoutTransition layoutTransition = new LayoutTransition();
        this.setLayoutTransition(layoutTransition);
        this.setLayoutParams(params);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the listener set below
        // covers the whole row.
        View binder = inflater.inflate(R.layout.legal_view, this, true);
        final String legalText = getContext().getString(R.string.afsmt_legals_text);
        // When the text resource is empty, the legal_text view keeps whatever the layout defines.
        if (!TextUtils.isEmpty(legalText)) { // Show the custom legal text
            TextView legalTextView = (TextView) binder.findViewById(R.id.legal_text);
            legalTextView.setText(legalText);
        }

        binder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openLegalUrl();
    }

    public void openLegalUrl() {
        String legalUrl = getContext().getResources().getString(R.string.afsmt_legals_url);
        // An empty URL resource turns the tap into a no-op instead of opening an empty page.
        if (TextUtils.isEmpty(legalUrl)) {
            return;
        }

        final Intent intent = new Intent(getContext(), WebViewActivity.class);
        // WebViewActivity reads the address to load from the "ARG_URL" extra.
        intent.putExtra("ARG_URL", legalUrl);
        getContext().startActivity(intent);
    }
}
