/*
 * Carries the portal values that PortalSettings logs as the certificate's: name, client id, core,
 * media and Kyashu URLs, locale, bundle id, catalog name and key, and a list of PortalConfig
 * objects. Every string starts empty and is set as encoded text. decodeFields replaces each of the
 * nine fields with its decoded form, then cascades into every config, and from there into their
 * entries and items. PortalSettings compares the name with plain text and parses the URLs, so
 * decoding has to happen before a PortalSettings is built from this object.
 */
package com.ralvavan.dp.connection.model.portal;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateLoader;

import java.util.ArrayList;
import java.util.List;

public class PortalData {
    private String portalName = "";
    private String clientId = "";
    private String coreUrl = "";
    private String mediaUrl = "";
    private String kyashuUrl = "";
    private String locale = "";
    private String bundleId = "";
    private String catalogName = "";
    private String catalogKey = "";

    /**
     * PortalSettings keeps this same list object, so configs added afterwards also appear there.
     */
    private List<PortalConfig> configs;

    public PortalData() {
        configs = new ArrayList<>();
    }

    public String getPortalName() {
        return portalName;
    }

    public void setPortalName(String portalName) {
        this.portalName = portalName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCoreUrl() {
        return coreUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setKyashuUrl(String kyashuUrl) {
        this.kyashuUrl = kyashuUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getKyashuUrl() {
        return kyashuUrl;
    }

    public void setCoreUrl(String coreUrl) {
        this.coreUrl = coreUrl;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogKey() {
        return catalogKey;
    }


    public void setCatalogKey(String catalogKey) {
        this.catalogKey = catalogKey;
    }


    /**
     * Returns the live list, not a copy, so callers can change its contents.
     */
    public List<PortalConfig> getConfigs() {
        return configs;
    }


    public void addConfig(PortalConfig config) {
        this.configs.add(config);
    }

    // Decoding
    public void decodeFields() {
        // Each field is decoded on its own, so the order of these steps has no effect on the
        // result.
        portalName = decode(portalName);
        bundleId = decode(bundleId);
        coreUrl = decode(coreUrl);
        mediaUrl = decode(mediaUrl);
        kyashuUrl = decode(kyashuUrl);
        clientId = decode(clientId);
        locale = decode(locale);
        catalogKey = decode(catalogKey);
        catalogName = decode(catalogName);

        // Configs are decoded after the top-level fields, and each one then decodes its own
        // entries and items.
        for (PortalConfig pc : configs) {
            pc.decodeFields();
        }
    }

    private static String decode(String base) {
        return CertificateLoader.decryptToString(Base64.decode(base, Base64.NO_WRAP));
    }
}
