package com.tencent.mtt.common.dao;

import com.tencent.mtt.common.dao.query.QueryCondition;

/**
 * A column of a DAO's table: its index, Java type, property name and column name, with the
 * conditions a query can put on it.
 */
public class Property {
    public final int ordinal;
    public final Class<?> type;
    public final String name;
    public final boolean primaryKey;
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }

    QueryCondition op(String op, Object value) {
        return new QueryCondition("\"" + columnName + "\"" + op + "?", value);
    }

    public QueryCondition eq(Object value) {
        return op("=", value);
    }

    public QueryCondition notEq(Object value) {
        return op("<>", value);
    }

    public QueryCondition lt(Object value) {
        return op("<", value);
    }

    public QueryCondition le(Object value) {
        return op("<=", value);
    }

    public QueryCondition gt(Object value) {
        return op(">", value);
    }

    public QueryCondition ge(Object value) {
        return op(">=", value);
    }

    public QueryCondition isNull() {
        return new QueryCondition("\"" + columnName + "\" IS NULL");
    }

    public QueryCondition in(Object... values) {
        return list("IN", values);
    }

    public QueryCondition notIn(Object... values) {
        return list("NOT IN", values);
    }

    QueryCondition list(String op, Object[] values) {
        StringBuilder sb = new StringBuilder("\"").append(columnName).append("\" ").append(op).append(" (");
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return new QueryCondition(sb.append(')').toString(), values);
    }
}
