/*
 * Declares the shared services the template module hands out: the kiosk manager, the analytics
 * dispatcher, the redeem dialog presenter and the template preferences.
 */
package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.TemplatePreferences;
import com.ralvavan.afdptemplatemodule.ui.redeem.RedeemDialogContract;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskManager;

public interface KioskControllerFactory {

    KioskManager getKioskController();

    AnalyticsDispatcherInterface getAnalytics();

    RedeemDialogContract getRedeemController();

    TemplatePreferences getSettings();
}
