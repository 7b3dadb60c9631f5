/*
 * Keeps one process-wide registry that builds INavigationManager objects by reflection from a
 * class name and caches them under that name, so later lookups with the same name return the same
 * object. clearAll empties the cache but keeps the registry.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.util.Log;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.HashMap;
import java.util.Map;

public class NavigationManagerFactory {

	private static NavigationManagerFactory instance = null;
	private Map<String, INavigationManager> managers = null;

	public static NavigationManagerFactory getInstance() {
		if (instance == null)
			instance = new NavigationManagerFactory();
		return instance;
	}
	
	private NavigationManagerFactory() {
		managers = new HashMap<String, INavigationManager>();
	}
		
	/**
	 * Returns null for a null name, or when the class cannot be loaded or created, or is not an
	 * INavigationManager. These failures are only logged, and nothing is cached for that name, so
	 * the next call tries again.
	 */
	public INavigationManager getManager(final String classPath) {
		if( classPath == null)
			return null;
		INavigationManager manager = managers.get(classPath); 
		if (manager == null ) {
			try {
				Class<?> clazz = Class.forName(classPath);
				if (clazz.newInstance() instanceof INavigationManager) {
					manager = (INavigationManager) clazz.newInstance();
					managers.put(classPath, manager);
				}
				else Log.e("NavigationManagerFactory","Invalid className : not an INavigationManager");
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("NavigationManagerFactory",e.toString());
			}
		}
		return manager;
	}
	
	private void clearManagers () {
		managers.clear();
	}
	
	public static void clearAll() {
		if (instance != null)
			instance.clearManagers();
	}
}
