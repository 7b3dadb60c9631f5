package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection of a search in a repository: the conditions added, all of which must hold, or a
 * selection and its arguments given by a subclass.
 */
public class ObjectCriteria {

    private final List<QueryCondition> conditions = new ArrayList<QueryCondition>();

    public void add(QueryCondition condition) {
        conditions.add(condition);
    }

    /**
     * @return the SQL selection, with placeholders for the arguments; null selects every row.
     */
    public String getStringConditions() {
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (QueryCondition condition : conditions) {
            if (sql.length() > 0) {
                sql.append(" AND ");
            }
            sql.append(condition.toSql());
        }
        return sql.toString();
    }

    /**
     * @return the arguments of the selection, in order.
     */
    public String[] getParams() {
        if (conditions.isEmpty()) {
            return null;
        }
        String[] params = new String[conditions.size()];
        for (int i = 0; i < params.length; i++) {
            Object value = conditions.get(i).getValue();
            params[i] = value != null ? String.valueOf(value) : null;
        }
        return params;
    }
}
