/*
 * Persists one issue as an ORMLite row in the Issue table and carries it in memory as a
 * Serializable object. Issues normally come from fromRemoteIssue, which copies a remote
 * Publication field by field and builds a new ProductPrice from the remote sku. Each list-valued
 * property (cover, thumbnail, summary and preview ids) and the metadata map is held twice. One
 * copy is a byte array column written through ObjectSerializer when a non-empty value is set. The
 * other is an unpersisted field that the getters decode from those bytes on first read and then
 * keep. Availability is kept as the integer of a ConnectionConfig.IssueAvailability value, and
 * equals and hashCode rest only on the id.
 */
package com.ralvavan.dp.kioskkit.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.model.Publication;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields without a DatabaseField or ForeignCollectionField annotation (metadataMap, the four id
 * lists and sourceCache) are not stored in the table; they are caches rebuilt from the byte array
 * columns or set by callers.
 */
@DatabaseTable(tableName = "Issue")
public class Issue implements Serializable {

    /**
     * ORMLite needs a no-argument constructor to build rows it reads. It sets nothing, so booleans
     * start false, ints 0 and references null.
     */
    public Issue() {

    }

    /**
     * Primary key. equals and hashCode depend only on it, so it must be set before the issue is
     * compared or put in a hash-based collection.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    protected String _id;

    @DatabaseField(columnName = "manifest", dataType = DataType.STRING)
    protected String _manifest;

    @DatabaseField(columnName = "name", dataType = DataType.STRING)
    protected String _name;

    @DatabaseField(columnName = "titleName", dataType = DataType.STRING)
    protected String _titleName;

    @DatabaseField(columnName = "titleBundleId", dataType = DataType.STRING)
    protected String _titleBundleId;

    @DatabaseField(columnName = "numberState", dataType = DataType.STRING)
    protected String _number;

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    protected String _type;

    @DatabaseField(columnName = "description", dataType = DataType.STRING)
    protected String _description;

    @DatabaseField(columnName = "htmlDescription", dataType = DataType.STRING)
    protected String _htmlDescription;

    /**
     * Both dates use DATE_LONG, which ORMLite stores as a millisecond count, and both are indexed
     * so queries can filter or sort on them; the end date may be null.
     */
    @DatabaseField(columnName = "publicationDate", index = true, dataType = DataType.DATE_LONG)
    protected Date _publicationDate;

    @DatabaseField(columnName = "endPublicationDate", index = true, dataType = DataType.DATE_LONG)
    protected Date _endPublicationDate;

    @DatabaseField(columnName = "version", dataType = DataType.INTEGER)
    protected int _version;

    /**
     * Serialized form of metadataMap; setMetadataMap writes it and getMetadataMap decodes it on
     * first use.
     */
    @DatabaseField(columnName = "metadata", dataType = DataType.BYTE_ARRAY)
    protected byte[] _metadata;

    @DatabaseField(columnName = "test", dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(columnName = "acquired", dataType = DataType.BOOLEAN)
    protected boolean _acquired;

    @DatabaseField(columnName = "inLibrary", dataType = DataType.BOOLEAN)
    protected boolean _inLibrary;

    /**
     * Holds IssueAvailability.getValue(), not the enum itself; isSoldOut and isRemoveFromSale
     * compare against this integer directly.
     */
    @DatabaseField(columnName = "available", dataType = DataType.INTEGER)
    protected int _availability;

    @DatabaseField(columnName = "read", dataType = DataType.BOOLEAN)
    protected boolean _read;

    @DatabaseField(columnName = "readDate", dataType = DataType.DATE_LONG)
    protected Date _readDate;

    @DatabaseField(columnName = "kind", dataType = DataType.STRING)
    protected String _kind;

    @DatabaseField(columnName = "coverId", dataType = DataType.STRING)
    protected String _coverId;

    /**
     * Each byte array column stores the serialized list that pairs with a single-id String column:
     * coverIds here, and likewise for thumbnails, summaries and previews. It is written only by
     * the matching setXxxIds with a non-empty list, or by setXxxIdsBin.
     */
    @DatabaseField(columnName = "coverIds", dataType = DataType.BYTE_ARRAY)
    protected byte[] _coverIdsBin;

    @DatabaseField(columnName = "thumbnailId", dataType = DataType.STRING)
    protected String _thumbnailId;

    @DatabaseField(columnName = "thumbnailIds", dataType = DataType.BYTE_ARRAY)
    protected byte[] _thumbnailIdsBin;

    @DatabaseField(columnName = "summaryId", dataType = DataType.STRING)
    protected String _summaryId;

    @DatabaseField(columnName = "summaryIds", dataType = DataType.BYTE_ARRAY)
    protected byte[] _summaryIdsBin;

    @DatabaseField(columnName = "previewId", dataType = DataType.STRING)
    protected String _previewId;

    @DatabaseField(columnName = "previewIds", dataType = DataType.BYTE_ARRAY)
    protected byte[] _previewIdsBin;

    /**
     * Eager foreign collection, so ORMLite loads the Source rows pointing at this issue together
     * with the issue. getSourceCollection copies it into sourceCache.
     */
    @ForeignCollectionField(eager = true, columnName = "sources")
    protected ForeignCollection<Source> sources;

    /**
     * foreignAutoRefresh makes ORMLite load the full Title row when the issue is read, not only
     * its id.
     */
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true)
    protected Title _title;

