/*
 * Opens the subscription screen with its arguments in a Bundle: either a SKU list or a title ID,
 * plus the name of the view it was opened from. On tablets, decided by a boolean resource, the
 * screen is shown as a SubscriptionSheetFragment dialog; on other devices it is started as an
 * activity from the application's intent factory. A single instance is created lazily and holds no
 * state.
 */
package com.ralvavan.storekit.view.detailview.subscription.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.subscription.SubscriptionSheetFragment;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDialogLauncher {

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static SubscriptionDialogLauncher instance;

    private SubscriptionDialogLauncher() {
    }

    public static SubscriptionDialogLauncher getInstance(){
        if(instance==null){
            instance = new SubscriptionDialogLauncher();
        }
        return instance;
    }

    public void showSubscriptionList(Context context, List<String> subscriptionSkuList, String fromView){
        launch(context, createListArgs(subscriptionSkuList,fromView));
    }

    public void showSubscriptionTitle(Context context, String titleID, String fromView){
        launch(context, createTitleArgs(titleID,fromView));
    }

    private void launch(Context context, Bundle args){
        // On tablets the context is cast to AppCompatActivity, so any other context throws
        // ClassCastException.
        if(context.getResources().getBoolean(R.bool.app_is_tablet)){
            // The tag lookup stops a second sheet from opening while one is already attached.
            // executePendingTransactions then adds it at once, so the next lookup finds it.
            if (((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag("bottomsheet_subscription") == null) {
                Fragment fragment = new SubscriptionSheetFragment();
                fragment.setArguments(args);
                ((AppCompatDialogFragment) fragment).show(((AppCompatActivity)context).getSupportFragmentManager(), "bottomsheet_subscription");
                ((AppCompatActivity)context).getSupportFragmentManager().executePendingTransactions();
            }
        }
        else{
            // On phones the arguments travel as intent extras instead of fragment arguments.
            Intent intent = StoreKitApplication.getInstance().getIntentFactory().subscriptionIntent(context);
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    private Bundle createListArgs(List<String> subscriptionSkuList, String fromView){
        Bundle args = new Bundle();
        // The cast needs an ArrayList; any other List type throws ClassCastException.
        args.putStringArrayList("subscription_sku_list_key", (ArrayList<String>) subscriptionSkuList);
        args.putString("subscription_from_view_key", fromView);
        return args;
    }

    private Bundle createTitleArgs(String titleID, String fromView){
        Bundle args = new Bundle();
        // Title arguments carry no SKU list, and list arguments carry no title ID.
        args.putString("subscription_title_ID_key", titleID);
        args.putString("subscription_from_view_key", fromView);
        return args;
    }
}
