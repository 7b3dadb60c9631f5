/*
 * Builds the working connection settings from a decoded PortalData. The constructor resolves the
 * portal type from the name first, then sets the URLs. It must go in that order because the
 * default media URL depends on the type and on the final core URL. The remaining values are copied
 * straight across. With ConnectionHelper.debugEnabled, every URL candidate and the chosen value
 * are logged.
 */
package com.ralvavan.dp.connection.model.portal;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.utils.StringUtils;

import java.net.URI;
import java.util.List;

public class PortalSettings {
    public enum PortalType {
        AFDPPortalTypeUnknown, AFDPPortalTypeAVE, AFDPPortalTypeQuark
    }

    private PortalType portalType;
    private String clientId;
    private String coreUrl;
    private String mediaUrl;
    private String kyashuUrl;
    private String locale;
    private String bundleId;
    private String catalogName;
    private String catalogKey;

    private List<PortalConfig> configs;

    public String getCoreUrl() {
        return coreUrl;
    }

    public String getKyashuUrl() {
        return kyashuUrl;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getCatalogKey() {
        return catalogKey;
    }

    public List<PortalConfig> getConfigs() {
        return configs;
    }

    public PortalSettings(@NonNull PortalData portalData) {
        // Must run before initUrls, which reads portalType to choose the media default. Reversed,
        // portalType would still be null there, and a Quark portal would get a non-Quark media
        // URL.
        portalType = resolvePortalType(portalData);
        initUrls(portalData);
        clientId = portalData.getClientId();
        catalogName = portalData.getCatalogName();
        catalogKey = portalData.getCatalogKey();
        configs = portalData.getConfigs();
    }

    // Get PortalType from portalName
    private static PortalType resolvePortalType(@NonNull PortalData portalData) {
        PortalType type;
        // contentEquals is exact and case-sensitive, so only "Quark App Studio" selects Quark. An
        // empty name, "avepublishing.com", or text such as "quark app studio" all give AVE.
        if (TextUtils.isEmpty(portalData.getPortalName())) {
            type = PortalType.AFDPPortalTypeAVE;
        } else if (portalData.getPortalName().contentEquals("Quark App Studio")) {
            type = PortalType.AFDPPortalTypeQuark;
        } else if (portalData.getPortalName().contentEquals("avepublishing.com")) {
            type = PortalType.AFDPPortalTypeAVE;
        } else {
            type = PortalType.AFDPPortalTypeAVE;
        }

        return type;
    }

    // Initialize the URLs, locale and bundle id with values from the portalData if they exist else with default values
    private void initUrls(@NonNull PortalData portalData) {
        String defaultCoreUrl = "http://kiosk.portal.example/applicationController.php";
        // The leading argument is the server address setting, the slot that the logs below label as debug.
        coreUrl = StringUtils.firstNonNullOrEmpty(ConnectionConfig.serverUrl, portalData.getCoreUrl(), defaultCoreUrl);
        // Force HTTPS for the kiosk host
        if (coreUrl.startsWith("http://kiosk.portal.example")) {
            coreUrl = coreUrl.replace("http://kiosk.portal.example", "https://kiosk.portal.example");
        }

        // Runs after the HTTPS rewrite, so it sees the final core URL.
        String defaultMediaUrl = resolveMediaUrl(portalType, coreUrl);
        mediaUrl = StringUtils.firstNonNullOrEmpty("", portalData.getMediaUrl(), defaultMediaUrl);

        String defaultKyashuUrl = "http://download.vendor.example/wsapi/KyashuDownload.php?service=KS-Portal";
        // Unlike the core and media URLs, this call has no debug slot. A certificate's address
        // without a host (a path) is on the core URL's server.
        kyashuUrl = URI.create(coreUrl).resolve(StringUtils.firstNonNullOrEmpty(portalData.getKyashuUrl(), defaultKyashuUrl)).toString();

        // Verbose lines show each candidate and info lines show the value chosen; the logging
        // changes no state.
        if (ConnectionHelper.debugEnabled) {

            Log.v("Certificate", "CoreURL (debug)        : " + StringUtils.getOptString(ConnectionConfig.serverUrl, "null"));
            Log.v("Certificate", "CoreURL (certificate)  : " + StringUtils.getOptString(portalData.getCoreUrl(), "null"));
            Log.v("Certificate", "CoreURL (default)      : " + StringUtils.getOptString(defaultCoreUrl, "null"));
            Log.i("Certificate", "CoreURL set            : " + coreUrl);

            Log.v("Certificate", "MediaURL (debug)       : " + StringUtils.getOptString("", "null"));
            Log.v("Certificate", "MediaURL (certificate) : " + StringUtils.getOptString(portalData.getMediaUrl(), "null"));
            Log.v("Certificate", "MediaURL (default)     : " + StringUtils.getOptString(defaultMediaUrl, "null"));
            Log.i("Certificate", "MediaURL set           : " + mediaUrl);

            Log.v("Certificate", "KyashuURL (certificate): " + StringUtils.getOptString(portalData.getKyashuUrl(), "null"));
            Log.v("Certificate", "KyashuURL (default)    : " + StringUtils.getOptString(defaultKyashuUrl, "null"));
            Log.i("Certificate", "KyashuURL set          : " + kyashuUrl);

        }

        // Locale
        locale = portalData.getLocale();

        // BundleId
        bundleId = portalData.getBundleId();
    }

    // Returns the correct media URL regarding the coreUrl and the portal type
    private static String resolveMediaUrl(PortalType portalType, String coreUrl) {
        String mediaURL;

        // Quark portals get the partner host whatever the core URL. Otherwise, only the exact
        // preprod controller address maps to the preprod media host, and everything else,
        // including the rewritten default, maps to the main host.
        if (portalType == PortalType.AFDPPortalTypeQuark) {
            mediaURL = "http://partner.media.portal.example/";
        } else if (coreUrl.equals("http://preprod.kiosk.portal.example/applicationController.php")) {
            mediaURL = "http://preprod.media.portal.example/";
        } else {
            mediaURL = "http://media.portal.example/";
        }

        return mediaURL;
    }
}
