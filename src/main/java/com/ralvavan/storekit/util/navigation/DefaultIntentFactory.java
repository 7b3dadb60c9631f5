package com.ralvavan.storekit.util.navigation;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.activity.StoreKitSetupActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.view.detailview.subscription.NewSubscriptionActivity;

/**
 * Each method returns an explicit intent for one fixed activity class, with no extras or flags.
 * Callers add whatever the target activity needs before starting it.
 */
public class DefaultIntentFactory implements IntentFactory
{
    /**
     * @param context context you use.
     * @return Intent opening {@link StoreKitDetailActivity}.
     */
    @Override
    public Intent downloadIntent(Context context)
    {
        return new Intent(context, StoreKitDetailActivity.class);
    }

    /**
     * @param context context you use.
     * @return Intent opening {@link SeeAllActivity}.
     */
    @Override
    public Intent readIntent(Context context)
    {
        return new Intent(context, SeeAllActivity.class);
    }

    /**
     * @param context context you use.
     * @return Intent opening the subscription view.
     */
    @Override
    public Intent subscriptionIntent(Context context)
    {
        return new Intent(context, NewSubscriptionActivity.class);
    }

    /**
     * @param context context you use.
     * @return Intent opening {@link StoreKitSetupActivity}.
     */
    @Override
    public Intent issueIntent(Context context)
    {
        return new Intent(context, StoreKitSetupActivity.class);
    }
}
