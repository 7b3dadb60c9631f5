/*
 * Opens the bookmarks database file through one lazily created OrmLite helper shared by all
 * callers. isAvailable looks only at the file on disk, getStore returns the shared helper
 * (creating it on the first call), and clear closes that helper and deletes the file. After clear,
 * the next getStore builds a new helper rather than reusing the closed one. Collection reads the
 * issues through the helper's DAO.
 */
package com.ralvavan.dp.reader.annotations.export.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvavan.dp.reader.annotations.export.bookmark.Bookmark;
import com.ralvavan.dp.reader.annotations.export.bookmark.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.export.bookmark.BookmarkNote;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The old bookmark store: an OrmLite database of issues (BookmarkIssue) with their bookmarks and
 * notes. AnnotationExporter reads it once into the annotation repository and then clears it.
 */
public class AnnotationDatabase extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bookmarks.db";
    private static final int DATABASE_VERSION = 1;

    private static AnnotationDatabase instance;

    private final Collection collection = new Collection();

    private AnnotationDatabase(Context context) {
        // The static instance keeps the application context rather than the caller's, so it does
        // not hold on to an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * @return whether the old store exists on this device.
     */
    public static boolean isAvailable(Context context) {
        // Only the file's path is checked, so this neither opens nor creates the database.
        return context.getDatabasePath(DATABASE_NAME).exists();
    }

    public static synchronized AnnotationDatabase getStore(Context context) {
        if (instance == null) {
            instance = new AnnotationDatabase(context);
        }
        return instance;
    }

    /**
     * Deletes the old store.
     */
    public static synchronized void clear(Context context) {
        if (instance != null) {
            instance.close();
            // Dropping the closed helper makes the next getStore create a fresh one instead of
            // returning a closed connection.
            instance = null;
        }
        context.deleteDatabase(DATABASE_NAME);
    }

    public Collection getCollection() {
        return collection;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves any existing table as it is, so running this again on
            // a store that already has the tables changes nothing.
            TableUtils.createTableIfNotExists(connectionSource, BookmarkIssue.class);
            TableUtils.createTableIfNotExists(connectionSource, Bookmark.class);
            TableUtils.createTableIfNotExists(connectionSource, BookmarkNote.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The issues of the store, each with its bookmarks and notes (loaded with it).
     */
    public class Collection {

        public List<BookmarkIssue> getIssues() {
            try {
                return getDao(BookmarkIssue.class).queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
                return new ArrayList<BookmarkIssue>();
            }
        }
    }
}
