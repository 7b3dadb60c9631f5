package com.ralvavan.dp.reader.model.layoutelements.lrs;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Connection to the learning record store (LRS) that quiz and media statements (TinCan) are sent
 * to: its endpoint, the key and secret of its basic authentication, and the actor (learner) the
 * statements are about. It travels in the reader's intent extras, so it is serializable.
 */
public class LrsConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String lrsEndpoint = "";
    protected String authKey = "";
    protected String authSecret = "";
    protected String accountHomePage = "";
    protected String accountName = "";
    protected String actorName = "";
    protected String actorMbox = "";

    public String getLrsEndpoint() {
        return lrsEndpoint;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getAccountHomePage() {
        return accountHomePage;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getActorName() {
        return actorName;
    }

    public String getActorMbox() {
        return actorMbox;
    }

    /**
     * The TinCan launch query for a content page: "?endpoint=...&auth=Basic ...&actor=...", each
     * value URL-encoded; the actor holds the name and the mailbox.
     */
    public String buildQueryUrl() {
        String credentials = authKey + ":" + authSecret;
        String auth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        String actor = "{\"name\":[\"" + actorName + "\"],\"mbox\":[\"mailto:" + actorMbox + "\"]}";
        return "?endpoint=" + encode(lrsEndpoint) + "&auth=" + encode(auth) + "&actor=" + encode(actor);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
