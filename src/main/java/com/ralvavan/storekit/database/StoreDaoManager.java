/*
 * Hands out one repository per stored table, each built lazily over the connection source of the
 * single DatabaseHelper made in the constructor. Every getter creates its DAO on first request and
 * returns that same instance afterwards, so all callers of one manager share the DAOs. getAllDaos
 * gathers nine of them into a cached list for code that works over every keyed repository. The
 * localisation repository is kept out of that list.
 */
package com.ralvavan.storekit.database;

import android.content.Context;

import com.ralvavan.storekit.database.dao.ArticleDaoImpl;
import com.ralvavan.storekit.database.dao.CategoryDaoImpl;
import com.ralvavan.storekit.database.dao.EditionDaoImpl;
import com.ralvavan.storekit.database.dao.IssueDaoImpl;
import com.ralvavan.storekit.database.dao.LocalisationDaoImpl;
import com.ralvavan.storekit.database.dao.PageDaoImpl;
import com.ralvavan.storekit.database.dao.PublicationDaoImpl;
import com.ralvavan.storekit.database.dao.StoreDaoImpl;
import com.ralvavan.storekit.database.dao.SubscriptionDaoImpl;
import com.ralvavan.storekit.database.dao.TagDaoImpl;
import com.ralvavan.storekit.repository.ArticleRepository;
import com.ralvavan.storekit.repository.BookRepository;
import com.ralvavan.storekit.repository.BundleRepository;
import com.ralvavan.storekit.repository.CategoryRepository;
import com.ralvavan.storekit.repository.ElementRepository;
import com.ralvavan.storekit.repository.IssueRepository;
import com.ralvavan.storekit.repository.KeyedRepository;
import com.ralvavan.storekit.repository.MediaRepository;
import com.ralvavan.storekit.repository.PageRepository;
import com.ralvavan.storekit.repository.ProductRepository;
import com.ralvavan.storekit.repository.SubscriptionRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreDaoManager {

    /**
     * Created once in the constructor; its connection source backs every DAO this manager builds.
     */
    private DatabaseHelper helper;

    /**
     * Each repository field stays null until its getter first runs, and then holds that DAO for
     * the manager's lifetime.
     */
    private ElementRepository localisationDao;
    private BookRepository storeDao;
    private IssueRepository issueDao;
    private SubscriptionRepository tagDao;
    private PageRepository pageDao;
    private BundleRepository publicationDao;
    private CategoryRepository articleDao;
    private MediaRepository editionDao;
    private ArticleRepository categoryDao;
    private ProductRepository subscriptionDao;

    /**
     * Built by getAllDaos on its first call and reused afterwards.
     */
    private List<KeyedRepository> allDaos;

    /**
     * Only builds the helper; no DAO or table is touched until a getter runs.
     */
    public StoreDaoManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public ElementRepository getLocalisationDao() {
        if (localisationDao == null) {
            // Reads StoreModel rows. It is the only repository here built directly on BaseDao
            // rather than BaseStoreEntityDao.
            localisationDao = new LocalisationDaoImpl(helper.getConnectionSource());
        }
        return localisationDao;
    }

    public BookRepository getStoreDao() {
        if (storeDao == null) {
            // Backed by the BannerElement table.
            storeDao = new StoreDaoImpl(helper.getConnectionSource());
        }
        return storeDao;
    }

    public IssueRepository getIssueDao() {
        if (issueDao == null) {
            // Backed by the ListElement table.
            issueDao = new IssueDaoImpl(helper.getConnectionSource());
        }
        return issueDao;
    }

    public ArticleRepository getCategoryDao() {
        if (categoryDao == null) {
            // Backed by the CardElement table.
            categoryDao = new CategoryDaoImpl(helper.getConnectionSource());
        }
        return categoryDao;
    }

    public MediaRepository getEditionDao() {
        if (editionDao == null) {
            // Backed by the GridElement table.
            editionDao = new EditionDaoImpl(helper.getConnectionSource());
        }
        return editionDao;
    }

    public SubscriptionRepository getTagDao() {
        if (tagDao == null) {
            // Backed by the PagerElement table.
            tagDao = new TagDaoImpl(helper.getConnectionSource());
        }
        return tagDao;
    }

    public PageRepository getPageDao() {
        if (pageDao == null) {
            // Backed by the NativeElement table.
            pageDao = new PageDaoImpl(helper.getConnectionSource());
        }
        return pageDao;
    }

    public BundleRepository getPublicationDao() {
        if (publicationDao == null) {
            // Backed by the StoreElementVideo table.
            publicationDao = new PublicationDaoImpl(helper.getConnectionSource());
        }
        return publicationDao;
    }

    public CategoryRepository getArticleDao() {
        if (articleDao == null) {
            // Backed by the MediaElement table.
            articleDao = new ArticleDaoImpl(helper.getConnectionSource());
        }
        return articleDao;
    }

    public ProductRepository getSubscriptionDao() {
        if (subscriptionDao == null) {
            // Backed by the StoreElementSubscription table.
            subscriptionDao = new SubscriptionDaoImpl(helper.getConnectionSource());
        }
        return subscriptionDao;
    }

    public List<KeyedRepository> getAllDaos() {
        if (allDaos == null) {
            // A CopyOnWriteArrayList lets callers iterate while another thread changes the list,
            // each iteration seeing a snapshot.
            allDaos = new CopyOnWriteArrayList<KeyedRepository>();

            // Goes through the getters so the list holds the very instances they return: nine
            // repositories, without the localisation one.
            allDaos.add(getSubscriptionDao());
            allDaos.add(getStoreDao());
            allDaos.add(getIssueDao());
            allDaos.add(getTagDao());
            allDaos.add(getPageDao());
            allDaos.add(getPublicationDao());
            allDaos.add(getArticleDao());
            allDaos.add(getEditionDao());
            allDaos.add(getCategoryDao());
        }
        return allDaos;
    }
}
