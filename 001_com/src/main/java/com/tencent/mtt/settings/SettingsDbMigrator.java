package com.tencent.mtt.settings;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.LogUtils;

import java.io.File;

/**
 * Copies the key/value rows of the old settings database ("settings.db": any table with "key"
 * and "value" columns) into a preference store, keeping each value's type (integer, real,
 * true/false text or text).
 */
class SettingsDbMigrator {
	private final Context mContext;
	private final PreferenceStore mStore;

	SettingsDbMigrator(Context context, PreferenceStore store) {
		mContext = context;
		mStore = store;
	}

	void migrate() {
		File file = mContext.getDatabasePath("settings.db");
		SQLiteDatabase db = null;
		Cursor tables = null;
		try {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
			while (tables.moveToNext()) {
				copyTable(db, tables.getString(0));
			}
			mStore.commit();
		} catch (Exception e) {
			LogUtils.e("SettingsDbMigrator", e);
		} finally {
			if (tables != null) {
				tables.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private void copyTable(SQLiteDatabase db, String table) {
		Cursor c = db.query("\"" + table.replace("\"", "\"\"") + "\"", null, null, null, null, null, null);
		try {
			int k = c.getColumnIndex("key");
			int v = c.getColumnIndex("value");
			if (k < 0 || v < 0) {
				return;
			}
			while (c.moveToNext()) {
				String key = c.getString(k);
				if (key == null || c.isNull(v)) {
					continue;
				}
				switch (c.getType(v)) {
					case Cursor.FIELD_TYPE_INTEGER:
						long n = c.getLong(v);
						if (n == (int) n) {
							mStore.setInt(key, (int) n);
						} else {
							mStore.setLong(key, n);
						}
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						mStore.setFloat(key, c.getFloat(v));
						break;
					default:
						String text = c.getString(v);
						if ("true".equals(text) || "false".equals(text)) {
							mStore.setBoolean(key, Boolean.parseBoolean(text));
						} else {
							mStore.setString(key, text);
						}
				}
			}
		} finally {
			c.close();
		}
	}
}
