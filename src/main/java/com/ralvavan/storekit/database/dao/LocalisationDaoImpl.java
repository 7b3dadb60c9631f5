/*
 * Serves StoreModel rows identified by a key and a locale. One stateful summary object lists or
 * deletes the rows of a key whose locale is outside a given list. upsert copies shared fields to
 * the other locales of a key.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.ElementRepository;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class LocalisationDaoImpl extends BaseDao<StoreModel, String>
        implements ElementRepository {

	/**
	 * One instance per DAO is returned by every summary() call. assignTags must therefore run
	 * before findAll or count, and all callers of this DAO share its key and locales.
	 */
	private final ElementSummary localisationQuery = new ElementSummary() {

		String key;
		List<String> locales;

		@Override
		public void assignTags(String key, List<String> locales) {
			this.key = key;
			this.locales = locales;
		}

		@Override
		public List<StoreModel> findAll() {

			checkNotOnMainThread();

			// Stays null when the query fails, so callers get null rather than an empty list.
			List<StoreModel> queryResult = null;

			try {
				QueryBuilder<StoreModel, String> queryBuilder = dao.queryBuilder();
				applyFilter(queryBuilder.where(), key, locales);
				queryResult = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return queryResult;
		}

		// Deletes the matching rows and returns how many were removed.
		@Override
		public int count() {

			checkNotOnMainThread();

			// Stays 0 both when nothing matched and when the delete failed.
			int found = 0;
			try {
				DeleteBuilder<StoreModel, String> deleteBuilder = dao.deleteBuilder();
				applyFilter(deleteBuilder.where(), key, locales);
				found = deleteBuilder.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return found;
		}

		// Builds locale NOT IN locales AND key = key. With key k and locales en and fr, a row k/de
		// matches while k/en does not.
		private void applyFilter(Where<StoreModel, String> where, String key, List<String> locales) {
			try {
				where.notIn("locale", locales);
				where.and().eq("key", key);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	};

	public LocalisationDaoImpl(ConnectionSource connectionSource) {
		super(connectionSource, StoreModel.class);
	}

	@Override
	public ElementSummary summary() {
		return localisationQuery;
	}

	@Override
	public int upsert(String key, String locale, boolean isDefault, String displayName, boolean hasLocalisationsSwitch) {

		checkNotOnMainThread();

		int updated = 0;

		UpdateBuilder<StoreModel, String> updateBuilder = dao.updateBuilder();
		try {
			// Targets the key's rows in every other locale; the row of the given locale itself is
			// not changed, and no row is inserted.
			updateBuilder.where().eq("key", key).and().not().eq("locale", locale);
			updateBuilder.updateColumnValue("displayName", displayName);
			updateBuilder.updateColumnValue("hasLocalisationsSwitch", hasLocalisationsSwitch);
			// When the given locale becomes default, the key's other locales lose their default
			// flag; otherwise isDefault is left as it is.
			if (isDefault) {
				updateBuilder.updateColumnValue("isDefault", false);
			}
			updated = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Number of rows changed, or 0 on error.
		return updated;
	}
}
