/*
 * Plain holder for one application cache record, keyed by app id and user id. The boxed
 * synchronization date stays null until it is set, so unboxing an unset date throws
 * NullPointerException.
 */
package com.ralvavan.dp.reader.model.annotations.database;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

public class ApplicationCachesEntity implements IApplicationCaches {

	private String userId;
	private String appId;
	private Long synchronizationDate;

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public String getAppId() {
		return appId;
	}

	@Override
	public Long getSynchronizationDate() {
		return synchronizationDate;
	}

	@Override
	public void setSynchronizationDate(Long synchronizationDate) {
		this.synchronizationDate = synchronizationDate;
	}
}
