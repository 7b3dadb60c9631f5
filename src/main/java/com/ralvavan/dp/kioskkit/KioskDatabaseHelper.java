/*
 * Opens the kioskkit.db SQLite database through ORMLite, creates twelve model tables and hands out
 * one cached OrmHelper per model. On a fresh install onCreate builds every table. onUpgrade drops
 * all of them and rebuilds the schema, so raising the version number discards the stored data
 * instead of migrating it. Each getter builds its helper on first use from the shared connection
 * source and returns the same instance afterwards. getSourceDao also reinstalls the Source trigger
 * at that moment.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.UserData;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.dp.kioskkit.model.grouping.TitleProduct;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

class KioskDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each DAO field stays null until its getter first runs, and nothing in this class resets it
     * afterwards.
     */
    private OrmHelper<UserSource, String> userSourceDao;
    private OrmHelper<Issue, String> issueDao;
    private OrmHelper<Title, String> titleDao;
    private OrmHelper<Product2, String> productDao;
    private OrmHelper<ProductPrice, String> productPriceDao;
    private OrmHelper<Source, String> sourceDao;
    private OrmHelper<FeaturedItem2, String> featuredItemDao;
    private OrmHelper<Category, String> categoryDao;
    private OrmHelper<CategoryTitle, String> categoryTitleDao;
    private OrmHelper<CategoryIssue, String> categoryIssueDao;
    private OrmHelper<TitleProduct, String> titleProductDao;
    private OrmHelper<UserData, String> userDataDao;

    public KioskDatabaseHelper(Context context) {
        // The null argument selects the default cursor factory. Bumping 59 makes existing installs
        // run onUpgrade, which drops every table.
        super(context, "kioskkit.db", null, 59);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A SQLException skips the createTable calls that follow it, and is printed rather than
        // rethrown.
        try {
            TableUtils.createTable(connectionSource, Product2.class);
            TableUtils.createTable(connectionSource, Source.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, UserSource.class);
            TableUtils.createTable(connectionSource, FeaturedItem2.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryTitle.class);
            TableUtils.createTable(connectionSource, CategoryIssue.class);
            TableUtils.createTable(connectionSource, TitleProduct.class);
            TableUtils.createTable(connectionSource, UserData.class);
            TableUtils.createTable(connectionSource, ProductPrice.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that doesn't exist doesn't halt the
            // sequence. All twelve tables are dropped, user data included, before the rebuild.
            TableUtils.dropTable(connectionSource, UserData.class, true);
            TableUtils.dropTable(connectionSource, TitleProduct.class, true);
            TableUtils.dropTable(connectionSource, CategoryIssue.class, true);
            TableUtils.dropTable(connectionSource, CategoryTitle.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, FeaturedItem2.class, true);
            TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource, Product2.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, UserSource.class, true);
            TableUtils.dropTable(connectionSource, Title.class, true);
            TableUtils.dropTable(connectionSource, ProductPrice.class, true);

            // The one-argument onCreate comes from OrmLiteSqliteOpenHelper and leads to the
            // two-argument onCreate above with the helper's connection source.
            onCreate(database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public OrmHelper<UserSource, String> getUserSourceDao() {
        // The helper is built on the first call and reused afterwards. Every getter below follows
        // this pattern except getSourceDao, which adds a trigger step.
        if (userSourceDao == null)
            userSourceDao = new OrmHelper<>(getConnectionSource(), UserSource.class);

        return userSourceDao;
    }

    public OrmHelper<Issue, String> getIssueDao() {
        if (issueDao == null)
            issueDao = new OrmHelper<>(getConnectionSource(), Issue.class);

        return issueDao;
    }

    public OrmHelper<Title, String> getTitleDao() {
        if (titleDao == null)
            titleDao = new OrmHelper<>(getConnectionSource(), Title.class);

        return titleDao;
    }

    public OrmHelper<Product2, String> getProductDao() {
        if (productDao == null)
            productDao = new OrmHelper<>(getConnectionSource(), Product2.class);

        return productDao;
    }

    public OrmHelper<ProductPrice, String> getProductPriceDao() {
        if (productPriceDao == null)
            productPriceDao = new OrmHelper<>(getConnectionSource(), ProductPrice.class);

        return productPriceDao;
    }

    public OrmHelper<Source, String> getSourceDao() {
        // The trigger is reinstalled only when the Source helper is first built, not on every
        // call.
        if (sourceDao == null) {
            sourceDao = new OrmHelper<>(getConnectionSource(), Source.class);
            SqlStatements sourceHashTrigger = new KeepSourceHashTrigger();
            // The drop runs before the create so that CREATE TRIGGER never meets an existing
            // trigger of the same name, and the definition from KeepSourceHashTrigger is always
            // the one installed.
            sourceDao.executeRaw(sourceHashTrigger.getTeardownSql());
            sourceDao.executeRaw(sourceHashTrigger.getSetupSql());
        }

        return sourceDao;
    }


    public OrmHelper<FeaturedItem2, String> getFeaturedItemDao() {
        if (featuredItemDao == null)
            featuredItemDao = new OrmHelper<>(getConnectionSource(), FeaturedItem2.class);

        return featuredItemDao;
    }

    public OrmHelper<Category, String> getCategoryDao() {
        if (categoryDao == null)
            categoryDao = new OrmHelper<>(getConnectionSource(), Category.class);

        return categoryDao;
    }

    public OrmHelper<CategoryTitle, String> getCategoryTitleDao() {
        if (categoryTitleDao == null)
            categoryTitleDao = new OrmHelper<>(getConnectionSource(), CategoryTitle.class);

        return categoryTitleDao;
    }

    public OrmHelper<CategoryIssue, String> getCategoryIssueDao() {
        if (categoryIssueDao == null)
            categoryIssueDao = new OrmHelper<>(getConnectionSource(), CategoryIssue.class);

        return categoryIssueDao;
    }

    public OrmHelper<TitleProduct, String> getTitleProductDao() {
        if (titleProductDao == null)
            titleProductDao = new OrmHelper<>(getConnectionSource(), TitleProduct.class);

        return titleProductDao;
    }


    public OrmHelper<UserData, String> getUserDataDao() {
        if (userDataDao == null)
            userDataDao = new OrmHelper<>(getConnectionSource(), UserData.class);

        return userDataDao;
    }
}
