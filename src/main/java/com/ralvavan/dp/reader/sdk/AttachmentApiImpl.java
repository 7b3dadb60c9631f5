/*
 * Answers attachment queries by reading table-of-contents data (ReaderInfo) and page metadata from
 * the ReaderActivity, then converting them through DocumentConverter and LocationConverter. Each
 * lookup takes its ReaderInfo from the engine's document when a ReaderView existed at
 * construction, and from the activity's document otherwise. getAttachmentsFor works in two stages.
 * First, getAttachmentsByDocument resolves each location to the attachments named at it in its own
 * document. Then groupRelated replaces each of those with the entries collected under the same ID
 * in the requested reader's table of contents. The nested Impl classes are mutable value objects
 * that DocumentConverter fills in.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.PageMetadata;
import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.util.SectionFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter class for attachments inside ReaderActivity
 */
public final class AttachmentApiImpl implements AttachmentApi {

    protected ReaderActivity activity;
    /**
     * Read once at construction and never refreshed, so a null engine here makes every lookup in
     * this class use activity.getDocument().
     */
    protected ReaderView engine;

    AttachmentApiImpl(final ReaderActivity activity) {
        this.activity = activity;
        this.engine = activity.getReaderView();
    }

    @Nullable
    @Override
    public AttachmentGroup getGroup(String groupId) {
        // A null group ID means the current reader, identified by the author of the current page
        // metadata, so this path needs getCurrentMetadata() to be non-null.
        if (groupId == null) {
            groupId = activity.getCurrentMetadata().getAuthor();
        }

        ReaderInfo readerInfo;

        if (engine != null) {
            readerInfo = engine.getAveDocument().getReaderInfo(groupId);
        } else {
            readerInfo = activity.getDocument().getReaderInfo(groupId);
        }

        // Yields null when the document holds no reader info for the ID, which is why getAll
        // checks for a missing group.
        return readerInfo != null ? DocumentConverter.toAttachmentGroup(readerInfo) : null;
    }

    @NonNull
    @Override
    public List<AttachmentInfo> getAll() {
        AttachmentGroup group = getGroup(null);

        // A missing group yields a new empty list so the @NonNull contract holds; otherwise
        // getAttachments already hands back a fresh list.
        return group != null ? group.getAttachments(): new ArrayList<AttachmentInfo>();
    }

    @Nullable
    @Override
    public List<String> getNamesAt(Location location) {
        PageMetadata current = activity.getCurrentMetadata();
        // Names are read from the current page metadata whatever document the location belongs to;
        // a null location returns null before any conversion.
        return location != null ? current.getLocationTexts(LocationConverter.toModelLocation(location)): null;
    }

    /**
     * Extract the attachments at the given locations, resolved in the document of each location.
     *
     * @param locations the locations to look up
     * @return all selected attachments at each location, not grouped by document.
     */
    public Map<Location, List<AttachmentInfo>> getAttachmentsByDocument(List<Location> locations) {
        Map<Location, List<AttachmentInfo>> selected = new HashMap<>();
        // map islands by documents
        Map<String,List<Location2>> collected =
                LocationConverter.groupByText(locations,
                        activity.getCurrentMetadata() != null? activity.getCurrentMetadata().getAuthor():null);

        // Keys are document names from groupByText, which receives the current reader's author, or
        // null when there is no current metadata. Groups whose name matches no metadata, or whose
        // reader info is missing, add nothing, so their locations are absent from the result
        // rather than mapped to empty lists.
        for (Map.Entry<String,List<Location2>> it : collected.entrySet()) {
            PageMetadata documentMetadata = SectionFinder.findByName(activity.getMetadataList(),it.getKey());
            if (documentMetadata == null) {
                continue;
            }

            ReaderInfo readerInfo;
            if (engine != null) {
                readerInfo = engine.getAveDocument().getReaderInfo(documentMetadata.getAuthor());
            } else {
                readerInfo = activity.getDocument().getReaderInfo(documentMetadata.getAuthor());
            }

            if (it.getValue() != null && readerInfo != null){
                // map each island to IDs
                for (Location2 island : it.getValue()) {
                    // The texts at a location serve as attachment IDs. IDs not found in this
                    // document's table of contents are dropped, so an island whose IDs all fail
                    // still maps to an empty list.
                    List<String> names = documentMetadata.getLocationTexts(island);
                    List<AttachmentInfo> namesInfos = new ArrayList<>();

                    if (names != null) {
                        // resolve IDs
                        for (String its : names) {
                            TocContent element = readerInfo.getToc().findById(its);

                            if (element != null) {
                                namesInfos.add(DocumentConverter.toAttachmentInfo(element));
                            }
                        }
                    }

                    // The key is a newly converted Location, and HashMap.put replaces any earlier
                    // island that converts to an equal Location.
                    selected.put(LocationConverter.toLocation(island), namesInfos);
                }
            }
        }
        return selected;
    }

