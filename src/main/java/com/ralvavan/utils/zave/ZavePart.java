package com.ralvavan.utils.zave;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One downloadable part of a multipart zave, as the server describes it in a source's
 * "resources": its id (also its file name in the zave's part folder), url, hash and size. Every
 * part of a zave is also stamped with the size of the whole zave.
 */
public class ZavePart implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    private String hash;

    /** Size of this part in bytes, -1 when unknown. */
    private long zavePartSize;

    /** Size of the whole zave (all its parts) in bytes. */
    private long zaveSize;

    public ZavePart() {
    }

    /**
     * Reads a part from its server description (keys id, url, hash, filesize).
     */
    public ZavePart(Map<String, Object> dict) {
        this.id = CollectionsUtils.optStringFromMap(dict, "id", "");
        this.url = CollectionsUtils.optStringFromMap(dict, "url", "");
        this.hash = CollectionsUtils.optStringFromMap(dict, "hash", "");
        this.zavePartSize = CollectionsUtils.optLongFromMap(dict, "filesize", -1);
    }

    /**
     * @return the parts described by the list (a modifiable list), or null when there are none:
     * a source without resources is a single-part zave
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> dicts) {
        if (dicts == null || dicts.isEmpty()) {
            return null;
        }
        List<ZavePart> parts = new ArrayList<ZavePart>();
        for (HashMap<String, Object> dict : dicts) {
            parts.add(new ZavePart(dict));
        }
        return parts;
    }

    /**
     * @return the first part of a multipart zave, described by the source itself (its id, url,
     * hash and filesize)
     */
    public static ZavePart createFirstZavePart(Map<String, Object> sourceDict) {
        return new ZavePart(sourceDict);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public long getZavePartSize() {
        return zavePartSize;
    }

    public long getZaveSize() {
        return zaveSize;
    }

    public void setZaveSize(long zaveSize) {
        this.zaveSize = zaveSize;
    }

    @Override
    public String toString() {
        return "[ZavePart id=" + id + " size=" + zavePartSize + " url=" + url + "]";
    }
}
