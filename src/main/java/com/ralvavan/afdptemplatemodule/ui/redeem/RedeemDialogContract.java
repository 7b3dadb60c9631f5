/*
 * Contract for showing the voucher redeem dialog, optionally with a preset code, and for
 * registering a listener that is told of the outcome.
 */
package com.ralvavan.afdptemplatemodule.ui.redeem;

import android.support.v4.app.FragmentManager;

import com.ralvavan.dp.kioskkit.callback.StringListener;

public interface RedeemDialogContract {

    void showRedeemDialog(FragmentManager supportFragmentManager);
    void setRedeemCodeAndShow(FragmentManager supportFragmentManager, String value);
    void setCallback(StringListener callback);
}
