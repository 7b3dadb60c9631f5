/*
 * Single-method callback that receives the Intent for a deep link; the Intent may be null.
 */
package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface DeepLinkCallback {
    void onIntent(@Nullable Intent intent);
}
