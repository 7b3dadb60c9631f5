package com.ralvavan.utils.dao;

/**
 * One condition of a criteria: a column compared to a value. The operators are "EQ" (equal),
 * "NE", "GT", "GE", "LT", "LE" and "LIKE".
 */
public class QueryCondition {

    private final String column;
    private final String operator;
    private final Object value;

    public QueryCondition(String column, String operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /**
     * @return the SQL of the condition, with a placeholder for the value.
     */
    String toSql() {
        String sql;
        if ("NE".equals(operator)) {
            sql = "<>";
        } else if ("GT".equals(operator)) {
            sql = ">";
        } else if ("GE".equals(operator)) {
            sql = ">=";
        } else if ("LT".equals(operator)) {
            sql = "<";
        } else if ("LE".equals(operator)) {
            sql = "<=";
        } else if ("LIKE".equals(operator)) {
            sql = " LIKE ";
        } else {
            sql = "=";
        }
        return column + sql + "?";
    }

    Object getValue() {
        return value;
    }
}
