/*
 * A settings row with a push checkbox and an optional automatic-download checkbox, backed by
 * KioskSettings. After inflation it finds its children and makes each text label toggle its
 * checkbox. It hides the automatic-download controls when the flag is off and creates a
 * KioskSettingsController. A long press on the title shares the Firebase token. Finally it applies
 * theme text sizes and syncs the boxes from stored state. onCheckedChanged writes user changes
 * back, keeping one rule: automatic download is turned off and disabled whenever push is off.
 * updateCheckedStates detaches the listener while it sets the boxes, so syncing never writes back.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.settings.kiosk.KioskSettings;
import com.ralvavan.afdptemplatemodule.settings.kiosk.KioskSettingsController;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.FirebaseApp;

import es.rba.historianationalgeographic.android.R;

public class PushSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    protected AppCompatCheckBox pushCheckBox;
    protected TextView pushText;
    protected TextView autoDownloadText;
    protected AppCompatCheckBox autoDownloadCheckBox;
    protected View separatorView;
    /**
     * The value this flag has when onFinishInflate runs decides whether the automatic-download
     * controls are visible. Later reads decide whether onCheckedChanged and updateCheckedStates
     * touch those controls.
     */
    protected boolean automaticDownloadEnabled;
    /**
     * This is null until onFinishInflate assigns it. The checked-change listener is first attached
     * in updateCheckedStates, after that assignment, so onCheckedChanged never sees it null.
     */
    protected KioskSettings kioskSettings;

    public PushSettingsView(Context context) {
        super(context);
    }

    public PushSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PushSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsAutomaticDownloadEnabled(boolean automaticDownloadEnabled) {
        this.automaticDownloadEnabled = automaticDownloadEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if(!isInEditMode()) {
            pushCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxPush);
            pushText = (TextView) findViewById(R.id.checkBoxTextPush);
            autoDownloadText = (TextView) findViewById(R.id.checkBoxTextAutoDownload);
            autoDownloadCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBoxAutoDownload);
            separatorView = findViewById(R.id.separator);

            // Tapping the label toggles the box, which fires onCheckedChanged like a direct tap.
            pushText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushCheckBox.toggle();
                }
            });
            if (!automaticDownloadEnabled) {
                autoDownloadCheckBox.setVisibility(GONE);
                autoDownloadText.setVisibility(GONE);
                separatorView.setVisibility(GONE);
            } else {
                autoDownloadText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoDownloadCheckBox.toggle();
                    }
                });
            }

            // A new controller is built for each inflated view.
            kioskSettings = new KioskSettingsController(getContext());

            findViewById(R.id.pushTitle).setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // The token arrives asynchronously. A non-empty token opens a share chooser
                    // whose subject includes a value read from the FirebaseApp, or "??" when no
                    // app is given. An empty token shows a toast instead.
                    FirebaseUtils.getToken(v.getContext(), new FirebaseUtils.FirebaseListener() {
                        @Override
                        public void onTokenReceived(String tokens, @Nullable FirebaseApp app) {
                            if (!TextUtils.isEmpty(tokens)) {
                                // Do not do that in PROD!
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Firebase token/senderId=" + (app != null ? app.c().c() : "??"));
                                sendIntent.putExtra(Intent.EXTRA_TEXT, tokens);
                                v.getContext().startActivity(Intent.createChooser(sendIntent, "Share Firebase device token"));
                            } else
                                Toast.makeText(v.getContext(), "Firebase failed to initialize (bad json?)", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The long press is reported as not consumed.
                    return false;
                }
            });
            applyTextSizes();

            updateCheckedStates();
        }
    }

    private void applyTextSizes() {
        // The theme's title and subtitle sizes are passed to each checkbox.
        int largeTextSize = StoreKitApplication.getInstance().getKioskTheme().getTitleSize();
        int smallTextSize = StoreKitApplication.getInstance().getKioskTheme().getSubtitleSize();

        ViewUtils.applyTextSize(pushCheckBox, largeTextSize, smallTextSize);
        ViewUtils.applyTextSize(autoDownloadCheckBox, largeTextSize, smallTextSize);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == pushCheckBox) {
            // Update topics
            if (isChecked != kioskSettings.isPushEnabled()) {
                // Example: push and auto are both on and the user unchecks push. Auto is stored as
                // off, its box is unchecked and disabled, and only then is push unsubscribed.
                // setChecked(false) re-enters this method for the auto box, which writes false a
                // second time.
                if (!isChecked) {   // Explicitly set the autoDownload checkbox to false (Req: auto will always be OFF after push became OFF)
                    if (automaticDownloadEnabled) {
                        if (kioskSettings.isAutoDownloadEnabled()) {
                            kioskSettings.setAutoDownloadEnabled(false);
                            autoDownloadCheckBox.setChecked(false);
                        }
                        autoDownloadCheckBox.setEnabled(false);
                    }
                } else {
                    // Turning push back on re-enables the auto box but leaves it unchecked.
                    if (automaticDownloadEnabled)
                        autoDownloadCheckBox.setEnabled(true);
                }

                kioskSettings.setPushEnabled(isChecked);
            }
        } else if (automaticDownloadEnabled && buttonView == autoDownloadCheckBox) {
            // Subscribe to auto download / always download the file in background
            kioskSettings.setAutoDownloadEnabled(isChecked);
        }
    }

    public void updateCheckedStates() {
        boolean isPushChecked = kioskSettings.isPushEnabled();
        // The listener is detached so setChecked only reflects stored state and does not call the
        // setters. It is reattached after.
        pushCheckBox.setOnCheckedChangeListener(null);
        pushCheckBox.setChecked(isPushChecked);
        pushCheckBox.setOnCheckedChangeListener(this);

        if (automaticDownloadEnabled) {
            boolean isAutoDownloadChecked = kioskSettings.isAutoDownloadEnabled();
            autoDownloadCheckBox.setOnCheckedChangeListener(null);
            autoDownloadCheckBox.setChecked(isAutoDownloadChecked);
            // The auto box is usable only while push is on, matching the rule applied in
            // onCheckedChanged.
            autoDownloadCheckBox.setEnabled(isPushChecked);
            autoDownloadCheckBox.setOnCheckedChangeListener(this);
        }
    }
}
