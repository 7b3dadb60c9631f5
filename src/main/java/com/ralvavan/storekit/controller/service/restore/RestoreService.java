/*
 * Starts a purchase restore reported to a RestoreListener, and lists the ids that were restored.
 */
package com.ralvavan.storekit.controller.service.restore;

import com.ralvavan.storekit.controller.callback.restore.RestoreListener;

import java.util.List;

public interface RestoreService {

    void restorePurchases(RestoreListener listener);

    List<String> getRestoredIds();

}
