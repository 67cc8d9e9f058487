package com.tencent.mtt.base.utils;

import android.content.ContentValues;
import android.database.Cursor;

/** Copies the current row of a cursor into ContentValues. */
public class DLConvertTools {
    public static ContentValues cursor2ContentValues(Cursor cursor) {
        ContentValues values = new ContentValues();
        if (cursor == null) {
            return values;
        }
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
        return values;
    }
}
