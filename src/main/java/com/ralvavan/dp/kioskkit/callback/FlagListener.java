package com.ralvavan.dp.kioskkit.callback;

/**
 * Like BooleanListener, but the flag states whether processing succeeded.
 */
public interface FlagListener {
    /**
     * Notifies caller of processing result
     * @param succeed true if processing is considered as successful
     */
    void onFlag(boolean succeed);
}
