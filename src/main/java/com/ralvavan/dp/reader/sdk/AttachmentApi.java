package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Extracts the reader's attachments.
 */
public interface AttachmentApi extends Releasable {

    /**
     * One reader's top-level attachments.
     */
    interface AttachmentGroup {

        /**
         * The implementation returns a new list on each call, so changing it leaves the group
         * unchanged.
         */
        List<AttachmentInfo> getAttachments();
    }

    /**
     * Built from TOC entries that have both a title and a first location.
     */
    interface AttachmentInfo {
        String getId();
        String getName();
        String getDescription();

        Location getLocation();

        /**
         * Null when the attachment has no file path.
         */
        File getFile();
    }

    /**
     * Get group of attachments, not modified afterwards.
     * @param groupId the group ID, or null for the current reader.
     */
    @Nullable AttachmentGroup getGroup(String groupId);

    /**
     * Get attachment names at specified location.
     *
     * @param location the location.
     * @return null if location is null, or a list of attachment IDs at this location.
     */
    @Nullable List<String> getNamesAt(Location location);

    /**
     * Find all attachments of the current reader.
     */
    @NonNull
    List<AttachmentInfo> getAll();

    /**
     * Query attachments information at specified locations.
     * Use {@link #getNamesAt(Location)} to find specific attachments, and resolve information.
     *
     * @param locations a list of locations.
     * @param groupId ID of the group whose related attachments are collected.
     * @return for each location, a list of {@link AttachmentInfo} in relation to that location.
     */
    Map<Location, List<AttachmentInfo>> getAttachmentsFor(List<Location> locations, String groupId);


}
