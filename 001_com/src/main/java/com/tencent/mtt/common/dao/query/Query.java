package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.AbstractDao;

import java.util.List;

/** A built query of a DAO's table (WHERE/ORDER/LIMIT with bound values). */
public class Query<T> {
    private final AbstractDao<T, ?> dao;
    private final String sql;
    private final String[] args;

    Query(AbstractDao<T, ?> dao, String sql, String[] args) {
        this.dao = dao;
        this.sql = sql;
        this.args = args;
    }

    public AbstractDao<T, ?> getDao() {
        return dao;
    }

    public List<T> list() {
        return dao.query(sql, args);
    }

    public T unique() {
        List<T> list = list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Values as SQL arguments: booleans as 1/0, the rest as text. */
    static String[] toArgs(List<Object> values) {
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = values.get(i);
            out[i] = v instanceof Boolean ? (((Boolean) v) ? "1" : "0")
                    : v instanceof java.util.Date ? String.valueOf(((java.util.Date) v).getTime()) : String.valueOf(v);
        }
        return out;
    }
}
