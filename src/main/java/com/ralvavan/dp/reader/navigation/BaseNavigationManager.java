/*
 * Keeps one flag, written by setLocked and returned unchanged by canNavigate, for navigation
 * managers to share.
 */
package com.ralvavan.dp.reader.navigation;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

public abstract class BaseNavigationManager
		implements INavigationManager
{

	// FIELDS
	private boolean enabled;

	@Override
	public void setLocked(boolean value)
	{
		enabled = value;
	}

	@Override
	public boolean canNavigate()
	{
		return enabled;
	}
}
