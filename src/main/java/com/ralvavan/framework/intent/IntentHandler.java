/*
 * Interface for objects that act on a passed Intent, shaped like IntentCallback.
 */
package com.ralvavan.framework.intent;

import android.content.Intent;

public interface IntentHandler {

    void handleIntent(Intent intent);
}
