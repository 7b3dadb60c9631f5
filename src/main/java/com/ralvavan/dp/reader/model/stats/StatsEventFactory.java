/*
 * Keeps one static registry from stats type number to factory and turns stats requests into tasks
 * through it. registerType stores a factory, replacing any earlier one for the same type.
 * createTask and createTaskFromMap look up the type and delegate to buildTask or buildTaskFromMap.
 * They return null when no factory is registered, so factories must be registered before tasks are
 * requested.
 */
package com.ralvavan.dp.reader.model.stats;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;

public abstract class StatsEventFactory implements Serializable {

	protected static SparseArray<StatsEventFactory> registry;

	/**
	 * Lazily creates the registry so that each static entry point works on its first call.
	 */
	static void initRegistry()
	{
		if (registry == null)
		{
			registry = new SparseArray<StatsEventFactory>();
		}
	}
	
	public static StatsTask createTask(Context context, int statsType, StatsPayload payload, StatsEvent event)
	{
		initRegistry();
		
		StatsTask task = null;
		if (registry.indexOfKey(statsType) >= 0)
		{
			StatsEventFactory factory = registry.get(statsType);
			task = factory.buildTask(context, statsType, payload, event);
		}
		return task;
	}
	
	public static StatsTask createTaskFromMap(Context context, HashMap<String, Object> params)
	{
		initRegistry();
		
		StatsTask task = null;
		// The map must hold an Integer under "statsType", which is the key that
		// StatsTask.buildStatsMap writes.
		int statsType = ((Integer)params.get("statsType")).intValue();
		if (registry.indexOfKey(statsType) >= 0)
		{
			StatsEventFactory factory = registry.get(statsType);
			task = factory.buildTaskFromMap(context, statsType, params);
		}
		return task;
	}
	
	public abstract int getType();
	
	protected abstract StatsTask buildTaskFromMap(Context context, int statsType, HashMap<String, Object> params);

	protected abstract StatsTask buildTask(Context context, int statsType, StatsPayload payload, StatsEvent event);
	
	public static void registerType(int type, final StatsEventFactory factory)
	{
		initRegistry();

		registry.put(type, factory);
	}

}
