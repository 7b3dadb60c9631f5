/*
 * A name and value pair kept as encoded text until decodeFields replaces both, using the same
 * Base64-then-CertificateLoader step as PortalConfig, which calls it for each item.
 */
package com.ralvavan.dp.connection.model.portal;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateLoader;

public class PortalItem {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Decoding
    public void decodeFields() {
        name = decode(name);
        value = decode(value);
    }

    private static String decode(String base) {
        return CertificateLoader.decryptToString(Base64.decode(base, Base64.NO_WRAP));
    }
}
