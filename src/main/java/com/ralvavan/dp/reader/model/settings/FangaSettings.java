package com.ralvavan.dp.reader.model.settings;

import android.graphics.Typeface;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Parcelable holder for the Fanga settings: paneling, locales, translation and fonts.
 */
public class FangaSettings implements Parcelable {

    /**
     * Instances are rebuilt through the Parcel constructor, which must read fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<FangaSettings> CREATOR = new Parcelable.Creator<FangaSettings>() {
        public FangaSettings createFromParcel(Parcel in) {
            return new FangaSettings(in);
        }

        public FangaSettings[] newArray(int size) {
            return new FangaSettings[size];
        }
    };

    // Global settings :
    public boolean enabled = true;

    public int mode = 0;

    // Settings for paneling :
    public String panelingPath = null;

    // Settings for available locales :
    public String localesPath = null;

    // Settings for translation :
    public String translationPath = null;

    // Settings for custom font :
    public String fontName = null;

    public Map<String, String> fontFiles = null;

    /**
     * Filled only by loadFonts, and only for font files that exist. It is not parceled, so it is
     * rebuilt from fontFiles after every unmarshalling.
     */
    public Map<String, Typeface> typefaces = null;

    /**
     * Constructor (internal use for unmarshalling)
     * 
     * @param in
     *            Parcel
     */
    public FangaSettings(@NonNull final Parcel in) {

        // Read order must match writeToParcel: locales, paneling, translation, font name, then
        // font files.
        localesPath = in.readString();

        panelingPath = in.readString();

        translationPath = in.readString();

        fontName = in.readString();
        fontFiles = in.readHashMap(String.class.getClassLoader());

        // Each check keeps its path only when the file exists and sets it to null otherwise. After
        // construction, every non-null path names a file that existed at that moment.
        checkLocalesFile(localesPath);
        checkPanelingFile(panelingPath);
        checkTranslationFile(translationPath);
        setFontName(fontName);
        // Leaves typefaces null when fontFiles is null or empty.
        loadFonts(fontFiles);
    }

    /**
     * Check paneling settings file
     *
     * @param inPanelingFilePath
     *            Paneling settings file's path or null
     */
    private void checkPanelingFile(@NonNull final String inPanelingFilePath) {
        panelingPath = Environment.getExternalStorageDirectory() + "/FangaAssets/paneling.json";
        panelingPath = inPanelingFilePath;

        // A null path stays null and the file system is not touched.
        if (panelingPath != null) {
            Log.i("FangaSettings", "Checking file " + panelingPath + " as paneling file...");

            final File f = new File(panelingPath);

            if (f.exists() == false) {
                Log.i("FangaSettings", "File " + panelingPath + " not found as paneling file, setting null value.");

                panelingPath = null;
            }
            else {
                Log.i("FangaSettings", "File " + panelingPath + " found as paneling file (" + f + ").");
            }
        }
    }

    /**
     * Check locales file
     *
     * @param inLocalesFilePath
     *            Locales file's path or null
     */
    private void checkLocalesFile(@NonNull final String inLocalesFilePath) {
        localesPath = Environment.getExternalStorageDirectory() + "/FangaAssets/locales.json";
        localesPath = inLocalesFilePath;

        if (localesPath != null) {

            Log.i("FangaSettings", "Checking file " + localesPath + " as available locales file...");

            final File f = new File(localesPath);

            if (f.exists() == false) {
                Log.i("FangaSettings", "File " + localesPath + " not found as available locales file, setting null value.");

                localesPath = null;
            }
            else {
                Log.i("FangaSettings", "File " + localesPath + " found as available locales file (" + f + ").");
            }
        }
    }

    /**
     * Check translation file
     *
     * @param inTranslationPath
     *            Translation file's path or null
     */
    private void checkTranslationFile(@Nullable final String inTranslationPath) {
        translationPath = inTranslationPath;

        if (translationPath != null) {
            Log.i("FangaSettings", "Checking file " + translationPath + " as translation file...");

            final File f = new File(translationPath);

            if (f.exists() == false) {
                Log.i("FangaSettings", "File " + translationPath + " not found as translation file, setting null value.");

                translationPath = null;
            }
            else {
                Log.i("FangaSettings", "File " + translationPath + " found as translation file (" + f + ").");
            }
        }
    }

    /**
     * Set the font name to use in documents.
     * 
     * @param name
     *            FontName
     */
    private void setFontName(final String name) {
        fontName = name;
    }

    /**
     * Load Fonts from file paths and store Typeface objects.
     *
     * @param files
     *            Map containing font names associated with files.
     */
    private void loadFonts(@NonNull final Map<String,String> files) {
        // Returns early on a null or empty map, leaving typefaces null rather than an empty map.
        if (files == null || files.isEmpty())
        {
            return;
        }
        
        fontFiles = files;

        // load Typeface
        typefaces = new HashMap<String, Typeface>();

        // A tag whose file is missing gets no entry, so a lookup in typefaces for that tag returns
        // null.
        for (String tag : fontFiles.keySet()) {
            loadFont(tag, fontFiles.get(tag));
        }
    }

    /**
     * Load the font attached with a tag, and store the Typeface.
     * @param tag Font tag identifier.
     * @param path Font file path.
     */
    private void loadFont(final String tag, @NonNull final String path) {
        Log.i("FangaSettings", "Checking file " + path + " as font file...");

        final File f = new File(path);

        if (f.exists() == false) {
            Log.i("FangaSettings", "File " + path + " not found as font file, setting null value.");
        }
        else {
            Log.i("FangaSettings", "File " + path + " found as font file (" + f + ").");
            typefaces.put(tag, Typeface.createFromFile(path));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // enabled, mode and typefaces are not part of the parcel. An unmarshalled instance has the
        // field defaults for enabled and mode, and typefaces is rebuilt from fontFiles.
        dest.writeString(localesPath);
        dest.writeString(panelingPath);
        dest.writeString(translationPath);
        dest.writeString(fontName);
        dest.writeMap(fontFiles);
    }

}
