/*
 * Opens and versions one SQLite file, centralizedIndex.db, that holds the search index shared by
 * all issues. Creating it runs the schema script from the app assets. Any version change drops
 * every trigger, view and table before recreating them, so an upgrade discards all indexed data.
 * Foreign key checks are switched on each time a writable connection opens.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class CentralizedIndexHelper extends SQLiteOpenHelper
{
	private Context context;

	public CentralizedIndexHelper(Context context, String dbDirectory)
	{
		// The file sits directly in dbDirectory. Raising the version from 42 makes the next open
		// run onUpgrade.
		super(context.getApplicationContext(), dbDirectory + File.separator + "centralizedIndex.db", null, 42);
		this.context = context.getApplicationContext();
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		if (!db.isReadOnly())
		{
			// SQLite keeps foreign keys off per connection unless told otherwise, so this runs on
			// every open; read-only connections skip it.
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		createSchema(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		dropTables(db);
		onCreate(db);
	}

	public void dropTables(SQLiteDatabase db)
	{
		// Triggers and views are dropped before the tables they depend on, and IF EXISTS lets this
		// run on a partly created database.
		db.execSQL("DROP TRIGGER IF EXISTS Text_DELETE");
		db.execSQL("DROP TRIGGER IF EXISTS Indexed_DELETE");
		db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
		db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
		db.execSQL("DROP VIEW IF EXISTS FTSData");
		db.execSQL("DROP VIEW IF EXISTS FTSDataView");
		db.execSQL("DROP TABLE IF EXISTS FTSData");
		db.execSQL("DROP TABLE IF EXISTS TextContent");
		db.execSQL("DROP TABLE IF EXISTS Text");
		db.execSQL("DROP TABLE IF EXISTS Page");
		db.execSQL("DROP TABLE IF EXISTS Layout");
		db.execSQL("DROP TABLE IF EXISTS Indexed");
	}

	private void createSchema(SQLiteDatabase database)
	{
        try
        {
            SqlScripts.executeAsset(context, database, "sql/CentralizedIndexDB.sql");
        }
        catch (IOException e)
        {
            // A missing or unreadable asset aborts database creation with an unchecked exception.
            throw new RuntimeException("Could not read schema asset sql/CentralizedIndexDB.sql", e);
        }
    }
}
