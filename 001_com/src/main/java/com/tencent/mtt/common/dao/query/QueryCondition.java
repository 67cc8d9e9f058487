package com.tencent.mtt.common.dao.query;

import java.util.Arrays;
import java.util.List;

/** A WHERE clause part: SQL with '?' places and the values bound to them. */
public class QueryCondition {
    public final String sql;
    public final Object[] values;

    public QueryCondition(String sql, Object... values) {
        this.sql = sql;
        this.values = values == null ? new Object[0] : values;
    }

    public void appendTo(StringBuilder builder) {
        builder.append('(').append(sql).append(')');
    }

    public void appendValuesTo(List<Object> out) {
        out.addAll(Arrays.asList(values));
    }
}
