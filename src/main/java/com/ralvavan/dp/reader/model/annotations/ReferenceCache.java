/*
 * Plain holder of the IReferenceCaches fields. saveAnnotation in the annotation manager fills it
 * with the package name, the user id, the issue id as ref id and the annotation's modification
 * date, then saves it.
 */
package com.ralvavan.dp.reader.model.annotations;

public class ReferenceCache implements IReferenceCaches {
    private String userId;
    private String appId;
    private String refId;
    /**
     * Boxed, so it stays null until set.
     */
    private Long modificationDate;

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
    public String getRefId() {
        return refId;
    }

    @Override
    public void setRefId(String refId) {
        this.refId = refId;
    }

    @Override
    public Long getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }
}
