/*
 * Holds one process-wide on/off flag, off at first, and tells one optional listener when it flips;
 * enable and disable return true only when they changed the state, so a repeated call in the same
 * direction neither notifies nor reports a change.
 */
package com.ralvavan.dp.kioskwidgets.cache;

public class CacheToggle {
    private static CacheToggle instance;
    private boolean enabled = false;
    private ToggleListener listener;

    public static CacheToggle getInstance() {
        if (instance == null) {
            instance = new CacheToggle();
        }
        return instance;
    }

    private CacheToggle() { }

    /**
     * The listener is told before the flag is stored, and only on an off-to-on flip.
     */
    public boolean enable() {
        boolean changed = false;
        if (!enabled) {
            if (listener != null) {
                listener.onStateChanged(true);
            }
            changed = true;
        }
        enabled = true;
        return changed;
    }

    /**
     * Same contract as enable: notify and return true only on an on-to-off flip.
     */
    public boolean disable() {
        boolean changed = false;
        if (enabled) {
            changed = true;
            if (listener != null) {
                listener.onStateChanged(false);
            }
        }
        enabled = false;
        return changed;
    }

    public interface ToggleListener {
        void onStateChanged(boolean enabled);
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }
}
