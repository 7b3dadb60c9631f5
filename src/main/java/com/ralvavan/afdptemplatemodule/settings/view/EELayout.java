/*
 * A vertical layout that adds one button in every constructor. The button puts the device
 * identifier into a plain-text ACTION_SEND intent with a fixed subject, and logs the identifier at
 * debug level. The intent starts only when some activity can handle it.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.support.IntentSupport;

public class EELayout extends LinearLayout {

    public EELayout(Context context) {
        super(context);
        initViews();
    }

    public EELayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each call appends another button, so calling this outside the constructors adds duplicates.
     */
    public void initViews() {
        setOrientation(VERTICAL);
        // The instance initializer of this anonymous Button subclass sets the text and the click
        // handler as the button is constructed.
        addView(new Button(getContext()) {{
            setText("Send Device ID");
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDeviceId();
                }
            });
        }});
    }

    public void sendDeviceId() {
        String deviceId = DeviceUtils.getOpenUDID(getContext());
        Log.d("NextGen", "Device ID: "+ deviceId);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NextGen Device ID");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Your Device ID: \n\n" + deviceId);

        // When no activity can handle the intent, nothing happens and the user is not told.
        if (IntentSupport.isIntentAvailable(getContext(), emailIntent))
            getContext().startActivity(emailIntent);
    }

}
