/*
 * Decides for each field key whether the client level reaches the level mapped to that key;
 * unmapped keys are always allowed.
 */
package com.ralvavan.dp.kioskwidgets.access;

import com.ralvavan.dp.kioskwidgets.access.AccessControl.ClientLevel;

import java.util.Map;

public class LevelFilter {

    private ClientLevel clientLevel;
    private Map<String, ClientLevel> levelsByKey;

    public boolean isAllowed(String key) {
        return !levelsByKey.containsKey(key) || AccessControl.isAtLeast(clientLevel, levelsByKey.get(key));
    }
}
