package com.tencent.mtt.common.dao.config;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * What a DAO needs of its table: the database, the table name (the DAO's TABLENAME constant) and
 * its columns (the DAO's static getProperties()), the primary key being the column marked so.
 */
public class DaoTableConfig {
    public final SQLiteDatabase db;
    public final String tablename;
    public final Property[] properties;
    public final Property pkProperty;

    public DaoTableConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        try {
            Field table = daoClass.getField("TABLENAME");
            this.tablename = (String) table.get(null);
            Method props = daoClass.getMethod("getProperties");
            this.properties = (Property[]) props.invoke(null);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a DAO class: " + daoClass, e);
        }
        Property pk = null;
        for (Property p : properties) {
            if (p.primaryKey) {
                pk = p;
            }
        }
        this.pkProperty = pk;
    }
}
