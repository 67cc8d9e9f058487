package com.tencent.mtt.common.dao;

/** A column of a table: its name and Java type. */
public class ShareItem {
    public final String columnName;
    public final Class<?> type;

    public ShareItem(String columnName, Class<?> type) {
        this.columnName = columnName;
        this.type = type;
    }
}
