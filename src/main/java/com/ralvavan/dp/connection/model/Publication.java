package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionConfig.IssueAvailability;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child item in a category, qualified by a type. Can have several sources, but only 1 title
 */
public final class Publication {

    private List<SourceInfo> sources;

    private String publicationId;
    private String publicationName;
    private String description;
    private String htmlDescription;
    private Date publicationDate;
    private Date endDate;
    private int version;
    private String typeId;
    private String sku;
    private String titleBundleId;
    private String titleId;
    private String titleName;
    private Publication2 titleInfo;

    private String coverId;
    private List<String> coverIds;

    private String thumbnailId;
    private List<String> thumbnailIds;

    private String summaryId;
    private List<String> summaryIds;

    private String previewId;
    private List<String> previewIds;

    private boolean test;
    private boolean acquired;
    private boolean inAppLibrary;
    private boolean acquirableViaSubscription;
    private boolean restrictedAccess;
    private String number;
    private Map<String, Object> metadata;
    private IssueAvailability availability;
    private List<String> headlines;

    /**
     * Identifier of the publication
     *
     * @return the unique publication is
     */
    public String getPublicationId() {

        return publicationId;
    }

    /**
     * Name of the publication
     *
     * @return the name of the publication
     */
    public String getPublicationName() {

        return publicationName;
    }

    /**
     * Description of the publication
     *
     * @return the description of the publication
     */
    public String getDescription() {

        return description;
    }

    /**
     * Version HTML description of the publication
     *
     * @return the version HTML description of the publication
     */
    public String getHtmlDescription() {

        return htmlDescription;
    }

    /**
     * Publication date of the publication
     *
     * @return the publication date of this publication
     */
    public Date getPublicationDate() {

        return publicationDate;
    }

    /**
     * End date of the publication
     *
     * @return the end date of this publication
     */
    public Date getEndDate() {

        return endDate;
    }

    /**
     * Version of the publication
     *
     * @return the version of the publication
     */
    public int getVersion() {

        return version;
    }

