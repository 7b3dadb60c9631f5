/*
 * Tests ZaveDownloadManager.isDownloaded for a multipart zave. The remaining parts are saved in
 * the zave folder with ZavePartPersistor, and a part counts as present once a file named by its id
 * is in the part folder.
 */
package com.ralvavan.utils.zave;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A multipart zave counts as downloaded once every remaining part kept in its folder is in the
 * part folder; the library then finds it through the ".downloaded" flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaveDownloadManagerTest {

    /**
     * Builds part descriptions shaped like the server's resource maps (id, url and a BigInteger
     * filesize of 100) and turns them into ZavePart objects.
     */
    private static List<ZavePart> parts(String... ids) {
        List<HashMap<String, Object>> resources = new ArrayList<HashMap<String, Object>>();
        for (String id : ids) {
            HashMap<String, Object> dict = new HashMap<String, Object>();
            dict.put("id", id);
            dict.put("url", "http://localhost/zave/" + id);
            dict.put("filesize", BigInteger.valueOf(100));
            resources.add(dict);
        }
        return ZavePart.createZaveParts(resources);
    }

    @Test
    public void aMultipartZaveIsDownloadedOnlyWithAllItsParts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZaveDownloadManager manager = ZaveDownloadManager.getInstance(context);
        String zaveId = "issue-42";
        String zavePath = manager.getFinalDestPath(zaveId);
        // The zave folder is created before the parts are saved into it.
        new File(zavePath).mkdirs();
        ZavePartPersistor.saveParts(zavePath, parts("p2", "p3"));
        String partFolder = ZaveDownloadManager.createZavePartFolder(zavePath);

        new File(partFolder, "p2").createNewFile();
        // With only "p2" present the zave is not downloaded; once "p3" is added it is, and the
        // ".downloaded" flag file appears in the zave folder.
        assertFalse(manager.isDownloaded(zaveId));

        new File(partFolder, "p3").createNewFile();
        assertTrue(manager.isDownloaded(zaveId));
        assertTrue(new File(zavePath, ".downloaded").exists());
    }
}
