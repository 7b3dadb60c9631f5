package com.ralvavan.utils.zave;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, in a zave's folder, the list of the parts that follow its first part, so the state of
 * a multipart download can be read again after the application restarts.
 */
public class ZavePartPersistor {

    /** The file, in the zave folder, that holds the list of the remaining parts. */
    public static final String PARTS_FILE_NAME = ".zaveParts";

    /**
     * Writes the list of the remaining parts into the zave folder (made when missing).
     */
    public static void saveParts(String zavePath, List<ZavePart> parts) throws IOException {
        File folder = new File(zavePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(new File(folder, PARTS_FILE_NAME)));
        try {
            output.writeObject(new ArrayList<ZavePart>(parts));
        } finally {
            output.close();
        }
    }

    /**
     * @param zavePath the zave folder
     * @param firstPartPath another folder where the first part was stored, searched when the zave
     *                      folder holds no list; may be null
     * @return the remaining parts of the zave, or null when no list was kept (a single-part zave,
     * or a download that never started)
     */
    @SuppressWarnings("unchecked")
    public static List<ZavePart> getParts(String zavePath, String firstPartPath) {
        File file = new File(zavePath, PARTS_FILE_NAME);
        if (!file.exists() && firstPartPath != null) {
            file = new File(firstPartPath, PARTS_FILE_NAME);
        }
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(file));
            return (List<ZavePart>) input.readObject();
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
