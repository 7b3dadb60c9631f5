package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The criteria of a repository search: a SQL selection with ? for its values, and the values.
 * Either built from QueryConditions (joined with AND), or given by overriding
 * getStringConditions and getParams.
 */
public class ObjectCriteria {

    private final List<QueryCondition> conditions = new ArrayList<QueryCondition>();

    public void add(QueryCondition condition) {
        conditions.add(condition);
    }

    /**
     * @return the selection, or null (every row) when there is no condition
     */
    public String getStringConditions() {
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (QueryCondition condition : conditions) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(condition.toSql());
        }
        return builder.toString();
    }

    /**
     * @return the values of the selection's ?, in order
     */
    public String[] getParams() {
        if (conditions.isEmpty()) {
            return null;
        }
        String[] params = new String[conditions.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = String.valueOf(conditions.get(i).getValue());
        }
        return params;
    }
}
