/*
 * Holds process-wide reader settings as static fields, filled once by a static initializer that
 * probes fixed files under the external storage directory. Each probed path is kept when its file
 * exists and set to null otherwise, so a null path means that asset is absent. Fonts that are
 * found are also recorded in fontPaths by short name. No setup call is needed: the first access to
 * the class runs every probe.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.ralvavan.dp.reader.model.settings.FangaSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class EngineSettings {


    public static boolean enabled = true;
    public static String localesFilePath = null;
    public static String panelingFilePath = null;
    public static String translationFilePath = null;
    public static String fontFilePath = null;
    /**
     * Opaque white at alpha 225 of 255, about 88 percent opaque.
     */
    public static int overlayColor = Color.argb(225, 255, 255, 255);
    /**
     * Maps a font name to an absolute file path and holds only fonts whose file was found; it is
     * empty, not null, once the class is initialized.
     */
    public static Map<String, String> fontPaths = null;
    /**
     * Not assigned here; it stays null until set from elsewhere.
     */
    public static FangaSettings settingsModel = null;

    static {
        // Environment.getExternalStorageDirectory() returns a File, whose path string is
        // concatenated with the relative asset path.
        localesFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
        Log.i("ReaderEngineSettings", "Checking file " + localesFilePath + " as available locales file...");
        File localesFile = new File(localesFilePath);
        if (!localesFile.exists()) {
            Log.i("ReaderEngineSettings", "File " + localesFilePath + " not found as available locales file, setting null value.");
            localesFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + localesFilePath + " found as available locales file (" + localesFile + ").");
        }
        panelingFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";
        Log.i("ReaderEngineSettings", "Checking file " + panelingFilePath + " as paneling file...");
        File panelingFile = new File(panelingFilePath);
        if (!panelingFile.exists()) {
            Log.i("ReaderEngineSettings", "File " + panelingFilePath + " not found as paneling file, setting null value.");
            panelingFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + panelingFilePath + " found as paneling file (" + panelingFile + ").");
        }
        translationFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fr.json";
        Log.i("ReaderEngineSettings", "Checking file " + translationFilePath + " as translation file...");
        File translationFile = new File(translationFilePath);
        if (!translationFile.exists()) {
            Log.i("ReaderEngineSettings", "File " + translationFilePath + " not found as translation file, setting null value.");
            translationFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + translationFilePath + " found as translation file (" + translationFile + ").");
        }
        // Created before the font probes so the map exists even when no font file is found.
        fontPaths = new HashMap<String, String>();

        // fontFilePath is reused for each font probe, so after this block it holds only the
        // helsinki path or null; fontPaths keeps every font that was found.
        fontFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/comicneue.ttf";
        Log.i("ReaderEngineSettings", "Checking file " + fontFilePath + " as font file...");
        File fontFile = new File(fontFilePath);
        if (!fontFile.exists()) {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " not found as font file, setting null value.");
            fontFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " found as font file (" + fontFile + ").");
            // The key is the bare font name, without folder or extension.
            fontPaths.put("comicneue", fontFilePath);
        }
        fontFilePath = Environment.getExternalStorageDirectory() + "/FangaAssets/fonts/helsinki.ttf";
        Log.i("ReaderEngineSettings", "Checking file " + fontFilePath + " as font file...");
        fontFile = new File(fontFilePath);
        if (!fontFile.exists()) {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " not found as font file, setting null value.");
            fontFilePath = null;
        } else {
            Log.i("ReaderEngineSettings", "File " + fontFilePath + " found as font file (" + fontFile + ").");
            fontPaths.put("helsinki", fontFilePath);
        }
    }
}
