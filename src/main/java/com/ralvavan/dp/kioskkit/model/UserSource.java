/*
 * Records one source for a user email as an ORMLite row keyed by email, issue id and source id. It
 * holds the DRM and URL taken from that Source when the row is constructed.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "UserSource")
public class UserSource implements Serializable {

    @DatabaseField(columnName = "key", id = true, dataType = DataType.STRING)
    private String _key;

    @DatabaseField(columnName = "email", index=true, dataType = DataType.STRING)
    private String _email;

    @DatabaseField(columnName = "drm", dataType = DataType.STRING)
    private String _drm;

    @DatabaseField(columnName = "url", dataType = DataType.STRING)
    private String _url;

    @DatabaseField(foreign = true, index=true, foreignAutoRefresh = true)
    private Source _source;

    /**
     * Joins with "#", e.g. email "e", issue "42" and source "7" give "e#42#7".
     */
    public static String makeKey(String email, String issueId, String sourceId)
    {
        return email + "#" + issueId + "#" + sourceId;
    }

    public UserSource() {

    }

    /**
     * With an empty email or a null source only email and source are set, and key, DRM and URL
     * stay null. Otherwise source.getIssue() must be non-null, and DRM and URL are copied once,
     * from what Source.getDrm and getUrl return at this point.
     */
    public UserSource(@NonNull String email, @NonNull Source source)
    {
        this._email = email;
        this._source = source;
        if (!TextUtils.isEmpty(this._email) && this._source != null)
        {
            this._key = UserSource.makeKey(this._email, source.getIssue().getId(), source.getId());
            this._drm = source.getDrm();
            this._url = source.getUrl();
        }
    }

    public String getDrm()
    {
        return _drm;
    }

    public String getUrl()
    {
        return _url;
    }
}
