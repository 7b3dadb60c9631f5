/*
 * Reports a stats event to Google Analytics through a Tracker. trackStat lazily creates the
 * tracker from NamedStatsEvent settings and tags hits with a user id taken from the payload
 * referrer. It then sends screen views for page types, transaction, item and event hits for a
 * completed purchase, and plain events for the other kiosk types and templated events. The tracker
 * belongs to each instance but the settings are static, so the last instance to create its tracker
 * supplies the label read by the templated branch of every instance.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.NamedStatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.utils.StringUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleAnalyticsStatOperation extends StatsTask
{

    /**
     * Created on this instance's first trackStat and reused afterwards; each new instance makes
     * its own.
     */
    private Tracker tracker;
    /**
     * Shared across instances and overwritten whenever any instance creates its tracker.
     */
    private static NamedStatsEvent settings = null;

    public GoogleAnalyticsStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings,
            StatsEvent settings)
    {
        super(context, payload, statsOperationTypeForSettings, settings);
    }

    @Override
    protected Boolean process(String data)
    {
        return trackStat(data);
    }

    private void initTracker(Context context, StatsEvent settings)
    {
        // Only the null tracker check guards this, so different settings given later to the same
        // instance are ignored.
        if (tracker == null)
        {
            GoogleAnalyticsStatOperation.settings = (NamedStatsEvent)settings;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // The tracking id comes from the settings' source id.
            tracker = analytics.newTracker(GoogleAnalyticsStatOperation.settings.getSourceId());
            // Advertising id collection is enabled only when Play services report SUCCESS; any
            // other result leaves it untouched.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            {
                tracker.enableAdvertisingIdCollection(true);
            }
        }
    }

    protected Boolean trackStat(String urlToSend)
    {
        initTracker(context, event);
        String referrer = payload.getReferrer();
        // An empty or null referrer becomes "anonymous"; this value feeds "&uid" and the label of
        // most events.
        final String userId = TextUtils.isEmpty(referrer) ? "anonymous" : referrer;

        String appId = payload.getIssueId();
        if (!TextUtils.isEmpty(appId))
        {
            appId = payload.getIssueId();
        }

        // Set on the tracker itself rather than on a single hit, so it also applies to every later
        // hit from this tracker.
        tracker.set("&uid", userId);

        HitBuilders.ScreenViewBuilder builder = null;
        HitBuilders.EventBuilder eventBuilder = null;

        if (payload.getType() == StatsEventType.READ || payload.getType() == StatsEventType.SUBLAYOUT)
        {
            String page = payload.applyTemplate(event.getName());
            // A null page leaves whatever screen name the tracker last had, and the screen view is
            // still sent.
            if (page != null)
            {
                tracker.setScreenName(page);
            }
            builder = new HitBuilders.ScreenViewBuilder();
            tracker.send(builder.build());
        }
        else if (payload.getType() == StatsEventType.CONTENT_VIEW)
        {
            String page = payload.getPageKey();
            tracker.setScreenName(page);
            builder = new HitBuilders.ScreenViewBuilder();
            tracker.send(builder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKBUYCANCELED)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory("Order").setAction(payload.getType().toString())
                    .setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKBUYCOMPLETED)
        {
            // Missing values become non-null strings through getStringNotNull; the language field
            // supplies the SKU and the subtype the product name.
            String transactionId = StringUtils.getStringNotNull(payload.getContentId());
            String affiliation = StringUtils.getStringNotNull(payload.getPartner());
            String skuIssue = StringUtils.getStringNotNull(payload.getLanguage());
            String product = StringUtils.getStringNotNull(payload.getSubtype());
            double price = 0;
            try
            {
                // The category field carries the price; text that does not parse, such as "abc",
                // and null both end in the catch and leave price at 0.
                price = Double.valueOf(payload.getCategory());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Three hits share transactionId: the transaction with price as revenue, one item at
            // quantity 1 with the same price, then an "Order" event.
            HitBuilders.TransactionBuilder transBuilder = new HitBuilders.TransactionBuilder()
                    .setTransactionId(transactionId).setRevenue(price).setAffiliation(affiliation);
            tracker.send(transBuilder.build());

            HitBuilders.ItemBuilder itemBuilder = new HitBuilders.ItemBuilder().setTransactionId(transactionId)
                    .setSku(skuIssue).setPrice(price).setName(product).setQuantity(1);
            tracker.send(itemBuilder.build());

            eventBuilder = new HitBuilders.EventBuilder().setCategory("Order").setAction(payload.getType().toString())
                    .setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKDOWNLOADISSUE)
        {
            // The download, read and remove branches all use the item id as the category and the
            // user id as the label.
            eventBuilder = new HitBuilders.EventBuilder().setCategory(payload.getItemId())
                    .setAction(payload.getType().toString()).setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKREADISSUE)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory(payload.getItemId())
                    .setAction(payload.getType().toString()).setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKREMOVEISSUE)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory(payload.getItemId())
                    .setAction(payload.getType().toString()).setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKLAUNCHAPP)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory("Application")
                    .setAction(payload.getType().toString()).setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKUSERLOGOUT)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory("Account").setAction(payload.getType().toString())
                    .setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (payload.getType() == StatsEventType.KIOSKUSERLOGIN)
        {
            eventBuilder = new HitBuilders.EventBuilder().setCategory("Account").setAction(payload.getType().toString())
                    .setLabel(userId);
            tracker.send(eventBuilder.build());
        }
        else if (TextUtils.isEmpty(payload.getTemplate()) == false)
        {
            // Duration stays 0 unless the data map has a "dur" entry, which must be a Long; for
            // example, 1500L gives an event value of 1500.
            int duration = 0;
            if (payload.getData() != null && payload.getData().containsKey("dur"))
            {
                duration = ((Long)payload.getData().get("dur")).intValue();
            }
            // The category is the static settings label, or the payload item id when that label is
            // empty.
            String category = settings.getLabel();
            if (TextUtils.isEmpty(category))
            {
                category = payload.getItemId();
            }
            eventBuilder = new HitBuilders.EventBuilder().setCategory(category).setAction(payload.getType().toString())
                    .setLabel(payload.getTemplate()).setValue(duration);
            tracker.send(eventBuilder.build());
        }
        // A type that matches no branch sends no hit, though "&uid" has already been set.
        return true;
    }
}
