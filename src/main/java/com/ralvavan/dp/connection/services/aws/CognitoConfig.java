/*
 * Cognito settings parsed from a raw map. Four known keys go into String fields, and every entry,
 * known or not, is also copied into the inherited values map.
 */
package com.ralvavan.dp.connection.services.aws;

import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.Map;

public class CognitoConfig extends ServiceConfig {

    private String cognitoRoleAuth;
    private String cognitoRoleUnauth;
    private String awsAccountId;
    private String cognitoPoolId;

    public CognitoConfig() {}

    public CognitoConfig(final HashMap config) {
        super(config);
    }

    @Override
    void parse(final HashMap<String, Object> config) {
        // A null or empty map leaves the four fields null and values empty.
        if (config == null || config.isEmpty()) {
            return;
        }

        cognitoRoleAuth = CollectionsUtils.optStringFromMap(config, "cognitoRoleAuth", "");
        cognitoRoleUnauth = CollectionsUtils.optStringFromMap(config, "cognitoRoleUnauth", "");
        awsAccountId = CollectionsUtils.optStringFromMap(config, "AWSAccountID", "");
        cognitoPoolId = CollectionsUtils.optStringFromMap(config, "cognitoPoolID", "");

        // Copies every entry, including the four read above, so getValues exposes the whole map.
        for (Map.Entry<String, Object> elt : config.entrySet()) {
            putValue(elt.getKey(), elt.getValue());
        }
    }

    private void putValue(String key, Object value) {
        values.put(key, value);
    }

}