    /**
     * Type of the publication. ID of the content type.
     *
     * @return the type ID.
     */
    public String getTypeId() {

        return typeId;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Bundle identifier of the title of the publication.
     *
     * @return the title bundle ID.
     */
    public String getTitleBundleId() {

        return titleBundleId;
    }

    public String getTitleName() {

        return titleName;
    }

    /**
     * Title info of the publication; may be null.
     *
     * @return the title info
     */
    public Publication2 getTitleInfo() {
        return titleInfo;
    }

    /**
     * Is the publication test or not.
     *
     * @return boolean is the publication test.
     */
    public boolean isTest() {

        return test;
    }

    /**
     * Is the publication acquired
     *
     * @return boolean is the publication acquired.
     */
    public boolean isAcquired() {

        return acquired;
    }

    /**
     * Is the publication in user library
     *
     * @return boolean is the publication in user library.
     */
    public boolean isInAppLibrary() {

        return inAppLibrary;
    }

    /**
     * Is the publication acquirable via user subscription
     *
     * @return boolean is the publication available via subscription.
     */
    public boolean isAcquirableViaSubscription() {
        return acquirableViaSubscription;
    }

    /**
     * Is the publication restricted to the user.
     *
     * @return boolean true if the user cannot access the publication.
     */
    public boolean isRestrictedAccess() {
        return restrictedAccess;
    }

    /**
     * Issue number of the publication.
     *
     * @return the issue number.
     */
    public String getNumber() {

        return number;
    }

    /**
     * Metadata related to the publication.
     *
     * @return the metadata.
     */
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    /**
     * Availability of the issue
     *
     * @return issue availability with enum model
     */
    public IssueAvailability getAvailability() {
        return availability;
    }

    /**
     * Identifier of the issue cover resource, if any. In case several covers are available, you should use {@link #getCoverIds()}
     *
     * @return the cover ID.
     */
    public String getCoverId() {

        return coverId;
    }

    public List<String> getCoverIds() {
        return coverIds;
    }

    /**
     * Identifier of the issue thumbnail resource.
     *
     * @return the thumbnail ID.
     */
    public String getThumbnailId() {
        return thumbnailId;
    }

    public List<String> getThumbnailIds() {
        return thumbnailIds;
    }

    /**
     * Identifier of the issue summary resource.
     *
     * @return summary id
     */
    public String getSummaryId() {
        return summaryId;
    }

    public List<String> getSummaryIds() {
        return summaryIds;
    }

    /**
     * Identifier of the issue preview resource
     *
     * @return preview id
     */
    public String getPreviewId() {
        return previewId;
    }

    public List<String> getPreviewIds() {
        return previewIds;
    }

    /**
     * Builds a new publication from APS response metadata.
     *
     * @param pPublicationMetadatas
     *         the APS metadata.
     */
    public Publication(final Map<String, Object> pPublicationMetadatas) {

        // The map must not be null, because the "metadata" lookup below dereferences it directly.
        super();

        // Map the metadata value to corresponding info
        publicationId = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "id", null);
        publicationName = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "name", null);
        description = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "description", null);
        htmlDescription = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "htmlDescription", null);
        version = CollectionsUtils.optIntFromMap(pPublicationMetadatas, "version", 0);
        typeId = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "typeId", null);
        sku = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "sku", null);
        titleBundleId = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "titleBundleId", null);
        titleId = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "titleId", null);
        titleName = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "titleName", null);
        number = CollectionsUtils.optStringFromMap(pPublicationMetadatas, "number", null);
        test = CollectionsUtils.optBooleanFromMap(pPublicationMetadatas, "test", false);
        acquired = CollectionsUtils.optBooleanFromMap(pPublicationMetadatas, "acquired", false);
        inAppLibrary = CollectionsUtils.optBooleanFromMap(pPublicationMetadatas, "inAppLibrary", false);
        acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(pPublicationMetadatas, "acquirableViaSubsciption", false);
        restrictedAccess = CollectionsUtils.optBooleanFromMap(pPublicationMetadatas, "restrictedAccess", false);
        // A missing availability is passed to parseName as "".
        availability = IssueAvailability.parseName(CollectionsUtils.optStringFromMap(pPublicationMetadatas, "availability", ""));

        // Dates
        long tmpDate = CollectionsUtils.optLongFromMap(pPublicationMetadatas, "publicationDate", -1l);
        // Seconds are converted to milliseconds, so 1500000000 becomes 1500000000000. A missing
        // date gives -1000 ms, one second before the epoch, not null.
        publicationDate = new Date(tmpDate * 1000L);

        tmpDate = CollectionsUtils.optLongFromMap(pPublicationMetadatas, "endDate", 0l);
        // Only a positive value produces an end date. Zero or a missing value gives null.
        endDate = (tmpDate > 0l) ? new Date(tmpDate * 1000L) : null;

        // Headlines
        headlines = CollectionsUtils.optStringListFromMap(pPublicationMetadatas, "headlines", new ArrayList<>());

        // Unchecked cast: a value that is not a HashMap throws ClassCastException, and a missing
        // key gives null.
        metadata = (HashMap<String, Object>) pPublicationMetadatas.get("metadata");

        // Covers, thumbnails, summaries
        coverId = "";
        thumbnailId = "";
        summaryId = "";
        previewId = "";

        coverIds = new ArrayList<String>();
        thumbnailIds = new ArrayList<String>();
        summaryIds = new ArrayList<String>();
        previewIds = new ArrayList<String>();

        // publicationId must already be set before sources are built, because every SourceInfo
        // receives it.
        applyResources(CollectionsUtils.optHashMapFromMap(pPublicationMetadatas, "resources", null));

        applySources(CollectionsUtils.optHashMapListFromMap(pPublicationMetadatas, "sources", null));
    }

    private void applyResources(final Map<String, Object> pResourceInfo) {
        // A missing or empty resource map keeps the "" ids and empty lists set above.
        if (pResourceInfo != null && pResourceInfo.size() > 0) {

            coverId = CollectionsUtils.optStringFromMap(pResourceInfo, "coverId", "");
            thumbnailId = CollectionsUtils.optStringFromMap(pResourceInfo, "thumbnailId", "");
            summaryId = CollectionsUtils.optStringFromMap(pResourceInfo, "summaryId", "");
            previewId = CollectionsUtils.optStringFromMap(pResourceInfo, "previewId", "");

            coverIds = CollectionsUtils.optStringListFromMap(pResourceInfo, "coverIds", new ArrayList<String>());
            thumbnailIds = CollectionsUtils.optStringListFromMap(pResourceInfo, "thumbnailIds", new ArrayList<String>());
            summaryIds = CollectionsUtils.optStringListFromMap(pResourceInfo, "summaryIds", new ArrayList<String>());
            previewIds = CollectionsUtils.optStringListFromMap(pResourceInfo, "previewIds", new ArrayList<String>());

            // An empty id falls back to the first list entry. For example, coverId "" with
            // coverIds ["c1","c2"] gives coverId "c1".
            if (TextUtils.isEmpty(coverId) && coverIds.size() > 0) {
                coverId = coverIds.get(0);
            }

            if (TextUtils.isEmpty(thumbnailId) && thumbnailIds.size() > 0) {
                thumbnailId = thumbnailIds.get(0);
            }

            if (TextUtils.isEmpty(summaryId) && summaryIds.size() > 0) {
                summaryId = summaryIds.get(0);
            }

            if (TextUtils.isEmpty(previewId) && previewIds.size() > 0) {
                previewId = previewIds.get(0);
            }

            // Runs after the fallback above, so an id taken from a list is never added back to it.
            // A non-empty id always ends up with a list holding at least that id.
            if (!TextUtils.isEmpty(coverId) && coverIds.size() == 0) {
                coverIds.add(coverId);
            }

            if (!TextUtils.isEmpty(thumbnailId) && thumbnailIds.size() == 0) {
                thumbnailIds.add(thumbnailId);
            }

            if (!TextUtils.isEmpty(summaryId) && summaryIds.size() == 0) {
                summaryIds.add(summaryId);
            }

            if (!TextUtils.isEmpty(previewId) && previewIds.size() == 0) {
                previewIds.add(previewId);
            }
        }
    }

    private void applySources(final List<HashMap<String, Object>> pSrcArray) {

        // Always a fresh list, left empty when sources are missing.
        sources = new ArrayList<>();
        if (pSrcArray != null && !pSrcArray.isEmpty()) {

            for (final HashMap<String, Object> sourceMap : pSrcArray) {
                sources.add(new SourceInfo(sourceMap, "appId", publicationId));
            }
        }
    }

    /**
     * Sources of the publication.
     *
     * @return the sources.
     */
    public List<SourceInfo> getSources() {
        return sources;
    }

    @Override
    public String toString() {
        // The metadata flag is true for both null and empty metadata.
        return "[" + publicationName + ", type:" + typeId + ", sku:" + sku + ", titleInfoNull?" + (titleInfo == null)
                + ", aquired:" + acquired + ", inLibrary:" + inAppLibrary
                + ", metadatasNull?" + (metadata == null || metadata.size() == 0) + "]";
    }
}
