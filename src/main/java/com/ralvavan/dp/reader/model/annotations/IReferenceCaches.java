package com.ralvavan.dp.reader.model.annotations;

/**
 * One row of the reference caches table: the last modification date of the annotations of a
 * reference (an issue) for a user in an application.
 */
public interface IReferenceCaches {

    String getUserId();

    void setUserId(String userId);

    String getAppId();

    void setAppId(String appId);

    String getRefId();

    void setRefId(String refId);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);
}
