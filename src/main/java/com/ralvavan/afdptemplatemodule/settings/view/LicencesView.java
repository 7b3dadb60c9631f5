/*
 * Settings row that, when tapped, shows the licences content in a dialog through DialogHelper. The
 * constructor sets the padded vertical layout and then inflates the row with the view as its own
 * click listener.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.settings.DialogHelper;

import es.rba.historianationalgeographic.android.R;

public class LicencesView extends LinearLayout implements View.OnClickListener {

    public LicencesView(Context context) {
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
        // Because attachToRoot is true, binder is this view, so the whole row handles clicks.
        View binder = inflater.inflate(R.layout.licences_view, this, true);

        binder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showLicences();
    }

    private void showLicences() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The content is inflated without a parent, so the root's layout params are not applied;
        // the dialog gets full width and a fixed height of 400 passed to DialogHelper.
        DialogHelper.showDialog(inflater.inflate(R.layout.licences_content_view,
                null), ViewGroup.LayoutParams.MATCH_PARENT, 400);
    }
}
