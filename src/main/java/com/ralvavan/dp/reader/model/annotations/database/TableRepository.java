/*
 * Generic SQLite repository that reads and writes one table through a table definition and a
 * mapper. The definition gives the table name, the columns to query, the primary key used by
 * delete and the id column used by findOneById. The mapper turns cursor rows into objects, and
 * objects into ContentValues and keys. Nested classes define the three tables and bind typed
 * repositories to them. Saves insert or replace by primary key, so saving an object whose key
 * already exists overwrites that row.
 */
package com.ralvavan.dp.reader.model.annotations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableRepository<A> implements IRepository<A> {

	private AnnotationsDatabaseHelper databaseHelper;
	private AnnotationsDatabaseHelper.TableDefinition table;
	/**
	 * Set by the constructor; converts rows and supplies the save values and delete keys.
	 */
	public ISqlMapper<A> mapper;

	public TableRepository(AnnotationsDatabaseHelper databaseHelper, ISqlMapper<A> mapper, AnnotationsDatabaseHelper.TableDefinition table) {
		this.databaseHelper = databaseHelper;
		this.table = table;
		this.mapper = mapper;
	}

	@Override
	public List<A> find(ObjectCriteria objectCriteria) {
		List<A> results = null;
		String[] columns = new String[table.getColumns().keySet().size()];
		table.getColumns().keySet().toArray(columns);
		Cursor cursor = databaseHelper.getReadableDatabase().query(table.getTableName(),
				columns, objectCriteria.getStringConditions(), objectCriteria.getParams(),
				null, null, null);
		if (cursor != null) {
			results = new ArrayList<>();
			// On an empty result, isAfterLast is already true, so the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				A entry = mapper.convert(cursor);
				results.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return results;
	}

	@Override
	public List<A> getAll() {
		List<A> results = null;
		String[] columns = new String[table.getColumns().keySet().size()];
		table.getColumns().keySet().toArray(columns);
		Cursor cursor = databaseHelper.getReadableDatabase().query(table.getTableName(),
				columns, null, null, null, null, null);
		if (cursor != null) {
			results = new ArrayList<>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				A entry = mapper.convert(cursor);
				results.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return results;
	}

	@Override
	public boolean save(A objectToSave) {
		boolean res = false;
		try {
			if (objectToSave != null) {
				ContentValues values = mapper.createSaveValues(objectToSave);
				long value = databaseHelper.getWritableDatabase().insertWithOnConflict(table.getTableName(), null,
						values, SQLiteDatabase.CONFLICT_REPLACE);

				if (value >= 0) {
					res = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public boolean delete(A objectToDelete) {
		boolean res = false;
		if (objectToDelete != null) {
			int nbAffectedRows = databaseHelper.getWritableDatabase().delete(table.getTableName(),
					table.getPrimaryKey() + "= ?", new String[] {mapper.getInternalId(objectToDelete) });
			res = nbAffectedRows > 0;
		}
		return res;
	}

	@Override
	public A findOneById(final String id) {
		A result = null;
		List<A> results = find(new ObjectCriteria() {
			@Override
			public String getStringConditions() {
				return table.getIdColumn() + "= ?";
			}

			@Override
			public String[] getParams() {
				return new String[] {id};
			}
		});
		if (results != null && results.size() == 1) {
			result = results.get(0);
		}
		return result;
	}

	@Override
	public A create() {
		return mapper.create();
	}

	public static class AnnotationsTable implements AnnotationsDatabaseHelper.TableDefinition {

		/**
		 * HashMap order decides the column order in the create statement and in queries; mappers
		 * read columns by name, so the order does not affect them.
		 */
		private Map<String, String> columns = new HashMap<>();

		public AnnotationsTable() {
			// internalId is the primary key, and id stays a plain text column, so one id can
			// appear in several rows.
			columns.put(getPrimaryKey(), "text primary key");
			columns.put(AnnotationMapper.COLUMN_ID, "text");
			columns.put(AnnotationMapper.COLUMN_START_X, "real not null");
			columns.put(AnnotationMapper.COLUMN_START_Y, "real not null");
			columns.put(AnnotationMapper.COLUMN_END_X, "real not null");
			columns.put(AnnotationMapper.COLUMN_END_Y, "real not null");
			columns.put(AnnotationMapper.COLUMN_EXCERPT, "text");
			columns.put(AnnotationMapper.COLUMN_PDF_PATH, "text");
			columns.put(AnnotationMapper.COLUMN_COLOR, "integer");
			columns.put(AnnotationMapper.COLUMN_CREATION_DATE, "integer");
			columns.put(AnnotationMapper.COLUMN_MODIFICATION_DATE, "integer");
			columns.put(AnnotationMapper.COLUMN_SELECTION_MODE, "integer");
			columns.put(AnnotationMapper.COLUMN_USER_ID, "text");
			columns.put(AnnotationMapper.COLUMN_REF_ID, "text");
			columns.put(AnnotationMapper.COLUMN_DELETED, "integer");
			columns.put(AnnotationMapper.COLUMN_PATH, "text");
			columns.put(AnnotationMapper.COLUMN_LOCATION_ID, "text");
			columns.put(AnnotationMapper.COLUMN_LOCATION_TYPE, "text");
			columns.put(AnnotationMapper.COLUMN_READER_ID, "text");
			columns.put(AnnotationMapper.COLUMN_TEXT, "text");
			columns.put(AnnotationMapper.COLUMN_TITLE, "text");
			columns.put(AnnotationMapper.COLUMN_NOTE, "text");
			columns.put(AnnotationMapper.COLUMN_METADATA, "text");
		}

		@Override
		public String getTableName() {
			return "annotations";
		}

		@Override
		public String getCreateSql() {
			// Returns the create table statement and the index statement joined by a newline.
			return AnnotationsDatabaseHelper.buildCreateTableSql(this) + "\n" + buildIndexSql();
		}

		private String buildIndexSql() {
			return "CREATE INDEX " + getTableName() + "_idx ON " + getTableName() + " (user_id,ref_id,path);";
		}

		@Override
		public Map<String, String> getColumns() {
			return columns;
		}

		@Override
		public String getPrimaryKey() {
			return AnnotationMapper.COLUMN_INTERNAL_ID;
		}

		@Override
		public String getIdColumn() {
			return AnnotationMapper.COLUMN_ID;
		}
	}

	public static class ReferenceCachesTable implements AnnotationsDatabaseHelper.TableDefinition {

		private Map<String, String> columns = new HashMap<>();

		public ReferenceCachesTable() {
			// The primary key is internalId; the type name "number" gives modification_date
			// numeric affinity in SQLite.
			columns.put(getPrimaryKey(), "text primary key");
			columns.put("id", "text");
			columns.put("app_id", "text");
			columns.put("user_id", "text");
			columns.put("ref_id", "text");
			columns.put("modification_date", "number");
		}

		@Override
		public String getTableName() {
			return "referencecaches";
		}

		@Override
		public String getCreateSql() {
			return AnnotationsDatabaseHelper.buildCreateTableSql(this);
		}

		@Override
		public Map<String, String> getColumns() {
			return columns;
		}

		@Override
		public String getPrimaryKey() {
			return "internalId";
		}

		@Override
		public String getIdColumn() {
			return "id";
		}
	}

	public static class ApplicationCachesTable implements AnnotationsDatabaseHelper.TableDefinition {

		private Map<String, String> columns = new HashMap<>();

		public ApplicationCachesTable() {
			// The id column is both the primary key and the id column and holds appId#userId, so
			// findOneById returns at most one row.
			columns.put(getPrimaryKey(), "text primary key");
			columns.put(ApplicationCachesMapper.COLUMN_SYNCHRONIZATION_DATE, "number");
		}

		@Override
		public String getTableName() {
			return "applicationcaches";
		}

		@Override
		public String getCreateSql() {
			return AnnotationsDatabaseHelper.buildCreateTableSql(this);
		}

		@Override
		public Map<String, String> getColumns() {
			return columns;
		}

		@Override
		public String getPrimaryKey() {
			return ApplicationCachesMapper.COLUMN_ID;
		}

		@Override
		public String getIdColumn() {
			return getPrimaryKey();
		}
	}

	/**
	 * Binds the caller's mapper to a new ApplicationCachesTable; the reference caches and
	 * annotation repositories below follow the same pattern.
	 */
	public static class ApplicationCachesRepository extends TableRepository<IApplicationCaches> {
		public ApplicationCachesRepository(AnnotationsDatabaseHelper databaseHelper, ISqlMapper<IApplicationCaches> mapper) {
			super(databaseHelper, mapper, new ApplicationCachesTable());
		}
	}

	public static class ReferenceCachesRepository extends TableRepository<IReferenceCaches> {
		public ReferenceCachesRepository(AnnotationsDatabaseHelper databaseHelper, ISqlMapper<IReferenceCaches> mapper) {
			super(databaseHelper, mapper, new ReferenceCachesTable());
		}
	}

	public static class AnnotationRepository extends TableRepository<IAnnotation> {
		public AnnotationRepository(AnnotationsDatabaseHelper databaseHelper, ISqlMapper<IAnnotation> mapper) {
			super(databaseHelper, mapper, new AnnotationsTable());
		}
	}
}
