/*
 * Wraps an Issue with two maps of KioskPart keyed by source id: one built from getSources() (multi
 * parts) and one from getSourceCollection() (single parts). It also holds observers and a ready
 * flag. copyFrom fills it from a plain Issue, rebuilding the maps for a new id and reusing the
 * existing parts for the same id. getParts serves the multi map when it has entries and the single
 * map otherwise, and an empty map is rebuilt when it is read. findPart and getPart both read
 * through getParts, and observers learn of changes only when notifyObservers is called.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IssueKiosk extends Issue implements AFIObservable, Serializable {

    /**
     * Transient, so it is null after deserialization as well as after construction; addObserver
     * creates it on first use, and the other observer methods do nothing while it is null.
     */
    private transient List<AFIObserver> observers;

    private Map<String, KioskPart> singleParts;
    private Map<String, KioskPart> multiParts;
    /**
     * Cleared while IssueKioskUtils.updateDownloadState rewrites the parts' download flags, and
     * set again when that method finishes.
     */
    private boolean ready = false;

    public IssueKiosk() {
        this.multiParts = new ConcurrentHashMap();
        this.singleParts = new ConcurrentHashMap();
    }

    public IssueKiosk(Issue issue) {
        copyFrom(issue);
    }

    /**
     * Copy data from another issue
     * @param issue another issue to copy from
     */
    public void copyFrom(Issue issue) {
        // issue.getId() must not be null. A new id gets fresh maps built from scratch. The same id
        // keeps each existing KioskPart object and updates it through mapParts, so the download
        // flags declared privately in KioskPart stay as they were.
        if (!issue.getId().equals(this.getId())) {
            multiParts = new ConcurrentHashMap<>();
            singleParts = new ConcurrentHashMap<>();
            // rebuildParts reads this issue's getSources() and getSourceCollection(), so the source
            // caches are set before it runs.
            setSourceCache( issue.getSources() );
            setSourceCache( issue.getSourceCollection() );
            rebuildParts();
        } else {
            // Both maps are remapped here, unlike in rebuildParts, and ids missing from the new
            // sources drop out.
            multiParts = mapParts(issue.getSources(), multiParts);
            singleParts = mapParts(issue.getSourceCollection(), singleParts);
            setSourceCache( issue.getSources() );
            setSourceCache( issue.getSourceCollection() );
        }

        setAvailability(issue.getAvailability());
        setAcquired(issue.isAcquired());
        setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
        setRestrictedAccess(issue.isRestrictedAccess());
        setInLibrary(issue.isInLibrary());
        setSku(issue.getSku());
        setBuying(issue.isBuying());
        setDescription(issue.getDescription());
        setHtmlDescription(issue.getHtmlDescription());
        setId(issue.getId());
        setManifest(issue.getManifest());
        setName(issue.getName());
        setPublicationDate(issue.getPublicationDate());
        setEndPublicationDate(issue.getEndPublicationDate());
        setRead(issue.isRead());
        setReadDate(issue.getReadDate());
        setTest(issue.isTest());
        setTitle(issue.getTitle());
        setTitleBundleId(issue.getTitleBundleId());
        setTitleName(issue.getTitleName());
        setType(issue.getType());
        setVersion(issue.getVersion());
        setMetadata(issue.getMetadata());
        setSkuId(issue.getSkuName());
        setNumber(issue.getNumber());
        setCoverId(issue.getCoverId());
        setCoverIdsBin(issue.getCoverIdsBin());
        setThumbnailId(issue.getThumbnailId());
        setThumbnailIdsBin(issue.getThumbnailIdsBin());
        setPreviewId(issue.getPreviewId());
        setPreviewIdsBin(issue.getPreviewIdsBin());
        setSummaryId(issue.getSummaryId());
        setSummaryIdsBin(issue.getSummaryIdsBin());
    }

    /**
     * Build a map of KioskPart with the given Sources it will reuse KioskPart if possible
     * @param issueParts the sources to map
     * @param originalMap a map to reuse
     * @return a renewed map of KioskPart
     */
    private Map<String, KioskPart> mapParts(@Nullable Collection<Source> issueParts, Map<String, KioskPart> originalMap) {
        // Example: originalMap holds parts A and B and the sources are B and C. The result holds
        // the same B object, updated by copyFrom, and a new KioskPart for C, while A is left out.
        // A null collection gives an empty map.
        Map<String, KioskPart> partsMap = new ConcurrentHashMap<>();
        if (issueParts != null) {
            for (Source issuePart : issueParts) {
                KioskPart kioskPart = originalMap.get(issuePart.getId());
                if (kioskPart != null) {
                    kioskPart.copyFrom(issuePart);
                    partsMap.put(kioskPart.getId(), kioskPart);
                } else {
                    partsMap.put(issuePart.getId(), new KioskPart(issuePart));
                }

            }
        }

        return partsMap;
    }

    @Override
    public String toString() {
        return "[IssueKiosk"
                +" id="+super.getId()
                +", name="+super.getName()
                +"]";
    }

    @Override
    public void addObserver(AFIObserver observer) {
        if (observers == null)
            observers = new ArrayList<AFIObserver>();

        // The contains check keeps an observer from being registered twice, so it gets one
        // updateModel call per notifyObservers.
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(AFIObserver observer) {
        if (observers != null)
            observers.remove(observer);
    }

    @Override
    public void notifyObservers() {
        if (observers != null) {
            // Observers are called on a copy taken under the lock, so an observer that adds or
            // removes observers inside updateModel does not disturb this loop. Callbacks run on
            // the calling thread.
            List<AFIObserver> snapshot;
            synchronized (observers) {
                snapshot = new ArrayList<AFIObserver>(observers);
            }
            for (AFIObserver afiObserver : snapshot) {
                afiObserver.updateModel(this);
            }
        }
    }

    /**
     * Tries these in order for parts of type t: first the preferred kind (MULTI_PART when
     * KioskKitController.autoSubscribe is set, else SINGLE_PART) with a non-empty url, then any
     * kind with a url, then the preferred kind without a url, then any kind. Each loop overwrites
     * selected on every match, so the last match in map iteration order wins. Example: with
     * autoSubscribe off and parts CONTENT/MULTI_PART with a url and CONTENT/SINGLE_PART without
     * one, the first pass finds nothing and the second picks the MULTI_PART part.
     */
    public KioskPart findPart(SourceInfo.SourceType t) {
        KioskPart selected = null;
        Map<String, KioskPart> parts = getParts();

        if (parts != null && !parts.isEmpty()) {
            if (KioskKitController.autoSubscribe) {
                // Pick up MULTI_PART OK
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t && parts.get(s).getKind() == SourceInfo.SourceKind.MULTI_PART
                            && !TextUtils.isEmpty(parts.get(s).getUrl())) ? parts.get(s) : selected;
                }
            } else {
                // Pick up SINGLE_PART OK
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t && parts.get(s).getKind() == SourceInfo.SourceKind.SINGLE_PART
                            && !TextUtils.isEmpty(parts.get(s).getUrl())) ? parts.get(s) : selected;
                }
            }
            // Else Pick OK
            if (selected == null) {
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t && !TextUtils.isEmpty(parts.get(s).getUrl())) ? parts.get(s) : selected;
                }
            }
            // At last..
            if (KioskKitController.autoSubscribe && selected == null) {
                // Pick MULTI_PART
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t && parts.get(s).getKind() == SourceInfo.SourceKind.MULTI_PART)
                            ? parts.get(s) : selected;
                }
            } else if (selected == null) {
                // Pick SINGLE_PART
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t && parts.get(s).getKind() == SourceInfo.SourceKind.SINGLE_PART)
                            ? parts.get(s) : selected;
                }
            }
            // (REALLY) at last..
            if (selected == null) {
                for (String s : parts.keySet()) {
                    selected = (parts.get(s).getType() == t) ? parts.get(s) : selected;
                }
            }
            if (selected == null) {
                selected = parts.get(0);
            }
        }

        return selected;
    }

    public void rebuildMultiParts() {
        // Clearing drops every existing KioskPart, so their download flags are lost and the new
        // parts start reset.
        multiParts.clear();
        fillParts(this.getSources(), multiParts);
    }

    public void rebuildSingleParts() {
        singleParts.clear();
        fillParts(this.getSourceCollection(), singleParts);
    }

    public void rebuildParts() {
        rebuildMultiParts();
        // Single parts are built only when there is no multi-part source, which is the same case
        // in which getParts reads the single map.
        if (multiParts.isEmpty()) {
            rebuildSingleParts();
        }
    }

    /**
     * Each source becomes a new KioskPart keyed by its id, and a later source with the same id
     * replaces the earlier one. An exception stops the loop and is only printed, leaving in dst
     * the parts added before it.
     */
    public static void fillParts(Collection<Source> sources, Map<String, KioskPart> dst) {
        if (sources != null) {
            try {
                for (Source source : sources) {
                    dst.put(source.getId(), new KioskPart(source));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public KioskPart getPart(String partId) {
        // ConcurrentHashMap.get throws on a null key, so a null id is answered here first.
        if (partId == null)
            return null;

        return getParts().get(partId);
    }

    /**
     * Returns the multi-part map when it has entries, else the single-part map
     */
    public Map<String, KioskPart> getParts() {
        // getMultiParts rebuilds the multi map from getSources() whenever that map is empty, so
        // each call on an issue without multi sources runs that rebuild before falling back to the
        // single map.
        if (getMultiParts() != null && !getMultiParts().isEmpty()) {
            return multiParts;
        } else {
            if (singleParts == null || singleParts.isEmpty()) {
                rebuildSingleParts();
            }
            return singleParts;
        }
    }

    public Map<String, KioskPart> getMultiParts() {
        if (multiParts == null || multiParts.isEmpty())
            rebuildMultiParts();
        return multiParts;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
