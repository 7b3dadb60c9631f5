/*
 * Maps type code 3 to ATXitiStatOperation, building it either from a payload with StatsEvent
 * settings or from a stored settings map; both paths pass their arguments unchanged to the
 * matching constructor.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventFactory;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatsEventFactory
{

    @Override
    public int getType()
    {
        // Distinct from the codes returned by the other factories in this package: 1, 2, 4, 5, 6
        // and 7.
        return 3;
    }

    @Override
    protected StatsTask buildTask(Context context, int statsOperationTypeForSettings, StatsPayload payload,
            StatsEvent settings)
    {
        return new ATXitiStatOperation(context, payload, statsOperationTypeForSettings, settings);
    }

    @Override
    protected StatsTask buildTaskFromMap(Context context, int statsOperationTypeForSettings,
            HashMap<String, Object> settings)
    {
        return new ATXitiStatOperation(context, statsOperationTypeForSettings, settings);
    }
}
