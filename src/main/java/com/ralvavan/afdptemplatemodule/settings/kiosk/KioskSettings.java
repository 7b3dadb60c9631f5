/*
 * Paired getters and setters for push subscription and automatic download, implemented by
 * KioskSettingsController and used by PushSettingsView.
 */
package com.ralvavan.afdptemplatemodule.settings.kiosk;

/**
 * Interface to manage kiosk settings.
 */
public interface KioskSettings {

    boolean isPushEnabled();
    void setPushEnabled(boolean enabled);

    boolean isAutoDownloadEnabled();
    void setAutoDownloadEnabled(boolean enabled);
}
