package com.ralvavan.utils.dao;

/**
 * One condition of an ObjectCriteria: a column, an operator and a value. The operators are EQ,
 * NE, GT, GE, LT, LE and LIKE.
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

    public String getColumn() {
        return column;
    }

    public String getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @return the SQL form of the condition with a ? for its value, e.g. "modification_date > ?"
     */
    public String toSql() {
        String sqlOperator;
        switch (operator) {
            case "EQ":
                sqlOperator = "=";
                break;
            case "NE":
                sqlOperator = "<>";
                break;
            case "GT":
                sqlOperator = ">";
                break;
            case "GE":
                sqlOperator = ">=";
                break;
            case "LT":
                sqlOperator = "<";
                break;
            case "LE":
                sqlOperator = "<=";
                break;
            case "LIKE":
                sqlOperator = "LIKE";
                break;
            default:
                throw new IllegalArgumentException("Unknown operator " + operator);
        }
        return column + " " + sqlOperator + " ?";
    }
}