    @DatabaseField(columnName = "acquirableViaSubscription", dataType = DataType.BOOLEAN)
    protected boolean _acquirableViaSubscription;

    @DatabaseField(columnName = "restrictedAccess", dataType = DataType.BOOLEAN)
    protected boolean _restrictedAccess;

    /**
     * Price object, also auto-refreshed on load. getSkuName, setSkuId and hasNoSku all go through
     * it and all handle it being null.
     */
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true)
    protected ProductPrice _sku;

    @DatabaseField(columnName = "buuyingState", dataType = DataType.BOOLEAN)
    protected boolean _isBuying = false;

    /**
     * Lazy in-memory copy of _metadata; null here means not yet decoded, not empty.
     */
    protected HashMap<String, Object> metadataMap;
    // serialized
    protected List<String> coverIds, thumbnailIds, summaryIds, previewIds;

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     */
    public String getId() {
        return _id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param id allowed object is {@link String }
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param name allowed object is {@link String }
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Sets the value of the description property
     *
     * @param description allowed object is {@link String }
     */
    public void setDescription(String description) {
        _description = description;
    }

    /**
     * Gets the value of the htmlDescription property.
     *
     * @return possible object is {@link String }
     */
    public String getHtmlDescription() {
        return _htmlDescription;
    }

    /**
     * Sets the value of the htmlDescription property
     *
     * @param htmlDescription allowed object is {@link String }
     */
    public void setHtmlDescription(String htmlDescription) {
        _htmlDescription = htmlDescription;
    }


    public Date getPublicationDate() {
        return _publicationDate;
    }

    public void setPublicationDate(Date date) {
        _publicationDate = date;
    }

    @Nullable
    public Date getEndPublicationDate() {
        return _endPublicationDate;
    }

    public void setEndPublicationDate(@Nullable Date endPublicationDate) {
        _endPublicationDate = endPublicationDate;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link int }
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param version allowed object is {@link int }
     */
    public void setVersion(int version) {
        _version = version;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     */
    public String getType() {
        return _type;
    }

    /**
     * Gets the value of the sku property.
     *
     * @return possible object is {@link ProductPrice }
     */
    public ProductPrice getSku() {
        return _sku;
    }

    /**
     * Sets the value of the sku property.
     *
     * @param sku allowed object is {@link ProductPrice }
     */
    public void setSku(ProductPrice sku) {
        _sku = sku;
    }

    /**
     * Gets the price of the sku, or null if there is no sku.
     *
     * @return possible object is {@link String }
     */
    public String getSkuName() {
        return getSku() != null ? getSku().getPrice() : null;
    }

    /**
     * Sets the price of the sku, if there is one.
     *
     * @param sku allowed object is {@link String }
     */
    public void setSkuId(String sku) {
        if (getSku() != null) {
            getSku().setPrice(sku);
        }
    }


    /**
     * Gets the serialized value of the metadata property.
     *
     * @return possible object is byte[]
     */
    public byte[] getMetadata() {
        return _metadata;
    }

    /**
     * Sets the value of the type property.
     *
     * @param type allowed object is {@link String }
     */
    public void setType(String type) {
        _type = type;
    }

    /**
     * Gets the value of the test property.
     *
     * @return possible object is {@link Boolean }
     */
    public boolean isTest() {
        return _test;
    }

    /**
     * Sets the value of the test property.
     *
     * @param b allowed object is {@link Boolean }
     */
    public void setTest(boolean b) {
        _test = b;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public void setInLibrary(boolean isInLibrary) {
        _inLibrary = isInLibrary;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription) {
        _acquirableViaSubscription = acquirableViaSubscription;
    }

    public boolean isRestrictedAccess() {
        return _restrictedAccess;
    }

    public void setRestrictedAccess(boolean restrictedAccess) {
        _restrictedAccess = restrictedAccess;
    }

    public void setAvailability(ConnectionConfig.IssueAvailability availability) {
        // getValue is called on the argument, so a null availability throws NullPointerException.
        _availability = availability.getValue();
    }

    public ConnectionConfig.IssueAvailability getAvailability() {
        // Maps the stored integer back through IssueAvailability.fromValue. An issue that never
        // had setAvailability called holds 0.
        return ConnectionConfig.IssueAvailability.fromValue(_availability);

    }

    public boolean isSoldOut() {
        // Compares the raw column value with SoldOut's integer, which is the same encoding
        // setAvailability writes.
        return _availability == ConnectionConfig.IssueAvailability.SoldOut.getValue();
    }

    public boolean isRemoveFromSale() {
        return _availability == ConnectionConfig.IssueAvailability.RemoveFromSale.getValue();
    }

    /**
     * @return the manifest of the issue
     */
    public String getManifest() {
        return _manifest;
    }

    /**
     * @param url the manifest of the issue
     */
    public void setManifest(String url) {
        _manifest = url;
    }

    /**
     * @return true if the issue is read
     */
    public boolean isRead() {
        return _read;
    }

    /**
     * @param read boolean to know if the issue is read or not
     */
    public void setRead(boolean read) {
        _read = read;
    }

    /**
     * @return date when the issue is read
     */
    public Date getReadDate() {
        return _readDate;
    }

    /**
     * @param readDate the date when the issue is read
     */
    public void setReadDate(Date readDate) {
        _readDate = readDate;
    }


    /**
     * @return reference of Title that contains this issue
     */
    public Title getTitle() {
        return _title;
    }

    /**
     * @param title reference of Title that contains this issue
     */
    public void setTitle(Title title) {
        _title = title;
    }

    public String getTitleName() {
        return _titleName;
    }

    public void setTitleName(String titleName) {
        _titleName = titleName;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public void setTitleBundleId(String titleBundleId) {
        _titleBundleId = titleBundleId;
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) {
        _number = number;
    }

    public boolean hasNoSku() {
        // True when there is no price object, or when its product id is null or empty. For
        // example, a ProductPrice built with an empty product id still counts as no sku.
        return getSku() == null || TextUtils.isEmpty(getSku().getProductId());
    }

    public void setMetadataMap(HashMap<String, Object> metadataMap) {
        // The map is cached as given, but bytes are written only for a non-empty map. A null or
        // empty map leaves any earlier _metadata untouched. After a null map, getMetadataMap
        // decodes those old bytes again; after an empty one, it returns the empty map.
        this.metadataMap = metadataMap;
        if (metadataMap != null && !metadataMap.isEmpty()) {
            _metadata = ObjectSerializer.serialize(metadataMap);
        }
    }

    public void setMetadata(byte[] metadata) {
        // Replaces only the bytes. A metadataMap already decoded stays cached, so getMetadataMap
        // keeps returning the old map.
        this._metadata = metadata;
    }

    public void setBuying(boolean buying) {
        _isBuying = buying;
    }

    public boolean isBuying() {
        return _isBuying;
    }


    @NonNull
    public List<String> getCoverIds() {
        // Falls back to the thumbnail ids when there are no cover ids; for example, covers [] and
        // thumbnails ["t1"] give ["t1"]. The returned list is the cached field itself, so changing
        // it changes the in-memory ids but not the stored bytes.
        List<String> ids = getCoverIdList();
        if (ids.isEmpty()) {
            ids = getThumbnailIdList();
        }
        return ids;
    }

    public String getCoverId() {
        return _coverId;
    }

    public void setCoverId(String coverId) {
        _coverId = coverId;
    }

    public void setCoverIds(List<String> coverIds) {
        // Same rule as setMetadataMap: the list is cached as given, and the byte column is
        // rewritten only for a non-empty list.
        this.coverIds = coverIds;
        if (coverIds != null && !coverIds.isEmpty()) {
            _coverIdsBin = ObjectSerializer.serialize(coverIds);
        }
    }

    public void setCoverIdsBin(byte[] coverIds) {
        // Sets only the bytes; a coverIds list already cached is not cleared, so getCoverIdList
        // keeps returning it.
        this._coverIdsBin = coverIds;
    }

    public String getSummaryId() {
        return _summaryId;
    }

    public void setSummaryId(String summaryId) {
        _summaryId = summaryId;
    }

    public void setSummaryIds(List<String> summaryIds) {
        // Same caching rule as setCoverIds.
        this.summaryIds = summaryIds;
        if (summaryIds != null && !summaryIds.isEmpty()) {
            _summaryIdsBin = ObjectSerializer.serialize(summaryIds);
        }
    }

    public void setSummaryIdsBin(byte[] summaryIds) {
        this._summaryIdsBin = summaryIds;
    }

    public String getThumbnailId() {
        return _thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        _thumbnailId = thumbnailId;
    }

    public void setThumbnailIds(List<String> thumbnailIds) {
        // Same caching rule as setCoverIds.
        this.thumbnailIds = thumbnailIds;
        if (thumbnailIds != null && !thumbnailIds.isEmpty()) {
            _thumbnailIdsBin = ObjectSerializer.serialize(thumbnailIds);
        }
    }

    public void setThumbnailIdsBin(byte[] thumbnailIds) {
        this._thumbnailIdsBin = thumbnailIds;
    }


    public String getPreviewId() {
        return _previewId;
    }

    public void setPreviewId(String previewId) {
        _previewId = previewId;
    }

    public void setPreviewIds(List<String> previewIds) {
        // Same caching rule as setCoverIds.
        this.previewIds = previewIds;
        if (previewIds != null && !previewIds.isEmpty()) {
            _previewIdsBin = ObjectSerializer.serialize(previewIds);
        }
    }

    public void setPreviewIdsBin(byte[] previewIds) {
        this._previewIdsBin = previewIds;
    }

    public HashMap<String, Object> getMetadataMap() {
        if (metadataMap == null) {
            // The cast requires the bytes to hold a HashMap; other contents throw
            // ClassCastException. A null result becomes a new empty map, so callers never get
            // null.
            metadataMap = (HashMap<String, Object>) ObjectSerializer.deserialize(_metadata);
            if (metadataMap == null) {
                metadataMap = new HashMap<String, Object>();
            }
        }
        return metadataMap;
    }

    public byte[] getCoverIdsBin() {
        return _coverIdsBin;
    }

    public byte[] getThumbnailIdsBin() {
        return _thumbnailIdsBin;
    }

    public byte[] getSummaryIdsBin() {
        return _summaryIdsBin;
    }

    public byte[] getPreviewIdsBin() {
        return _previewIdsBin;
    }

    @NonNull
    public List<String> getCoverIdList() {
        if (coverIds == null) {
            // Decodes once, substitutes an empty ArrayList for null and keeps the result, so later
            // calls return the same list object.
            coverIds = (List<String>) ObjectSerializer.deserialize(_coverIdsBin);
            if (coverIds == null) {
                coverIds = new ArrayList<>();
            }
        }
        return coverIds;
    }

    /**
     * Not annotated NonNull, but like getCoverIdList it never returns null.
     */
    public List<String> getThumbnailIdList() {
        if (thumbnailIds == null) {
            thumbnailIds = (List<String>) ObjectSerializer.deserialize(_thumbnailIdsBin);
            if (thumbnailIds == null) {
                thumbnailIds = new ArrayList<>();
            }
        }
        return thumbnailIds;
    }

    public List<String> getPreviewIdList() {
        if (previewIds == null) {
            previewIds = (List<String>) ObjectSerializer.deserialize(_previewIdsBin);
            if (previewIds == null) {
                previewIds = new ArrayList<>();
            }
        }
        return previewIds;
    }

    public ForeignCollection<Source> getSources() {
        return sources;
    }

    public void setSources(ForeignCollection<Source> sources) {
        this.sources = sources;
    }

    public Collection<Source> getSourceCollection() {
        // Refreshes the cache from the foreign collection whenever that collection exists. When
        // sources is null, the last cached collection is returned instead, whether it came from an
        // earlier call or from setSourceCache.
        if (getSources() != null) {
            this.sourceCache = this.sources;
        }
        return this.sourceCache;
    }

    /**
     * Sets the cached collection of this {@link Issue}'s {@link Source}s.
     */
    public void setSourceCache(Collection<Source> source) {
        this.sourceCache = source;
    }

    public Collection<Source> getSourceCache() {
        return this.sourceCache;
    }

    @Override
    public String toString() {
        // The price shown comes from getSkuName, so it prints null when there is no sku.
        return "[Issue id=" + _id + ", name=" + _name + ", " + " price=" + getSkuName() + ", read=" + _read + ", readDate=" + _readDate + "]";
    }

    @Override
    public int hashCode() {
        // Adds the hash of the literal "Issue" to the id's hash; equal ids give equal hashes,
        // matching equals.
        return "Issue".hashCode() + _id.hashCode();
    }

    @Override
    public boolean equals(Object anotherObject) {
        // An issue with a null id equals no object, not even itself. Otherwise any Issue,
        // subclasses included, with the same id is equal.
        return anotherObject instanceof Issue && this._id != null && this._id.equals(((Issue) anotherObject).getId());
    }

    /**
     * In-memory only; not mapped to a column.
     */
    private Collection<Source> sourceCache;

    /**
     * Builds an unsaved issue from a remote publication, building a new ProductPrice from the
     * remote sku on every call. The metadata cast requires the remote map to be a HashMap. Read
     * state, read date, manifest, kind, title, sources and buying state are not copied and keep
     * their defaults. List setters given null or empty lists leave their byte columns null on this
     * fresh object.
     */
    public static Issue fromRemoteIssue(Publication remoteIssue) {
        Issue i = new Issue();
        i.setAvailability(remoteIssue.getAvailability());
        i.setAcquired(remoteIssue.isAcquired());
        i.setInLibrary(remoteIssue.isInAppLibrary());
        i.setAcquirableViaSubscription(remoteIssue.isAcquirableViaSubscription());
        i.setRestrictedAccess(remoteIssue.isRestrictedAccess());
        ProductPrice price = new ProductPrice.ProductPriceBuilder(remoteIssue.getSku()).build();
        i.setSku(price);
        i.setDescription(remoteIssue.getDescription());
        i.setHtmlDescription(remoteIssue.getHtmlDescription());
        i.setId(remoteIssue.getPublicationId());
        i.setName(remoteIssue.getPublicationName());
        i.setPublicationDate(remoteIssue.getPublicationDate());
        i.setEndPublicationDate(remoteIssue.getEndDate());
        i.setTest(remoteIssue.isTest());
        i.setTitleBundleId(remoteIssue.getTitleBundleId());
        i.setTitleName(remoteIssue.getTitleName());
        i.setNumber(remoteIssue.getNumber());
        i.setType(remoteIssue.getTypeId());
        i.setVersion(remoteIssue.getVersion());
        i.setMetadataMap((HashMap<String, Object>) remoteIssue.getMetadata());
        i.setCoverId(remoteIssue.getCoverId());
        i.setCoverIds(remoteIssue.getCoverIds());
        i.setPreviewId(remoteIssue.getPreviewId());
        i.setPreviewIds(remoteIssue.getPreviewIds());
        i.setThumbnailId(remoteIssue.getThumbnailId());
        i.setThumbnailIds(remoteIssue.getThumbnailIds());

        i.setSummaryId(remoteIssue.getSummaryId());
        i.setSummaryIds(remoteIssue.getSummaryIds());
        return i;
    }
}
