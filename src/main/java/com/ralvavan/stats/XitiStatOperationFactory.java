/*
 * Maps type code 2 to XitiStatOperation; tasks rebuilt from a stored map reuse the saved "xitiUrl"
 * instead of calling XitiTagger again.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventFactory;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatsEventFactory
{

    @Override
    public int getType()
    {
        // Distinct from the codes returned by the other factories in this package.
        return 2;
    }

    @Override
    protected StatsTask buildTask(Context context, int statsOperationTypeForSettings, StatsPayload payload,
            StatsEvent settings)
    {
        return new XitiStatOperation(context, payload, statsOperationTypeForSettings, settings);
    }

    @Override
    protected StatsTask buildTaskFromMap(Context context, int statsOperationTypeForSettings,
            HashMap<String, Object> settings)
    {
        return new XitiStatOperation(context, statsOperationTypeForSettings, settings);
    }
}
