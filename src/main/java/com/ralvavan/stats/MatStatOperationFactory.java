/*
 * Maps type code 6 to MatStatOperation; the payload path builds a working operation, while the map
 * path calls a constructor that throws UnsupportedOperationException.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatsEvent;
import com.ralvavan.dp.reader.model.stats.StatsEventFactory;
import com.ralvavan.dp.reader.model.stats.StatsPayload;
import com.ralvavan.dp.reader.model.stats.StatsTask;

import java.util.HashMap;

public class MatStatOperationFactory extends StatsEventFactory
{

    @Override
    public int getType()
    {
        return 6;
    }

    @Override
    protected StatsTask buildTask(Context context, int statsOperationTypeForSettings, StatsPayload payload,
            StatsEvent settings)
    {
        // Each call initialises the tracker and measures a session, because the constructor does
        // both.
        return new MatStatOperation(context, payload, statsOperationTypeForSettings, settings);
    }

    @Override
    protected StatsTask buildTaskFromMap(Context context, int statsOperationTypeForSettings,
            HashMap<String, Object> settings)
    {
        // Never returns normally: the constructor throws, so callers rebuilding stored tasks
        // receive the exception.
        return new MatStatOperation(context, statsOperationTypeForSettings, settings);
    }
}
