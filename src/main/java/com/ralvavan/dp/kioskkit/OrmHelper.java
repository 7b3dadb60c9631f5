/*
 * Wraps one ORMLite Dao for entity type T with id type V, turning common SQL shapes into single
 * calls: equality, null, OR-list and distinct-column selects, filtered updates, and deletes by
 * value, pattern or prepared batch. Each operation builds a QueryBuilder, UpdateBuilder or
 * DeleteBuilder on the shared dao, prepares it, and then either copies the resulting objects into
 * a fresh list or reads raw string rows. SQL errors are caught and printed, not thrown. Query
 * methods return whatever was collected, often an empty list, while updateWhere and the delete
 * methods return -1 and executeRaw returns 0. BatchDelete.executeAll instead propagates its
 * exception, and bulk writes run on one thread connection under a savepoint.
 */
package com.ralvavan.dp.kioskkit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class OrmHelper<T, V> {
    private Dao<T, V> dao;

    /**
     * @param connectionSource the ConnectionSource used to connect to bdd
     * @param clazz            Table entity passed into the dao fields must
     *                         correspond with the class fields annotation.
     */
    public OrmHelper(ConnectionSource connectionSource, Class<T> clazz) {
        try {
            // If creation throws, the exception is only printed and dao stays null for the life of
            // this helper.
            this.dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Dao<T, V> getDao() {
        return dao;
    }

    /**
     * Gives object an empty foreign collection for the named field, so items can be added to it
     * from the start; failures are only printed.
     */
    public void assignForeignCollection(T object, String field) {
        try {
            dao.assignEmptyForeignCollection(object, field);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row, or updates it when a row with the same id exists; a SQLException is printed
     * and the call returns normally.
     */
    public void createOrUpdate(T data) {
        checkNotMainThread();
        try {
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createOrUpdateAll(Collection<T> list) {
        checkNotMainThread();
        // Passing null statements runs only the row writes, with no raw setup or teardown SQL
        // around them.
        createOrUpdateAllWithStatements(list, null);
    }

    public void createOrUpdateAllWithStatements(Collection<T> list, SqlStatements sqlStatements) {
        checkNotMainThread();
        try {
            // Every statement below runs on this one thread connection, so the savepoint and
            // commit cover all of them.
            DatabaseConnection bdd = dao.startThreadConnection();
            Savepoint sp = null;
            try {
                sp = bdd.setSavePoint(null);
                if (sqlStatements != null) {
                    // Teardown runs before setup, so setup starts from the state teardown leaves;
                    // teardown runs again once the rows are written.
                    dao.executeRawNoArgs(sqlStatements.getTeardownSql());
                    dao.executeRawNoArgs(sqlStatements.getSetupSql());
                }
                for (T data : list) {
                    dao.createOrUpdate(data);
                }
                if (sqlStatements != null) {
                    dao.executeRawNoArgs(sqlStatements.getTeardownSql());
                }
                // Commits only after every row and the final teardown succeeded; a SQLException
                // rolls back to the savepoint, is rethrown to the outer catch and is printed
                // there, so the caller gets no signal.
                bdd.commit(sp);
            } catch (SQLException e) {
                if (sp != null) {
                    bdd.rollback(sp);
                }
                throw e;
            } finally {
                // In finally so the thread connection is released whether the batch committed or
                // rolled back.
                dao.endThreadConnection(bdd);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // ---QUERIES

    /**
     * @return select all from table where field = value
     */
    public List<T> queryByEquals(String field, Object value) {
        // A limit of 0 and an empty column array mean no LIMIT clause and every column is loaded.
        return queryByEqualsLimitColumns(field, value, 0l, new String[0]);
    }

    /**
     * @return select all from table where field = value limit X
     */
    public List<T> queryByEqualsLimit(String field, Object value, Long limit) {
        return queryByEqualsLimitColumns(field, value, limit, new String[0]);
    }

    /**
     * @param queriedColumns select the columns specified
     * @return select columns from table where field = value
     */
    public List<T> queryByEqualsColumns(String field, Object value, String... queriedColumns) {
        return queryByEqualsLimitColumns(field, value, 0l, queriedColumns);
    }

    /**
     * @param queriedColumns select the columns specified
     * @return select columns from table where field = value limit X
     */
    public List<T> queryByEqualsLimitColumns(String field, Object value, Long limit,
                                             String... queriedColumns) {
        checkNotMainThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(field, value);
            // Only a positive limit adds LIMIT; 0 or a negative value returns every match.
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            // With names given, only those columns are selected, so the other fields of the
            // returned objects keep their default values.
            if (queriedColumns.length > 0) {
                queryBuilder.selectColumns(queriedColumns);
            }
            PreparedQuery<T> pq = queryBuilder.prepare();
            // Rows are copied one at a time into res; if iteration throws, the items read so far
            // are returned.
            final CloseableIterator<T> iterator = dao.iterator(pq);
            while (iterator.hasNext()) {
                res.add(iterator.next());
            }
            iterator.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * @return select all from table where field = null limit X
     */
    public List<T> queryByNull(String field, Long limit) {
        return queryByNullColumns(field, limit, new String[0]);
    }

    /**
     * @param queriedColumns select the columns specified
     * @return select columns from table where field = null limit X
     */
    public List<T> queryByNullColumns(String field, Long limit, String... queriedColumns) {
        checkNotMainThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            if (queriedColumns.length > 0) {
                queryBuilder.selectColumns(queriedColumns);
            }
            // isNull produces IS NULL, because a comparison with = NULL never matches in SQL.
            queryBuilder.where().isNull(field);
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            PreparedQuery<T> pq = queryBuilder.prepare();
            final CloseableIterator<T> iterator = dao.iterator(pq);
            while (iterator.hasNext()) {
                res.add(iterator.next());
            }
            iterator.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * @param equals  where match list
     * @param orderBy order by
     * @param limit   limit X
     * @param offset  offset x
     * @return select * from table where field = value order by order limit X
     */
    @NonNull
    public List<T> queryFiltered(@Nullable HashMap<String, ? extends Object> equals,
                                 @Nullable String orderBy, boolean ascending,
                                 @Nullable Long limit, @Nullable Long offset) {
        checkNotMainThread();
        return queryFilteredWithExclusions(equals, null, orderBy, ascending, limit, offset);
    }

    /**
     * @param equals    where class X == value
     * @param notEquals where class X != value
     * @param orderBy   order by
     * @param limit     limit X
     * @param offset    offset x
     * @return select * from table where field = value order by order limit X
     */
    @NonNull
    public List<T> queryFilteredWithExclusions(@Nullable HashMap<String, ? extends Object> equals,
                                               @Nullable HashMap<String, Object> notEquals,
                                               @Nullable String orderBy, boolean ascending,
                                               @Nullable Long limit, @Nullable Long offset) {
        checkNotMainThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            // A WHERE clause is opened only when at least one map has entries; with both null or
            // empty, every row qualifies.
            if ((equals != null && !equals.isEmpty()) || (notEquals != null && !notEquals.isEmpty())) {
                Where w = queryBuilder.where();
                if (equals != null && !equals.isEmpty()) {
                    Iterator<String> it = equals.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        w.eq(key, equals.get(key));
                        // and() follows each equality unless it is the last condition overall, so
                        // all conditions are joined by AND: equals {a:1, b:2} with notEquals {c:3}
                        // gives a = 1 AND b = 2 AND c <> 3.
                        if (it.hasNext() || (notEquals != null && !notEquals.isEmpty())) {
                            w.and();
                        }
                    }
                }
                if (notEquals != null && !notEquals.isEmpty()) {
                    Iterator<String> it = notEquals.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        w.ne(key, notEquals.get(key));
                        if (it.hasNext()) {
                            w.and();
                        }
                    }
                }
            }
            if (orderBy != null) {
                queryBuilder.orderBy(orderBy, ascending);
            }
            // The offset is applied only together with a positive limit; an offset given without a
            // limit is ignored.
            if ((limit != null && limit > 0)) {
                queryBuilder.limit(limit);
                if (offset != null && offset > 0) {
                    queryBuilder.offset(offset);
                }
            }
            PreparedQuery<T> pq = queryBuilder.prepare();
            final CloseableIterator<T> iterator = dao.iterator(pq);
            while (iterator.hasNext()) {
                res.add(iterator.next());
            }
            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A single-column form of queryInSorted: order names the sort column and ordered is its
     * ascending flag, and both go into a one-entry map.
     */
    public List<T> queryInOrdered(String field, List<?> list, String order, boolean ordered, Long limit) {
        checkNotMainThread();
        HashMap<String, Boolean> orderBy = new HashMap<>();
        orderBy.put(order, ordered);
        ArrayList<T> res = new ArrayList<>();
        ArrayList<Object> subList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            subList.add(list.get(i));
            // Sends a batch at index 25, at each later multiple of 25, and at the last index. A
            // list of 60 values runs batches of 26 (0-25), 25 (26-50) and 9 (51-59), and an empty
            // list runs no query. Sorting and the limit apply within each batch, and results are
            // appended batch by batch.
            if ((i != 0 && i % 25 == 0) || i == list.size() - 1) {
                res.addAll(queryInBatch(field, subList, orderBy, limit));
                subList = new ArrayList<>();
            }
        }
        return res;
    }

    /**
     * Selects the rows whose field equals one of the values of the list,
     * running one query per batch of values.
     */
    public List<T> queryInSorted(String field, List<?> list, HashMap<String, Boolean> orderBy, Long limit) {
        return queryInSortedPaged(field, list, orderBy, limit, -1l);
    }

    /**
     * Same as queryInSorted, but allow a page parameter
     */
    public List<T> queryInSortedPaged(String field, List<?> list, HashMap<String, Boolean> orderBy, Long limit, Long page) {
        checkNotMainThread();
        ArrayList<T> res = new ArrayList<>();
        ArrayList<Object> subList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            subList.add(list.get(i));
            // Uses the same batching as queryInOrdered, so with limit 10 each batch can return up
            // to 10 rows and the total can exceed 10.
            if ((i != 0 && i % 25 == 0) || i == list.size() - 1) {
                res.addAll(queryInBatchPaged(field, subList, orderBy, limit, page));
                subList = new ArrayList<>();
            }
        }
        return res;
    }

    private List<T> queryInBatch(String field, List<?> list, HashMap<String, Boolean> orderBy, Long limit) {
        return queryInBatchPaged(field, list, orderBy, limit, -1l);
    }

    private List<T> queryInBatchPaged(String field, List<?> list, HashMap<String, Boolean> orderBy, Long limit, Long page) {
        checkNotMainThread();
        List<T> result = new ArrayList<>();
        try {
            QueryBuilder<T, V> queryBuilder = buildInQuery(field, list, orderBy, limit, page);
            PreparedQuery<T> pq = queryBuilder.prepare();
            final CloseableIterator<T> iterator = dao.iterator(pq);
            while (iterator.hasNext()) {
                result.add(iterator.next());
            }
            iterator.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds field = v1 OR field = v2 and so on: the list [a, b, c] gives field = a OR field = b
     * OR field = c. An empty list adds no WHERE, so every row matches.
     */
    private QueryBuilder<T, V> buildInQuery(String field, List<?> list,
                                            HashMap<String, Boolean> orderBy, Long limit, Long page) throws SQLException {
        checkNotMainThread();
        QueryBuilder<T, V> queryBuilder = dao.queryBuilder();

        if (!list.isEmpty()) {
            Where where = queryBuilder.where();
            for (int i = 0; i < list.size(); i++) {
                where.eq(field, list.get(i));
                if (i < list.size() - 1) {
                    where.or();
                }
            }
        }

        if (orderBy != null) {
            // Each map entry adds one ORDER BY column in HashMap iteration order; that order
            // decides which key sorts first when there are several.
            for (String order : orderBy.keySet()) {
                queryBuilder.orderBy(order, orderBy.get(order));
            }
        }
        if ((limit != null && limit > 0)) {
            queryBuilder.limit(limit);
            // page is passed straight to offset, so it counts skipped rows, not pages, and it
            // applies only with a positive limit; callers pass -1 for none.
            if (page != null && page > 0) {
                queryBuilder.offset(page);
            }
        }
        return queryBuilder;
    }

    /**
     * -1 for both limit and offset means no LIMIT and no OFFSET, so every row is read.
     */
    public List<T> queryAll() {
        return queryPage(-1l, -1l);
    }

    public List<T> queryPage(Long limit, Long offset) {
        checkNotMainThread();
        List<T> res = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            if (offset > 0) {
                queryBuilder.offset(offset);
            }
            PreparedQuery<T> pq = queryBuilder.prepare();
            // dao.query loads the whole result list at once instead of iterating, as the other
            // selects do.
            res = dao.query(pq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public List<String> queryDistinctColumn(@Nullable String column, @Nullable HashMap<String, ? extends Object> equals, @Nullable String orderBy, boolean ascending) {
        List<String> res = new ArrayList<>();
        // Wraps the single column in an array and keeps the first value of each returned row.
        List<String[]> dbRes = queryDistinctColumns(new String[]{column}, equals, orderBy, ascending);
        for (String[] r : dbRes)
            res.add(r[0]);
        return res;
    }

    public List<String[]> queryDistinctColumns(@Nullable String[] columns, @Nullable HashMap<String, ? extends Object> equals, @Nullable String orderBy, boolean ascending) {
        checkNotMainThread();
        List<String[]> res = new ArrayList<String[]>();
        try {

            // distinct() gives SELECT DISTINCT over the chosen columns, so each combination of
            // values appears once.
            QueryBuilder<T, V> queryBuilder = dao.queryBuilder().distinct().selectColumns(columns);
            if ((equals != null && !equals.isEmpty())) {
                Where where = queryBuilder.where();
                Iterator<String> it = equals.keySet().iterator();
                while (it.hasNext()) {

                    String key = it.next();
                    where.eq(key, equals.get(key));
                    if (it.hasNext()) {
                        where.and();
                    }
                }
            }
            if (orderBy != null) {
                queryBuilder.orderBy(orderBy, ascending);
            }
            // The prepared SQL text is run as a raw query, so rows come back as String arrays in
            // the order of columns rather than as T objects.
            res = dao.queryRaw(queryBuilder.prepareStatementString()).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public List<String> queryDistinctColumnIn(@Nullable String columnToRetreive, @Nullable HashMap<String, ? extends Object> patternMath, String column, Collection<String> values, @Nullable String orderBy, boolean ascending) {
        List<String> res = new ArrayList<>();
        List<String[]> dbRes = queryDistinctColumnsIn(new String[]{columnToRetreive}, patternMath, column, values, orderBy, ascending);
        for (String[] r : dbRes)
            res.add(r[0]);
        return res;
    }

    public List<String[]> queryDistinctColumnsIn(@Nullable String[] columns, @Nullable HashMap<String, ? extends Object> patternMath, String column, Collection<String> values, @Nullable String orderBy, boolean ascending) {
        checkNotMainThread();
        List<String[]> res = new ArrayList<String[]>();
        try {

            QueryBuilder<T, V> queryBuilder = dao.queryBuilder().distinct().selectColumns(columns);
            Where where = queryBuilder.where();
            if ((patternMath != null && !patternMath.isEmpty())) {
                Iterator<String> it = patternMath.keySet().iterator();
                while (it.hasNext()) {

                    String key = it.next();
                    where.eq(key, patternMath.get(key));
                    if (it.hasNext()) {
                        where.and();
                    }
                }
            }
            // The IN condition is added only when the column name and values are both non-empty,
            // and it is joined to the equalities by AND: patternMath {type: x} with column id and
            // values [1, 2] gives type = x AND id IN (1, 2).
            if (!TextUtils.isEmpty(column) && values != null && !values.isEmpty()) {
                if (patternMath != null && !patternMath.isEmpty()) {
                    where.and();
                }
                where.in(column, values);
            }
            if (orderBy != null) {
                queryBuilder.orderBy(orderBy, ascending);
            }
            res = dao.queryRaw(queryBuilder.prepareStatementString()).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public QueryBuilder<T, V> getQueryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Sets each column key to its value on the rows matching every where pair, with the pairs
     * joined by AND. Returns the number of rows updated, or -1 on a SQLException.
     */
    public int updateWhere(HashMap<String, ? extends Object> column, HashMap<String, ? extends Object> where) {
        checkNotMainThread();
        try {
            UpdateBuilder<T, V> updateBuilder = dao.updateBuilder();
            if (!column.isEmpty()) {
                for (String key : column.keySet()) {
                    updateBuilder.updateColumnValue(key, column.get(key));
                }
            }

            // An empty where map adds no WHERE clause, so the update applies to every row.
            if (!where.isEmpty()) {
                Where<T, V> whereBuilder = updateBuilder.where();
                Iterator<String> it = where.keySet().iterator();
                while (it.hasNext()) {

                    String key = it.next();
                    whereBuilder.eq(key, where.get(key));
                    // no need to add an "and" clause after the last one.
                    if (it.hasNext()) {
                        whereBuilder.and();
                    }
                }
            }
            return updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    // ---DELETE

    /**
     * @param column name
     * @param like   pattern
     * @return delete from table where field like pattern
     */
    public int deleteLike(String column, Object like) {
        // The like argument is used as given, so the caller supplies any % wildcard, as
        // deleteByPrefix does; -1 is returned if the delete throws.
        checkNotMainThread();
        int response = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().like(column, like);
            PreparedDelete<T> preparedDelete = deleteBuilder.prepare();
            response = dao.delete(preparedDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Prepares one DELETE whose compared value is a SelectArg placeholder, so BatchDelete can
     * rebind it per item without rebuilding the SQL. equals picks column = ? or column <> ?, and
     * null is returned if preparation fails.
     */
    public BatchDelete prepareBatchDelete(String column, boolean equals) {
        checkNotMainThread();
        BatchDelete bd = null;
        try {
            bd = new BatchDelete();
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            bd.arg = new SelectArg();
            if (equals) {
                deleteBuilder.where().eq(column, bd.arg);
            } else {
                deleteBuilder.where().ne(column, bd.arg);
            }
            bd.query = deleteBuilder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            bd = null;
        }
        return bd;
    }

    /**
     * Deletes the rows whose column matches one of the values (LIKE when the
     * value contains '%') and whose notEqualColumn differs from all of the
     * notEqualValues.
     */
    public int deleteWhere(@Nullable String column, @Nullable List<?> values,
                           @Nullable String notEqualColumn, @Nullable List<?> notEqualValues) {

        checkNotMainThread();
        int response = -1;
        try {
            DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
            if (!TextUtils.isEmpty(column) || !TextUtils.isEmpty(notEqualColumn)) {
                Where<T, V> where = deleteBuilder.where();

                if (!TextUtils.isEmpty(column) && values != null && !values.isEmpty()) {
                    Iterator<?> it = values.iterator();
                    while (it.hasNext()) {
                        Object value = it.next();
                        // A value whose text contains % is matched with LIKE and any other with =,
                        // and the matches are joined by OR: values ["ab%", "x"] give column LIKE
                        // 'ab%' OR column = 'x'.
                        if (String.valueOf(value).contains("%")) {
                            where.like(column, value);
                        } else {
                            where.eq(column, value);
                        }
                        // no need to add an "or" clause after the last one.
                        if (it.hasNext()) {
                            where.or();
                        }
                    }
                }
                // Exclusions are joined by AND: notEqualValues [1, 2] give notEqualColumn <> 1 AND
                // notEqualColumn <> 2.
                if (!TextUtils.isEmpty(notEqualColumn) && notEqualValues != null && !notEqualValues.isEmpty()) {
                    Iterator<?> it = notEqualValues.iterator();
                    while (it.hasNext()) {
                        where.ne(notEqualColumn, it.next());
                        // no need to add an "and" clause after the last one.
                        if (it.hasNext()) {
                            where.and();
                        }
                    }
                }

                if (!TextUtils.isEmpty(column) && values != null && !values.isEmpty()
                        && !TextUtils.isEmpty(notEqualColumn) && notEqualValues != null && !notEqualValues.isEmpty()) {
                    where.and(where, where);
                }
            }
            // When both column names are empty no WHERE was added, so this prepared delete removes
            // every row.
            PreparedDelete<T> preparedDelete = deleteBuilder.prepare();
            response = dao.delete(preparedDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public int deleteByPrefix(String column, String like) {
        checkNotMainThread();
        // Appends %, so the prefix abc becomes LIKE 'abc%' and deletes every row whose column
        // starts with abc.
        return deleteLike(column, like + "%");
    }

    /**
     * Returns the count from executeRawNoArgs, or 0 when the statement throws.
     */
    public int executeRaw(String query) {
        checkNotMainThread();

        int res = 0;
        try {
            res = dao.executeRawNoArgs(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return res;
    }

    private void checkNotMainThread() {
        String threadName = Thread.currentThread().getName();
        if (threadName.contentEquals("main")) {
        }
    }

    /**
     * Collects IDs and deletes them in one transaction through a single prepared statement.
     * Items are not cleared after execution.
     */
    public class BatchDelete {
        /**
         * Holds the ids bound one by one into arg when executeAll runs.
         */
        Collection<V> items = new ArrayList<V>();
        /**
         * query and arg are both set by prepareBatchDelete; arg is the placeholder inside query.
         */
        PreparedDelete<T> query;
        SelectArg arg;

        public void add(V s) {
            this.items.add(s);
        }

        public void executeAll() throws SQLException {

            // callInTransaction commits once after all deletes, and rolls back and rethrows if any
            // delete throws, so either every item's delete takes effect or none does.
            TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws SQLException {

                    for (V s : items) {
                        // Rebinding the shared SelectArg lets the one prepared statement be reused
                        // for each id.
                        arg.setValue(s);
                        dao.delete(query);
                    }
                    return null;
                }
            });
        }

        /**
         * Returns the live collection, not a copy, so changes made through it affect the next
         * executeAll.
         */
        public Collection<V> getItems() {
            return items;
        }

    }

}
