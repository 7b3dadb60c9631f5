package com.ralvavan.afdptemplatemodule.utils.authentication;

import com.ralvavan.storekit.util.download.DownloadController;

/**
 * A download controller whose callback is also told when a download is blocked because no user is
 * signed in.
 */
public interface AuthenticationListener extends DownloadController {

    interface Callback extends DownloadController.DownloadCallback {
        /**
         * Perform some action when no user is authenticated.
         */
        void onAuthenticationRequired(int type);
    }
}
