/*
 * Persists a product row in the Product table with its label, kind, price object, subscription
 * fields and the title ids it covers; the title ids are serialized to a byte array. Instances are
 * built from a remote ProductInfo through fromRemoteProduct, which delegates to copyFromRemote,
 * and a missing remote id is replaced by a generated "auto" id. Products sort by label and then
 * id, and equality and hashing use only the id.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked suppression covers the cast of deserialized bytes to List<String> in getTitleIds.
 */
@SuppressWarnings({"unchecked"})
@DatabaseTable(tableName = "Product")
public final class Product2 implements Serializable, Comparable {

    public Product2() {
        //empty
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts without a check, so a non-Product2 argument throws ClassCastException.
        return compareLabelAndId((Product2) o);
    }

    // Non-null primary key; copyFromRemote always supplies a non-empty value by falling back to
    // nextAutoId.
    @DatabaseField(columnName = "id", id = true, canBeNull = false)
    private String id;
    @DatabaseField(columnName = "type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTypeOfIssue(String typeOfIssue) {
        this.typeOfIssue = typeOfIssue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ProductPrice getSku() {
        return _sku;
    }

    public void setSku(ProductPrice sku) {
        this._sku = sku;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInternalPriceObject(String internalPriceObject) {
        this._internalPriceObject = internalPriceObject;
    }

    public String getSubscriptionInterval() {
        return subscriptionInterval;
    }

    public void setSubscriptionInterval(String subscriptionInterval) {
        this.subscriptionInterval = subscriptionInterval;
    }

    public void setTypeOfIssueFiltered(List<String> filter) {
        // Collapses the list into one string column through StringUtils; only the joined form is
        // kept.
        typeOfIssueFiltered = StringUtils.arrayToCommaSeparatedString(filter);
    }

    public void setKind(ConnectionConfig.ProductKind kind) {
        // Stores the enum's integer value; a null kind throws NullPointerException.
        this.kind = kind.getValue();
    }

    public void setSubscriptionFamily(Product2 subsciptionFamily) {
        this.subscriptionFamily = subsciptionFamily;
    }

    public Product2 getSubscriptionFamily() {
        return this.subscriptionFamily;
    }


    @DatabaseField(columnName = "kind")
    private int kind;

    @DatabaseField(columnName = "label")
    private String label;

    @DatabaseField(columnName = "titleIDs", dataType = DataType.BYTE_ARRAY)
    private byte[] _titleIDsBin;

    public List<String> getTitleIds() {
        // Decodes the bytes once and caches the result, substituting an empty list for null, so
        // this never returns null.
        if (titleIds == null) {
            titleIds = (List<String>) ObjectSerializer.deserialize(_titleIDsBin);
            if (titleIds == null) {
                titleIds = new ArrayList<String>();
            }
        }
        return titleIds;
    }

    public void setTitleIds(List<String> titleIds) {
        this.titleIds = titleIds;
        // An empty or null list leaves earlier bytes in place. If copyFromRemote runs again on a
        // stored product whose remote titles are empty, getTitleIds returns the empty list in
        // memory while the column keeps the old ids.
        if (titleIds != null && !titleIds.isEmpty()) {
            _titleIDsBin = ObjectSerializer.serialize(titleIds);
        }
    }

    // serialized
    private List<String> titleIds;

    // Self-reference to another row of the same table. The subscriptions collection below is its
    // inverse: it lists products whose subscribe_family points here, and because it is not eager
    // it loads lazily.
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true, index = true, columnName = "subscribe_family")
    private Product2 subscriptionFamily;

    @ForeignCollectionField(columnName = "subscriptions")
    private ForeignCollection<Product2> subscriptions;

    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true)
    protected ProductPrice _sku;

    @DatabaseField(canBeNull = true, columnName = "isSubscribed")
    private boolean _subscribed;

    @DatabaseField(canBeNull = true, columnName = "isGlobalLicence")
    private boolean _isGlobalLicence;

    @DatabaseField(canBeNull = true, columnName = "subscriptionInterval")
    private String subscriptionInterval;

    @DatabaseField(columnName = "typeOfIssue")
    private String typeOfIssue;
    @DatabaseField(columnName = "typeOfIssueFiltered")
    private String typeOfIssueFiltered;

    @DatabaseField(columnName = "internalPriceObject")
    private String _internalPriceObject;

    public boolean isGlobalLicence() {
        return _isGlobalLicence;
    }

    public void setGlobalLicence(boolean isGlobalLicence) {
        _isGlobalLicence = isGlobalLicence;
    }

    public static Product2 fromRemoteProduct(ProductInfo productInfo) {
        Product2 product = new Product2();
        product.copyFromRemote(productInfo);
        return product;
    }

    public void copyFromRemote(ProductInfo productInfo) {
        this.setId(productInfo.getId());
        // The literal string "null" is treated like an empty id. For example, a remote id of
        // "null" or "" becomes "auto1" for the first such product in the process.
        if (TextUtils.isEmpty(this.getId()) || this.getId().equals("null")) {
            this.setId(nextAutoId());
        }
        this.setLabel(productInfo.getLabel());
        // A new ProductPrice replaces any existing one on every copy.
        ProductPrice price = new ProductPrice.ProductPriceBuilder(productInfo.getObject()).build();
        this.setSku(price);
        this.setSubscriptionInterval(productInfo.getInterval());
        this.setType(productInfo.getType());
        this.setTypeOfIssue(productInfo.getTypeOfIssue());
        this.setTypeOfIssueFiltered(productInfo.getTypeOfIssueFiltered());
        this.setKind(productInfo.getKind());
        this.setInternalPriceObject(productInfo.getInternalPriceObject());
        this.setTitleIds(productInfo.getTitles());
        this.setGlobalLicence(productInfo.isGlobalLicence());
    }

    // Shared by all instances and starting at zero each time the class is loaded, so generated ids
    // run auto1, auto2 and so on within one process.
    private static int autoIdCounter = 0;

    public static String nextAutoId() {
        autoIdCounter++;
        return "auto" + autoIdCounter;
    }

    public void setSubscribed(boolean isSubscribed) {
        _subscribed = isSubscribed;
    }

    public boolean isSubscribed() {
        return _subscribed;
    }

    public int compareLabelAndId(@NonNull Product2 another) {
        // Orders by label, then by id when labels are equal. For example, ("Gold","b") sorts after
        // ("Gold","a") and before ("Silver","a"). Both labels must be non-null, and on a tie both
        // ids must be too.
        int value = this.label.compareTo(another.getLabel());
        if (value == 0) {
            value = this.id.compareTo(another.getId());
            return value;
        }
        return value;
    }

    @Override
    public int hashCode() {
        // Uses only the id, matching equals; the id must be non-null here.
        return this.id.hashCode();
    }

    // Two null ids count as equal, and a null id never equals a non-null one. Anything other than a
    // Product2 is not equal.
    @Override
    public boolean equals(Object anotherObject) {
        boolean returnValue = false;
        if (anotherObject instanceof Product2) {
            String another = ((Product2) anotherObject).getId();
            if (this.id == null && another == null) {
                returnValue = true;
            } else if (this.id != null && another != null) {
                returnValue = this.id.contentEquals(another);
            }
        }
        return returnValue;
    }

    @Override
    public String toString() {
        return "[Product id=" + id + " label=" + label + " kind=" + kind + " sku=" + _sku + " isSubscribed=" + _subscribed + " sub=" + CollectionsUtils.collectionToList(subscriptions) + "]";
    }
}
