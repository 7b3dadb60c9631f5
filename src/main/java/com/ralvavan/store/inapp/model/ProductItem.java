/*
 * Holds a store's description of one product, keyed by its SKU. The Amazon observer builds it with
 * the one-argument constructor and then the setters; bundleId can be set only through the full
 * constructor. toString summarises which optional fields are present rather than showing their
 * values.
 */
package com.ralvavan.store.inapp.model;

public class ProductItem {
    private String sku;
    private String title;
    private String description;
    private String price;
    private String iconUrl;

    private String bundleId;

    public ProductItem(String sku, String title, String description, String price, String iconUrl, String bundleId) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.iconUrl = iconUrl;
        this.bundleId = bundleId;
    }

    /**
     * Only the SKU is set; the other fields stay null until their setters run.
     */
    public ProductItem(String sku) {
        this.sku = sku;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String strPrice) {
        this.price = strPrice;
    }

    public String getSku() {
        return this.sku;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        // Names of the non-null fields are joined with "-" in a fixed order. For example, SKU
        // "gold" with a title and price but no bundle id gives "[ItemData gold
        // (titleOK-priceOK)]".
        boolean paramExists = false;
        StringBuilder paramsOK = new StringBuilder();

        if (this.title != null) {
            paramsOK.append("titleOK");
            paramExists = true;
        }
        if (this.description != null) {
            if (paramExists) {
                paramsOK.append("-");
            }
            paramsOK.append("descriptionOK");
            paramExists = true;
        }
        if (this.price != null) {
            if (paramExists) {
                paramsOK.append("-");
            }
            paramsOK.append("priceOK");
            paramExists = true;
        }
        if (this.iconUrl != null) {
            if (paramExists) {
                paramsOK.append("-");
            }
            paramsOK.append("iconUrlOK");
            paramExists = true;
        }

        StringBuilder sb = new StringBuilder();

        if (bundleId != null) {
            sb.append("(" + bundleId + ") ");
        }
        sb.append(this.sku);

        // With no optional field set, the summary reads "none", as in "[ItemData gold (none)]". A
        // bundle id, when present, appears in parentheses before the SKU.
        return "[ItemData " + sb.toString() + " (" + (paramsOK.toString().contentEquals("") ? "none" : paramsOK.toString()) + ")]";
    }
}
