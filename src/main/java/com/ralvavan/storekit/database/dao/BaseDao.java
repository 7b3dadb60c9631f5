/*
 * Gives every DAO here generic OrmLite-backed operations over one entity class: single insert,
 * batch create-or-update under one savepoint, and equality lookup or delete on any column. Each
 * operation first warns when run on the thread named main. SQL errors are caught and printed and
 * turned into null, -1, or an empty or partial result.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.Repository;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao<T, V> implements Repository<T, V> {

    /**
     * Null if createDao failed in the constructor, since that error is only printed.
     */
    protected Dao<T, V> dao;

    public BaseDao(ConnectionSource connectionSource, Class<T> entity) {
        try {
            dao = DaoManager.createDao(connectionSource, entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public T save(T element) {
        checkNotOnMainThread();
        T result = null;
        try {
            // createIfNotExists returns the stored row when one with the same id already exists,
            // otherwise it inserts; result stays null on error.
            result = dao.createIfNotExists(element);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Creates the entity or updates the existing row.
    @Override
    public void remove(T entity) {
        checkNotOnMainThread();
        try {
            dao.createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveAll(List<T> elements) {
        checkNotOnMainThread();
        try {
            // All writes run on one thread-bound connection under a savepoint, so a batch applies
            // as a whole. For example, with three elements where the second fails, the first is
            // rolled back and none are stored.
            DatabaseConnection conn = dao.startThreadConnection();
            try {
                Savepoint savePoint = conn.setSavePoint(null);
                try {
                    for (T element : elements) {
                        dao.createOrUpdate(element);
                    }
                } catch (SQLException e) {
                    conn.rollback(savePoint);
                    // Rethrown so the outer catch prints it; the finally below still releases the
                    // connection.
                    throw e;
                }
                conn.commit(savePoint);
            } finally {
                dao.endThreadConnection(conn);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<T> query(String columnName, Object value) {
        checkNotOnMainThread();
        List<T> elements = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(columnName, value);
            PreparedQuery<T> query = queryBuilder.prepare();

            CloseableIterator<T> iterator = dao.iterator(query);
            while (iterator.hasNext()) {
                elements.add(iterator.next());
            }
            // An empty list comes back when nothing matches; if iteration throws, the rows read so
            // far are returned.
            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elements;
    }

    public int delete(String columnName, Object value) {
        checkNotOnMainThread();
        // -1 signals an error; otherwise this is the number of rows removed, which may be 0.
        int found = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            // Exact match, as query.
            deleteBuilder.where().eq(columnName, value);

            PreparedDelete<T> delete = deleteBuilder.prepare();

            found = dao.delete(delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    public void checkNotOnMainThread() {
        // Only the thread name is checked, and only a stack trace is printed, so the database call
        // still goes ahead on that thread.
        if (Thread.currentThread().getName().contentEquals("main")) {
            new RuntimeException("DataBase request on UI Thread !").printStackTrace();
        }
    }
}
