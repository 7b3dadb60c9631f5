/*
 * Tests building ZavePart objects from resource maps, then saving and reading the remaining parts
 * with ZavePartPersistor in a temporary folder.
 */
package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZavePartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static HashMap<String, Object> part(String id, long size) {
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("id", id);
        dict.put("url", "http://localhost/zave/" + id);
        dict.put("filesize", BigInteger.valueOf(size));
        return dict;
    }

    @Test
    public void aSourceWithoutResourcesIsSinglePart() {
        // An empty or a null resource list gives null rather than an empty list; that is how a
        // single-part source shows.
        assertNull(ZavePart.createZaveParts(new ArrayList<HashMap<String, Object>>()));
        assertNull(ZavePart.createZaveParts(null));
    }

    @Test
    public void theRemainingPartsAreKeptInTheZaveFolder() throws Exception {
        List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
        resources.add(part("p2", 300));
        resources.add(part("p3", 700));
        List<ZavePart> parts = ZavePart.createZaveParts(resources);
        // The first part is built separately and put at index 0; its size, 1000, comes from the
        // BigInteger filesize.
        parts.add(0, ZavePart.createFirstZavePart(part("p1", 1000)));
        assertEquals(1000, parts.get(0).getZavePartSize());

        String zavePath = folder.newFolder("zave").getAbsolutePath();
        // Before anything is saved, getParts finds nothing and returns null.
        assertNull(ZavePartPersistor.getParts(zavePath, null));
        // Only the remaining parts at indexes 1 and 2 (p2 and p3) are saved; they read back in the
        // same order with their ids and urls.
        ZavePartPersistor.saveParts(zavePath, parts.subList(1, 3));
        List<ZavePart> read = ZavePartPersistor.getParts(zavePath, null);
        assertEquals(2, read.size());
        assertEquals("p3", read.get(1).getId());
        assertEquals("http://localhost/zave/p3", read.get(1).getUrl());
    }
}
