/*
 * Callback invoked when an image load begins while the device appears to be offline.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

public interface ActionOnNoInternet
{
    public void onNoInternet();
}
