/*
 * Maps a media element to its own table, extending the banner with a cache flag and a
 * user-interaction flag. isFullscreen returns the cache flag and isMuted the user-interaction
 * flag, and both flags join the banner fields in equality and hashing.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ExtendedMediaInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class media element
 */
@DatabaseTable(tableName = "StoreElementMedia")
public class MediaElement extends BannerElement implements ExtendedMediaInterface {

    @DatabaseField(columnName = "cacheEnable")
    private boolean _cacheEnable;
    /**
     * Protected, unlike the cache flag, so subclasses can read it directly.
     */
    @DatabaseField(columnName = "userInteractionEnable")
    protected boolean _userInteractionEnable;

    @Override
    public boolean isFullscreen() {
        return _cacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this._cacheEnable = cacheEnable;
    }

    @Override
    public boolean isMuted() {
        return _userInteractionEnable;
    }

    public void setUserInteractionEnable(boolean userInteractionEnable) {
        this._userInteractionEnable = userInteractionEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MediaElement that = (MediaElement) o;

        if (_userInteractionEnable != that._userInteractionEnable) return false;
        return _cacheEnable == that._cacheEnable;

    }

    @Override
    public int hashCode() {
        // Builds on the banner hash, which already covers the parallax fields and items, then adds
        // both flags.
        int result = super.hashCode();
        result = 31 * result + (_userInteractionEnable ? 1 : 0);
        result = 31 * result + (_cacheEnable ? 1 : 0);
        return result;
    }
}
