package com.ralvavan.utils.zave;

import java.io.File;

/**
 * Checks on the zave folders kept on the device.
 */
public class ZaveMemoryService {

    /**
     * @return true when the folder holds a zave project: documentInfo.proj, or documentInfo.xml
     * for older zaves
     */
    public static boolean isValid(File zaveFolder) {
        return zaveFolder != null && zaveFolder.isDirectory()
                && (new File(zaveFolder, "documentInfo.proj").exists() || new File(zaveFolder, "documentInfo.xml").exists());
    }
}
