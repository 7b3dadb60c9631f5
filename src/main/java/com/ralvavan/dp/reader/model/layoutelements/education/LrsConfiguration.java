package com.ralvavan.dp.reader.model.layoutelements.education;

import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;

/**
 * The LRS connection as the media elements read it to send their TinCan statements: endpoint,
 * user name and password of the basic authentication, account and actor.
 */
public class LrsConfiguration extends LrsConfig {
    private static final long serialVersionUID = 1L;

    /**
     * The same connection as the given one (none when null).
     */
    public LrsConfiguration(LrsConfig config) {
        if (config != null) {
            lrsEndpoint = config.getLrsEndpoint();
            authKey = config.getAuthKey();
            authSecret = config.getAuthSecret();
            accountHomePage = config.getAccountHomePage();
            accountName = config.getAccountName();
            actorName = config.getActorName();
            actorMbox = config.getActorMbox();
        }
    }

    public String getEndpoint() {
        return lrsEndpoint;
    }

    public String getUsername() {
        return authKey;
    }

    public String getPassword() {
        return authSecret;
    }

    public String getAccountHomepage() {
        return accountHomePage;
    }
}
