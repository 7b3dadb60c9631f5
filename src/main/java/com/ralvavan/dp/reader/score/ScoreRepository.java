package com.ralvavan.dp.reader.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.model.ScoreEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the reader keeps for the open issue between sessions: game scores, drawings of the draw
 * elements, the page last shown in each article and the quick action setting. The reader opens it
 * for its issue; before that {@link #getInstance()} gives null.
 */
public class ScoreRepository {

    private static final String TAG = "ScoreRepository";

    private static ScoreRepository instance;

    private final SharedPreferences preferences;
    private final File drawingsDirectory;

    private ScoreRepository(Context context, String issueKey) {
        String name = "reader_" + Integer.toHexString(issueKey.hashCode());
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.drawingsDirectory = new File(context.getFilesDir(), name + File.separator + "drawings");
    }

    /**
     * Opens the repository of the given issue; it becomes the one {@link #getInstance()} gives.
     *
     * @param issueKey a key of the issue, its folder path for example
     */
    public static synchronized ScoreRepository open(Context context, String issueKey) {
        instance = new ScoreRepository(context.getApplicationContext(), issueKey);
        return instance;
    }

    /**
     * @return the repository of the open issue, or null when no issue is open.
     */
    public static synchronized ScoreRepository getInstance() {
        return instance;
    }

    /**
     * Forgets the open issue.
     */
    public static synchronized void close() {
        instance = null;
    }

    // Quick action

    /**
     * @return whether the quick action buttons are shown (they are until the user hides them).
     */
    public boolean isAvailable() {
        return isQuickActionVisible();
    }

    public boolean isQuickActionVisible() {
        return preferences.getBoolean("quickAction", true);
    }

    public void setQuickActionVisible(boolean visible) {
        preferences.edit().putBoolean("quickAction", visible).apply();
    }

    public boolean isQuickActionEnabled() {
        return isQuickActionVisible();
    }

    public void setQuickActionEnabled(boolean enabled) {
        setQuickActionVisible(enabled);
    }

    // Page positions

    /**
     * @return the page last shown in the given article, 0 if none was saved.
     */
    public int getSavedPageIndex(int articleIndex) {
        return preferences.getInt("page_" + articleIndex, 0);
    }

    public void setSavedPageIndex(int articleIndex, int pageIndex) {
        preferences.edit().putInt("page_" + articleIndex, pageIndex).apply();
    }

    // Scores

    /**
     * @return the scores saved under the key, in the order they were added; a new list the caller
     * may change.
     */
    public List<ScoreEntry> getScores(String key) {
        List<ScoreEntry> result = new ArrayList<ScoreEntry>();
        String json = preferences.getString("scores_" + key, null);
        if (json != null) {
            for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                result.add(new ScoreEntry(object.get("name").getAsString(), object.get("score").getAsLong()));
            }
        }
        return result;
    }

    public void addScore(String key, ScoreEntry entry) {
        JsonArray array = new JsonArray();
        for (ScoreEntry score : getScores(key)) {
            array.add(score.toJson());
        }
        array.add(entry.toJson());
        preferences.edit().putString("scores_" + key, array.toString()).apply();
    }

    // Drawings

    /**
     * @return the files of the drawings saved for the element, by page index.
     */
    public Map<Integer, String> getDrawings(String elementId) {
        Map<Integer, String> result = new HashMap<Integer, String>();
        File[] files = new File(drawingsDirectory, elementId).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".png")) {
                    try {
                        result.put(Integer.parseInt(name.substring(0, name.length() - 4)), file.getAbsolutePath());
                    } catch (NumberFormatException e) {
                        // not a page drawing
                    }
                }
            }
        }
        return result;
    }

    /**
     * Saves the drawing of the element on a page.
     *
     * @return the path of the saved file, or null if it could not be written.
     */
    public String saveDrawing(String elementId, int pageIndex, Bitmap bitmap) {
        File directory = new File(drawingsDirectory, elementId);
        directory.mkdirs();
        File file = new File(directory, pageIndex + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                Log.e(TAG, "Cannot save drawing " + file);
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "Cannot save drawing " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public void clearDrawings(String elementId) {
        File[] files = new File(drawingsDirectory, elementId).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
