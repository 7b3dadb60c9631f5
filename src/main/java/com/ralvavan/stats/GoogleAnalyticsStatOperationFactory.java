/*
 * Maps type code 4 to GoogleAnalyticsStatOperation, which it builds only from a payload paired
 * with its StatsEvent settings.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventFactory;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatsEventFactory
{

    @Override
    public int getType()
    {
        // Distinct from the codes returned by the other factories in this package.
        return 4;
    }

    @Override
    protected StatsTask buildTask(Context context, int statsOperationTypeForSettings, StatsPayload payload,
            StatsEvent settings)
    {
        return new GoogleAnalyticsStatOperation(context, payload, statsOperationTypeForSettings, settings);
    }

    /**
     * There is no map constructor for GoogleAnalyticsStatOperation, so a stored map yields an
     * RalvavanStatOperation.
     */
    @Override
    protected StatsTask buildTaskFromMap(Context context, int statsOperationTypeForSettings,
            HashMap<String, Object> settings)
    {
        // The map and type code are passed unchanged, so the rebuilt task reads them as params,
        // such as the "rawData" entry that RalvavanStatOperation reads in getUrl.
        return new RalvavanStatOperation(context, statsOperationTypeForSettings, settings);
    }
}
