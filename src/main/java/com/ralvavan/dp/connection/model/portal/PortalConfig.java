/*
 * Holds one portal configuration: a title, description, icon and ordered lists of entries and
 * items, all filled as encoded text. decodeFields turns every string into readable text in place.
 * It decodes its own three fields first, then each entry and item in list order, so it should run
 * once, after all parts are added.
 */
package com.ralvavan.dp.connection.model.portal;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateLoader;

import java.util.ArrayList;
import java.util.List;

public class PortalConfig {
    private String title = "";
    private String description = "";
    private String icon = "";

    private List<PortalEntry> entries;
    private List<PortalItem> items;

    public PortalConfig() {
        entries = new ArrayList<>();
        items = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void addEntry(PortalEntry entry) {
        this.entries.add(entry);
    }

    public List<PortalEntry> getEntries() {
        return entries;
    }

    public void addItem(PortalItem item) {
        this.items.add(item);
    }

    public List<PortalItem> getItems() {
        return items;
    }

    // Decoding
    public void decodeFields() {
        // Each field is overwritten, so a second call would decode already decoded text again.
        title = decode(title);
        icon = decode(icon);
        description = decode(description);

        for (PortalEntry pe : entries) {
            pe.decodeFields();
        }

        for (PortalItem pi : items) {
            pi.decodeFields();
        }
    }

    private static String decode(String base) {
        // NO_WRAP expects Base64 without line breaks, and Base64.decode throws
        // IllegalArgumentException on text that is not valid Base64. The bytes go to
        // CertificateLoader.decryptToString, and its result becomes the field's new value.
        return CertificateLoader.decryptToString(Base64.decode(base, Base64.NO_WRAP));
    }
}
