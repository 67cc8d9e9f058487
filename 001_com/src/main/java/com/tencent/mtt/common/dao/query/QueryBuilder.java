package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;

import java.util.ArrayList;

/** Builds a query of a DAO's table: conditions (all must hold), order and limit. */
public class QueryBuilder<T> {
    private final AbstractDao<T, ?> dao;
    private final ArrayList<QueryCondition> conditions = new ArrayList<QueryCondition>();
    private final StringBuilder order = new StringBuilder();
    private int limit = -1;
    private int offset = -1;

    public QueryBuilder(AbstractDao<T, ?> dao) {
        this.dao = dao;
    }

    public QueryBuilder<T> where(QueryCondition condition, QueryCondition... more) {
        conditions.add(condition);
        if (more != null) {
            for (QueryCondition c : more) {
                conditions.add(c);
            }
        }
        return this;
    }

    /** One of the conditions holds. */
    public QueryCondition or(QueryCondition first, QueryCondition second, QueryCondition... more) {
        ArrayList<QueryCondition> all = new ArrayList<QueryCondition>();
        all.add(first);
        all.add(second);
        if (more != null) {
            for (QueryCondition c : more) {
                all.add(c);
            }
        }
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> values = new ArrayList<Object>();
        for (int i = 0; i < all.size(); i++) {
            if (i > 0) {
                sql.append(" OR ");
            }
            all.get(i).appendTo(sql);
            all.get(i).appendValuesTo(values);
        }
        return new QueryCondition(sql.toString(), values.toArray());
    }

    private QueryBuilder<T> order(String direction, Property... properties) {
        for (Property p : properties) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append('"').append(p.columnName).append("\" ").append(direction);
        }
        return this;
    }

    public QueryBuilder<T> orderAsc(Property... properties) {
        return order("ASC", properties);
    }

    public QueryBuilder<T> orderDesc(Property... properties) {
        return order("DESC", properties);
    }

    public QueryBuilder<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    String whereClause(ArrayList<Object> values) {
        if (conditions.isEmpty()) {
            return "";
        }
        StringBuilder sql = new StringBuilder(" WHERE ");
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            conditions.get(i).appendTo(sql);
            conditions.get(i).appendValuesTo(values);
        }
        return sql.toString();
    }

    public Query<T> build() {
        ArrayList<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder(whereClause(values));
        if (order.length() > 0) {
            sql.append(" ORDER BY ").append(order);
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
            if (offset >= 0) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return new Query<T>(dao, sql.toString(), Query.toArgs(values));
    }

    public DeleteQuery<T> buildDelete() {
        ArrayList<Object> values = new ArrayList<Object>();
        String where = whereClause(values);
        return new DeleteQuery<T>(dao, where, Query.toArgs(values));
    }

    public java.util.List<T> list() {
        return build().list();
    }

    public T unique() {
        return build().unique();
    }

    public long count() {
        ArrayList<Object> values = new ArrayList<Object>();
        String where = whereClause(values);
        android.database.Cursor c = dao.getDatabase().rawQuery("SELECT COUNT(*) FROM \"" + dao.getTableName() + "\"" + where,
                Query.toArgs(values));
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
