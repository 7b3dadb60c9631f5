/*
 * Shows a voucher redeem dialog and relays its outcome; both show methods of the contract lead
 * into showRedeemDialogWithCallback with a null listener. A successful redeem refreshes the issue
 * service, the user rights and the subscription service before notifying the per-call listener and
 * then the stored callback. An error only notifies those two, in the same order.
 */
package com.ralvavan.afdptemplatemodule.ui.redeem;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.StringListener;
import com.ralvavan.dp.kioskwidgets.redeem.VoucherRedeemDialog;

public class RedeemDialogPresenter implements RedeemDialogContract {

    /**
     * Set by setRedeemCodeAndShow and never cleared, so every later show also applies it to the
     * dialog.
     */
    private String redeemCode;
    protected StringListener callback;

    @Override
    public void setCallback(StringListener callback) {
        this.callback = callback;
    }

    @Override
    public void showRedeemDialog(FragmentManager fragmentManager) {
        showRedeemDialogWithCode(fragmentManager, null);
    }

    public void showRedeemDialogWithCode(FragmentManager fragmentManager, String voucherCode) {
        showRedeemDialogWithCallback(fragmentManager, voucherCode, null);
    }

    public void showRedeemDialogWithCallback(FragmentManager fragmentManager, String voucherCode, final StringListener listener) {
        VoucherRedeemDialog voucherRedeemDialog = VoucherRedeemDialog.newInstance(voucherCode);

        voucherRedeemDialog.setListener(new StringListener() {
            @Override
            public void onString(String s) {
                // These refreshes run before any listener for every successful redeem.
                TemplateApplication.getTemplateInstance().getKioskManagerFactory().getIssueService().refresh();
                KioskKitController.getInstance(TemplateApplication.getTemplateInstance()).updateUserRights(null);
                TemplateApplication.getTemplateInstance().getKioskManagerFactory().getSubscriptionService().refresh();

                if (listener != null) {
                    listener.onString(s);
                }

                if (callback != null) {
                    callback.onString(s);
                }
            }

            @Override
            public void onStringError(String s, ConnectionError connectionError) {
                if (listener != null) {
                    listener.onStringError(s, connectionError);
                }

                if (callback != null) {
                    callback.onStringError(s, connectionError);
                }
            }
        });

        // A non-empty stored code is set on the dialog after newInstance has received voucherCode.
        // With no stored code, only the passed code, possibly null, is given.
        if (redeemCode != null && !TextUtils.isEmpty(redeemCode)) {
            voucherRedeemDialog.setVoucherCode(redeemCode);
        }

        voucherRedeemDialog.show(fragmentManager, "redeem");
    }

    @Override
    public void setRedeemCodeAndShow(FragmentManager supportFragmentManager, String value) {
        redeemCode = value;

        showRedeemDialogWithCode(supportFragmentManager, redeemCode);
    }
}
