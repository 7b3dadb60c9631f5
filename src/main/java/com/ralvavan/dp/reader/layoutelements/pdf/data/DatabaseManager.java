package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;
import com.ralvavan.dp.reader.model.annotations.database.ApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.database.ReferenceCachesSqlMapper;
import com.ralvavan.dp.reader.model.annotations.database.TableRepository;

/**
 * Helper pour gérer la base de données. A utiliser impérativement avant toute
 * manipulation de base de données. (Permet de n'initialiser qu'un SQLite pour
 * toute l'appli)
 */
public class DatabaseManager {
    /**
     * Instance du database manager.
     */
    public static DatabaseManager _instance;
    /**
     * Base de données partagée par toute l'application.
     */
    AnnotationsDatabaseHelper _database;

    private DatabaseManager(Context context) {
        _database = AnnotationsDatabaseHelper.getInstance(context);
    }
    /**
     * Création du singleton.
     *
     * @param context application context
     * @return the singleton instance
     */
    public static DatabaseManager getInstance(Context context) {
        // Only the first call's context is used; later calls return the cached manager whatever
        // context they pass.
        if (_instance == null) {
            _instance = new DatabaseManager(context);
        }
        return _instance;
    }

    // ////////////////////////////////////////////////////////////
    // //// GETTER ///
    // ///////////////////////////////////////////////////////////
    public AnnotationsDatabaseHelper getDatabase() {
        return _database;
    }


    /**
     * Each call builds a new repository over the same shared helper, so repositories can be
     * created freely.
     */
    public TableRepository getAnnotationRepository() {
        return new TableRepository(_database, new AnnotationMapper(), new TableRepository.AnnotationsTable());
    }


    public TableRepository.ReferenceCachesRepository getReferenceCachesRepository() {
        return new TableRepository.ReferenceCachesRepository(_database, new ReferenceCachesSqlMapper());
    }

    public TableRepository.ApplicationCachesRepository getApplicationCachesRepository() {
        return new TableRepository.ApplicationCachesRepository(_database, new ApplicationCachesMapper());
    }

    /**
     * Suppression de la base de données.
     */
    public void deleteDatabase() {
        _database.deleteDatabase();
    }

    /**
     * Libération du singleton.
     */
    public static void release() {
        // This only drops the reference; the next getInstance builds a new manager, which asks
        // AnnotationsDatabaseHelper.getInstance for its helper again.
        _instance = null;
    }
}
