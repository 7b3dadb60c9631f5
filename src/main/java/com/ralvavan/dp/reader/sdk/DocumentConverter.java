/*
 * Converts table-of-contents entries (TocContent) from the reader model into the SDK's
 * AttachmentGroupImpl and AttachmentInfoImpl objects, recursing through child entries.
 * toAttachmentInfos filters, keeping only entries that have both a first location and a title.
 * toAttachmentInfo converts whatever single entry it is given.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.ReaderInfo;
import com.ralvavan.dp.reader.model.TocContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adaptor class for ReaderActivity's internal documents.
 */
public class DocumentConverter {

    public static AttachmentApiImpl.AttachmentGroupImpl toAttachmentGroup(ReaderInfo document) {
        AttachmentApiImpl.AttachmentGroupImpl group = new AttachmentApiImpl.AttachmentGroupImpl();

        group.setId(document.getId());
        // Only the top-level children become the group's attachments; deeper levels hang off each
        // info's own children list.
        group.setAttachments(toAttachmentInfos(document.getToc().getChildren()));

        return group;
    }

    public static AttachmentApiImpl.AttachmentInfoImpl toAttachmentInfo(TocContent element) {
        AttachmentApiImpl.AttachmentInfoImpl info = new AttachmentApiImpl.AttachmentInfoImpl();

        info.setId(element.getId());
        info.setDescription(element.getDescription());
        if (element.getFilePath() != null) {
            // A File is set only when the entry has a path, so getFile returns null otherwise.
            info.setFile(new File(element.getFilePath()));
        }
        info.setLocation(LocationConverter.toLocation(element.getLocation()));
        info.setLocations(LocationConverter.toLocations(element.getLocations()));

        info.setPath(element.getSubtitle());
        info.setName(element.getTitle());

        // iterate over children
        if (element.getChildren() != null && !element.getChildren().isEmpty()) {
            // Children pass through the same filter, so an untitled child is dropped together with
            // its whole subtree.
            info.getChildren().addAll(toAttachmentInfos(element.getChildren()));
        }

        return info;
    }

    public static List<AttachmentApiImpl.AttachmentInfoImpl> toAttachmentInfos(List<TocContent> list) {
        List<AttachmentApiImpl.AttachmentInfoImpl> results = new ArrayList<>();

        for (TocContent it : list) {
            if (it.getFirstLocation() != null && it.getTitle() != null) {
                results.add(toAttachmentInfo(it));
            }
        }

        return results;
    }
}
