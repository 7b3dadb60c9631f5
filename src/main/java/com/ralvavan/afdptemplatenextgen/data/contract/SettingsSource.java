/*
 * Declares one operation that hands settings to a KioskListController.ListCallback.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import com.ralvavan.afdptemplatenextgen.data.KioskListController;

public interface SettingsSource
{
    void setSettings(KioskListController.ListCallback callback);
}
