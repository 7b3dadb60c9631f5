/*
 * Holds one catalog product's sku, price, title and description, and turns it into a Gson
 * JsonObject entry with an item type and an icon URL; the sku is not among the written properties.
 */
package com.ralvavan.store.inapp.amazon;

import com.ralvavan.store.inapp.InAppBillingManager;
import com.google.gson.JsonObject;

public class AmazonProduct {

    private String sku;
    private float price;
    private String title;
    private String description;

    /**
     * Chosen once when each instance is built: "CONSUMABLE" if InAppBillingManager.enabled is true
     * at that moment, "ENTITLED" otherwise, so later changes to the flag leave existing products
     * unchanged.
     */
    private String itemType = (InAppBillingManager.enabled) ? "CONSUMABLE" : "ENTITLED";
    private String smallIconUrl = "http://www.fake.url/";

    public AmazonProduct(String sku, float price, String title, String description) {
        super();
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("itemType", itemType);
        json.addProperty("price", price);
        json.addProperty("title", title);
        json.addProperty("description", description);
        json.addProperty("smallIconUrl", smallIconUrl);
        return json;
    }

}
