/*
 * Opens the SQLite database that holds the annotation, reference cache and application cache
 * tables, and creates each table from its definition on first use. getInstance gives access to one
 * shared instance. buildCreateTableSql turns a definition's column map into a create statement.
 * Any version change drops and recreates every table.
 */
package com.ralvavan.dp.reader.model.annotations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnotationsDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ralvavan_pdf_text_annotation.db";
	/**
	 * Raising this value makes onUpgrade drop all three tables, which discards the stored data.
	 */
	private static final int DATABASE_VERSION = 29;
    private Context appContext;
	private static AnnotationsDatabaseHelper instance = null;
	protected List<TableDefinition> tables;

	public AnnotationsDatabaseHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = context.getApplicationContext();
		initTables();
	}

	/**
	 * Creates the shared instance lazily; the method is synchronized so that concurrent first
	 * calls do not build two helpers.
	 */
	public synchronized static AnnotationsDatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new AnnotationsDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * This must run before onCreate, which iterates the list; the constructor calls it.
	 */
	private void initTables() {
		tables = new ArrayList<>();
		tables.add(new TableRepository.AnnotationsTable());
		tables.add(new TableRepository.ReferenceCachesTable());
		tables.add(new TableRepository.ApplicationCachesTable());

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (TableDefinition table : tables) {
			db.execSQL(table.getCreateSql());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (TableDefinition tableDefinition : tables) {
			db.execSQL("drop table if exists " + tableDefinition.getTableName());
		}
		onCreate(db);
	}

	public interface TableDefinition {
		String getTableName();

		String getCreateSql();

		Map<String, String> getColumns();

		String getPrimaryKey();

		String getIdColumn();
	}

	public static String buildCreateTableSql(TableDefinition table) {
		final StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(table.getTableName());
		builder.append(" ( ");
		for (Map.Entry<String, String> entry : table.getColumns().entrySet()) {
			builder.append(entry.getKey()).append(" ").append(entry.getValue()).append(",");
		}
        // The deleteCharAt in the condition removes the comma after the last column, giving for
        // example "create table t ( a text,b integer );".
        if (builder.length() > 0 && builder.deleteCharAt(builder.length() - 1).equals(',')) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append(" );");
		return builder.toString();
	}

    public void deleteDatabase() {
        appContext.deleteDatabase(DATABASE_NAME);
    }
}