    /**
     *
     * @param readerAuthor author of document to lookup
     */
    @Override
    public Map<Location, List<AttachmentInfo>> getAttachmentsFor(List<Location> locations, String readerAuthor) {
        // encompassing attachments
        Map<Location, List<AttachmentInfo>> encompassing = getAttachmentsByDocument(locations);

        // group by reader author, then flatten
        Map<Location, List<AttachmentInfo>> selected = new HashMap<>();

        // select all of these locations
        for (Map.Entry<Location, List<AttachmentInfo>> it : encompassing.entrySet()) {
            // Each attachment found at the location becomes a key whose value is the set of
            // entries collected under its ID in the readerAuthor reader. For example, attachments
            // A and B at one location, where A collects A1 and A2 and B collects nothing, give
            // that location [A1, A2]. If readerAuthor has no metadata or reader info, every
            // location maps to an empty list.
            Map<AttachmentInfo, List<AttachmentInfo>> sections = this.groupRelated(it.getValue(), readerAuthor);

            // flatten results
            List<AttachmentInfo> totalResults = new ArrayList<>();
            // Flattening follows HashMap iteration order, so the result need not keep the order in
            // which attachments were found at the location.
            for (List<AttachmentInfo> select : sections.values()) {
                totalResults.addAll(select);
            }

            selected.put(it.getKey(), totalResults);
        }

        return selected;
    }

    /**
     * AttachmentInfoImpl overrides neither equals nor hashCode, so keys compare by identity and
     * two infos with the same ID stay separate entries. Returns an empty map when islands is null
     * or the reader's metadata or reader info cannot be found.
     */
    public Map<AttachmentInfo, List<AttachmentInfo>> groupRelated(List<AttachmentInfo> islands,
                                                                  String readerAuthor) {
        Map<AttachmentInfo, List<AttachmentInfo>> groupedInfo = new HashMap<>();

        // select metadata
        PageMetadata documentMetadata = SectionFinder.findByName(this.activity.getMetadataList(),readerAuthor);

        // select document info
        ReaderInfo readerInfo;
        if (engine != null) {
            readerInfo = engine.getAveDocument().getReaderInfo(readerAuthor);
        } else {
            readerInfo = activity.getDocument().getReaderInfo(readerAuthor);
        }

        // iterate, then collect all related IDs
        if (documentMetadata != null && islands != null && readerInfo != null) {
            for (AttachmentInfo island: islands) {
                List<AttachmentInfo> related = new ArrayList<>();

                List<TocContent> contents = new ArrayList<>();
                // collectById appends into the list it is given, so a fresh list per island keeps
                // one island's results from mixing with another's.
                readerInfo.getToc().collectById(island.getId(),contents);

                for (TocContent content : contents) {
                    related.add(DocumentConverter.toAttachmentInfo(content));
                }
                groupedInfo.put(island,related);
            }
        }

        return groupedInfo;
    }

    @Override
    public void release() {
        // nothing to release
    }

    public static class AttachmentGroupImpl implements AttachmentApi.AttachmentGroup {
        private String name;
        private List<AttachmentInfoImpl> items;

        @Override
        public List<AttachmentInfo> getAttachments() {
            // Copying is needed because a List<AttachmentInfoImpl> is not a List<AttachmentInfo>
            // in Java generics. Callers get a new list each call, and a null items field yields an
            // empty list.
            List<AttachmentInfo> list = new ArrayList<>();
            if (items != null) {
                for (AttachmentInfo it : items) {
                    list.add(it);
                }
            }
            return list;
        }

        public void setId(String id) {
            this.name = id;
        }

        public void setAttachments(List<AttachmentInfoImpl> attachments) {
            this.items = attachments;
        }
    }

    public static class AttachmentInfoImpl implements AttachmentApi.AttachmentInfo {
        private String id;
        private String description;
        private String kind;
        private Location location;
        private List<Location> locations;
        private String name;
        private File   file;

        // groups
        private List<AttachmentInfoImpl> children;

        {
            // Set in an instance initializer so getChildren never returns null; DocumentConverter
            // appends nested entries to this list directly.
            children = new ArrayList<> ();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<AttachmentInfoImpl> getChildren() {
            return children;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setLocations(List<Location> locations) {
            this.locations = locations;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setPath(String path) {
            this.kind = path;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
