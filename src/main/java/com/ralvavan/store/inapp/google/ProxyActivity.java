package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.support.IntentSupport;

/**
 * Proxy Activity for Google IAB that starts the purchase intent for result and forwards the result.
 * It needs the purchase callback stored in the ActivityExtraReference with this class as key.
 */
public class ProxyActivity extends Activity {

    private static String logTag = "ProxyActivity";

    // this references the listener passed by the caller (to be used to return results)
    private BillingService.PurchaseCallback purchaseListener = null;

    public ProxyActivity() {
        super();
        purchaseListener = (BillingService.PurchaseCallback) ActivityExtraReference.getInstance().getExtra(ProxyActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // receive the PendingIntent we need to start :
        Intent i = getIntent();

        if (i != null && i.getExtras() != null) {

            PendingIntent pendingIntent = i.getExtras().getParcelable("INTENT_TO_LAUNCH");

            Intent fillInIntent = new Intent();
            fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            /* start the PendingIntent and wait for its result with a unique request id */
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), IntentSupport.getUniqueRequestId(), fillInIntent, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(logTag, "Can't start pendingIntent" + e.getMessage());
                e.printStackTrace();
                finish();
            }

        } else {
            Log.e(logTag, "No extra in intent");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (purchaseListener != null) {

            Bundle b;

            if (data != null)
                b = data.getExtras();
            else b = new Bundle();

            if (resultCode == RESULT_CANCELED)
                b.putInt("RESPONSE_CODE", 1);

            Log.d(logTag, "ProxyActivity send result to listener with resultCode " + resultCode + ".");

            purchaseListener.onPurchaseResult(b);

        } else {
            Log.e(logTag, "ProxyActivity cannot recover PurchaseListener !");
        }

        finish();
    }
}
