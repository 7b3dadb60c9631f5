package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkUtils {

    /**
     * performs a minimal check to known if the activity was launched as a deeplinking (legacy or store) handle
     */
    public static boolean isDeepLinkIntent(Intent intent){

        // Any intent whose data has a non-empty host counts; the scheme is not checked.
        Uri data = intent.getData();
        return data !=null  && !TextUtils.isEmpty(data.getHost());
    }
}
