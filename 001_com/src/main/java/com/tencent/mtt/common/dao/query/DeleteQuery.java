package com.tencent.mtt.common.dao.query;

import com.tencent.mtt.common.dao.AbstractDao;

/** Deletes the rows of a DAO's table that match the built conditions. */
public class DeleteQuery<T> {
    private final AbstractDao<T, ?> dao;
    private final String where;
    private final String[] args;

    DeleteQuery(AbstractDao<T, ?> dao, String where, String[] args) {
        this.dao = dao;
        this.where = where;
        this.args = args;
    }

    public void executeDelete() {
        String clause = where.trim();
        if (clause.startsWith("WHERE ")) {
            clause = clause.substring(6);
        }
        dao.getDatabase().delete(dao.getTableName(), clause.length() == 0 ? null : clause, args);
    }
}
