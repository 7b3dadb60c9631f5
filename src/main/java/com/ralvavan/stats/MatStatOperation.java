/*
 * Sends a stats event to MobileAppTracker as a MATEvent. The payload constructor initialises the
 * tracker from TaggedStatsEvent settings and measures a session, so each new instance does both.
 * trackStat then sets the user id, picks an action name and fills the event's date, attributes,
 * revenue and items from payload fields before measuring it. The map constructor throws, so this
 * operation cannot be rebuilt from stored settings.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventType;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;
import com.ralvavan.dp.reader.model.stats.TaggedStatsEvent;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatStatOperation extends StatsTask
{
    /**
     * Per instance, set once by the payload constructor; it is null if the map constructor is
     * used, though that constructor throws.
     */
    public MobileAppTracker tracker;
    public TaggedStatsEvent settings;

    public MatStatOperation(Context context, StatsPayload payload, int statsOperationTypeForSettings, StatsEvent settings)
    {
        super(context, payload, statsOperationTypeForSettings, settings);
        // The cast throws ClassCastException for settings that are not a TaggedStatsEvent; the
        // settings' category and detail are the two values passed to init.
        this.settings = (TaggedStatsEvent)settings;
        tracker = MobileAppTracker.init(context.getApplicationContext(), this.settings.getCategory(),
                this.settings.getDetail());
        tracker.measureSession();
    }

    public MatStatOperation(Context context, int statsOperationTypeForSettings, HashMap<String, Object> settings)
    {
        super(context, statsOperationTypeForSettings, settings);
        throw new UnsupportedOperationException("Not compatible, we need settings");
    }

    protected Boolean trackStat(String urlToSend)
    {
        // set userId if available
        String referrer = TextUtils.isEmpty(payload.getReferrer()) ? null : payload.getReferrer();
        // An empty referrer is turned into null before it is passed on.
        tracker.setUserId(referrer);
        // set template as action if none
        String template = TextUtils.isEmpty(payload.getPageKey()) ? null : payload.applyTemplate(event.getName());

        String action = template;
        if (action == null
                || (payload.getType() == StatsEventType.READ && payload.getType() == StatsEventType.SUBLAYOUT))
        {
            // When no template text was built, the type's toString becomes the action.
            action = payload.getType().toString();
        }
        // This local shadows the inherited event field from here to the end of the method.
        MATEvent event = new MATEvent(action);
        if (payload.getDate() != null)
        {
            event.withDate1(payload.getDate());
        }
        String language = payload.getLanguage();
        String itemId = payload.getItemId();

        // A language fills attribute 1; without one, the item id fills attribute 1 and the user id
        // attribute 2.
        if (!TextUtils.isEmpty(language))
        {
            event.withAttribute1(language);
        }
        else if (!TextUtils.isEmpty(itemId))
        {
            event.withAttribute2(payload.getUserId());
            event.withAttribute1(itemId);
        }

        String category = payload.getCategory();
        if (!TextUtils.isEmpty(category))
        {
            try
            {
                // The category holds the revenue as text and the section the currency code; a
                // parse failure such as "abc" is logged and sets neither.
                event.withRevenue(Double.parseDouble(category));
                String currencyCode = payload.getSection();
                event.withCurrencyCode(currencyCode);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        String subtype = payload.getSubtype();
        if (!TextUtils.isEmpty(subtype))
        {
            List<MATEventItem> items = new ArrayList<MATEventItem>();
            items.add(new MATEventItem(subtype));
            event.withEventItems(items);
            // The subtype fills attribute 2 only when the item-id branch above left it unset.
            if (event.getAttribute2() == null)
            {
                event.withAttribute2(subtype);
            }
        }

        tracker.measureEvent(event);
        return true;
    }

    @Override
    protected Boolean process(String data)
    {
        return trackStat(data);
    }
}
