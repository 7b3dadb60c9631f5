/*
 * Opens the SQLite file store_model.db through OrmLite and owns its schema. On first creation it
 * builds one table for StoreModel and one for each of nine element classes. When the schema number
 * changes, it drops all ten tables and builds them again, so every stored row is lost on upgrade.
 * StoreDaoManager creates this helper and hands its connection source to each DAO it builds.
 */
package com.ralvavan.storekit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.storekit.entity.BannerElement;
import com.ralvavan.storekit.entity.CardElement;
import com.ralvavan.storekit.entity.GridElement;
import com.ralvavan.storekit.entity.ListElement;
import com.ralvavan.storekit.entity.MediaElement;
import com.ralvavan.storekit.entity.NativeElement;
import com.ralvavan.storekit.entity.PagerElement;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		// Schema version 8: raising this number makes the platform call onUpgrade on the next
		// open, which wipes and recreates every table. The null argument is the cursor factory, so
		// the default one is used.
		super(context, "store_model.db", null, 8);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Tables are created one after another. If any createTable throws, the ones after it in
		// the list are not created, and the error is only printed, not rethrown.
		try {
			TableUtils.createTable(connectionSource, StoreModel.class);

			TableUtils.createTable(connectionSource, BannerElement.class);
			TableUtils.createTable(connectionSource, ListElement.class);
			TableUtils.createTable(connectionSource, PagerElement.class);
			TableUtils.createTable(connectionSource, NativeElement.class);
			TableUtils.createTable(connectionSource, StoreElementVideo.class);
			TableUtils.createTable(connectionSource, MediaElement.class);
			TableUtils.createTable(connectionSource, GridElement.class);
			TableUtils.createTable(connectionSource, CardElement.class);
			TableUtils.createTable(connectionSource, StoreElementSubscription.class);

		} catch (SQLException exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag tells dropTable to ignore errors, so a table that does not exist yet
			// does not stop the rest. StoreModel is dropped last, after all element tables.
			// oldVersion and newVersion are not read, so every upgrade does the same full drop.
			TableUtils.dropTable(connectionSource, StoreElementSubscription.class, true);
			TableUtils.dropTable(connectionSource, BannerElement.class, true);
			TableUtils.dropTable(connectionSource, ListElement.class, true);
			TableUtils.dropTable(connectionSource, PagerElement.class, true);
			TableUtils.dropTable(connectionSource, NativeElement.class, true);
			TableUtils.dropTable(connectionSource, StoreElementVideo.class, true);
			TableUtils.dropTable(connectionSource, MediaElement.class, true);
			TableUtils.dropTable(connectionSource, GridElement.class, true);
			TableUtils.dropTable(connectionSource, CardElement.class, true);
			TableUtils.dropTable(connectionSource, StoreModel.class, true);

			// Rebuilds the schema through the single-argument onCreate inherited from
			// OrmLiteSqliteOpenHelper, which supplies a connection source and calls the
			// two-argument onCreate above.
			onCreate(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
