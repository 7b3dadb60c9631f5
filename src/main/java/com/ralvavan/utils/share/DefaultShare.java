/*
 * post asks createIntent for the intent, which reads the services list filled by addShareService,
 * then starts that intent, or a chooser wrapping it, on the UI thread and calls the listener right
 * after startActivity. addShareService skips a service already listed, so the one-service check
 * counts distinct services.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares through an ACTION_SEND intent. With one service added whose app is installed, the
 * intent goes straight to that app; otherwise the user picks the app in the system chooser.
 */
public class DefaultShare implements IShare {

    private final Activity activity;

    private final List<ShareServiceFactory.ShareServiceEnum> services = new ArrayList<ShareServiceFactory.ShareServiceEnum>();

    public DefaultShare(Activity activity) {
        this.activity = activity;
    }

    public void addShareService(ShareServiceFactory.ShareServiceEnum service) {
        if (!services.contains(service)) {
            services.add(service);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package not on the device, and that is the
     * only case read as not installed.
     */
    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the share intent: the body followed by the url as text, the subject, and the picture
     * as a stream when given.
     */
    Intent createIntent(CharSequence body, CharSequence subject, String url, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        StringBuilder text = new StringBuilder();
        if (body != null) {
            text.append(body);
        }
        // The url goes on its own line only when text precedes it: body "Hi" and url "u" give
        // "Hi", a newline, then "u"; a null body gives just "u".
        if (!TextUtils.isEmpty(url)) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(url);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        }
        // A non-null image whose string form is empty counts as no image, so the intent goes out
        // as plain text; the read flag lets the receiving app open the image's content URI.
        if (image != null && !TextUtils.isEmpty(image.toString())) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // Only exactly one service targets an app: with two services added, or one whose app is
        // missing, no package is set and post falls back to the chooser.
        if (services.size() == 1 && isInstalled(services.get(0).getPackageName())) {
            intent.setPackage(services.get(0).getPackageName());
        }
        return intent;
    }

    @Override
    public void post(CharSequence body, CharSequence subject, String url, Uri image, final OnShareListener listener) {
        Intent intent = createIntent(body, subject, url, image);
        final Intent toStart = intent.getPackage() != null ? intent : Intent.createChooser(intent, subject);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(toStart);
                if (listener != null) {
                    listener.onShared();
                }
            }
        });
    }
}
