/*
 * Models a persisted video element that adds four boolean playback flags to the inherited media
 * fields, each flag stored in its own column. The flags are plain getters and setters exposed
 * through the video interface. Equality and hashing extend the parent's versions with all four
 * flags.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.VideoInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StoreElementVideo")
public class StoreElementVideo extends MediaElement implements VideoInterface {

    @DatabaseField(columnName = "isProviderPublic")
    private boolean _isProviderPublic;

    @DatabaseField(columnName = "autoPlay")
    private boolean _autoPlay;

    @DatabaseField(columnName = "loop")
    private boolean _loop;

    @DatabaseField(columnName = "resizable")
    private boolean _resizable;

    @Override
    public boolean isProviderPublic() {
        return _isProviderPublic;
    }

    @Override
    public boolean isResizable() {
        return _resizable;
    }

    public void setResizable(boolean _resizable) {
        this._resizable = _resizable;
    }

    @Override
    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
    }

    @Override
    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public void setProviderPublic(boolean isProviderPublic) {
        _isProviderPublic = isProviderPublic;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (o != null) {
            if (getClass() == o.getClass()) {
                if (super.equals(o)) {
                    StoreElementVideo that = (StoreElementVideo)o;

                    // Flags are compared one at a time after the parent check passes. The first
                    // mismatch yields false, and the resizable flag decides only when the first
                    // three flags match.
                    if (_isProviderPublic != that._isProviderPublic) {
                        result = false;
                    } else if (_autoPlay != that._autoPlay) {
                        result = false;
                    } else if (_loop != that._loop) {
                        result = false;
                    } else {
                        result = _resizable == that._resizable;
                    }
                }
            }
        }

        return result;

    }

    @Override
    public int hashCode() {
        // Each flag adds 1 or 0 after the running value is multiplied by 31, in the same order
        // that equals checks them. Videos that are equal therefore hash alike.
        int result = super.hashCode();
        result = 31 * result + (_isProviderPublic ? 1 : 0);
        result = 31 * result + (_autoPlay ? 1 : 0);
        result = 31 * result + (_loop ? 1 : 0);
        result = 31 * result + (_resizable ? 1 : 0);
        return result;
    }
}
