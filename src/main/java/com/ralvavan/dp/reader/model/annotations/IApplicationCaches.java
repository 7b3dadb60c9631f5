package com.ralvavan.dp.reader.model.annotations;

/**
 * One row of the application caches table: when the annotations of a user in an application were
 * last synchronized.
 */
public interface IApplicationCaches {

    String getUserId();

    void setUserId(String userId);

    String getAppId();

    void setAppId(String appId);

    Long getSynchronizationDate();

    void setSynchronizationDate(Long synchronizationDate);
}
