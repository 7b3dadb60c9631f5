/*
 * Abstract navigation tab identified by a key; subclasses say whether it is enabled or default and
 * build its fragment.
 */
package com.ralvavan.afdptemplatemodule.navigation;

import android.support.v4.app.Fragment;

public abstract class Tab {

    protected String key;

    public Tab(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }


    public abstract Fragment createFragment(String title);
    public abstract boolean isEnabled();
    public abstract boolean isDefault();
}
