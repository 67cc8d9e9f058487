package com.tencent.mtt.browser.account.inhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.login.AuthManagerImpl;
import com.tencent.mtt.browser.account.user.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Lets other processes read the account state of the browser process: "islogined" (one "value"
 * row) and "accountinfo/<id>" (one key/value/type row per AccountInfo field) for the current user
 * (id 1), an auth account by uin and app id (id 2, selectionArgs uin, appId) or by app id (id 3,
 * selectionArgs appId).
 */
public class AccountInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.tencent.xiafan.accountinfo";
    public static final Uri CONTENT_URI_ISLOGINED = Uri.parse("content://" + AUTHORITY + "/islogined");
    public static final Uri CONTENT_URI_ACCOUNTINFO = Uri.parse("content://" + AUTHORITY + "/accountinfo");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (path != null && path.startsWith("/islogined")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{String.valueOf(UserManager.getInstance().isLogined())});
            return cursor;
        }
        if (path == null || !path.startsWith("/accountinfo")) {
            return null;
        }
        AccountInfo info;
        long id = ContentUris.parseId(uri);
        if (id == 1) {
            info = UserManager.getInstance().getCurrentAccountInfo();
        } else if (id == 2 && selectionArgs != null && selectionArgs.length >= 2) {
            info = AuthManagerImpl.getInstance().getAuthUserInfoByUin(selectionArgs[0], Integer.parseInt(selectionArgs[1]));
        } else if (id == 3 && selectionArgs != null && selectionArgs.length >= 1) {
            info = AuthManagerImpl.getInstance().getAuthUserInfo(Integer.parseInt(selectionArgs[0]));
        } else {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value", "type"});
        if (info != null) {
            for (Field field : AccountInfo.class.getDeclaredFields()) {
                String type = typeName(field.getType());
                if (type == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(info);
                    if (value != null) {
                        cursor.addRow(new Object[]{field.getName(), String.valueOf(value), type});
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return cursor;
    }

    private static String typeName(Class<?> type) {
        if (type == int.class) {
            return "int";
        } else if (type == String.class) {
            return "string";
        } else if (type == long.class) {
            return "long";
        } else if (type == boolean.class) {
            return "boolean";
        } else if (type == float.class) {
            return "float";
        } else if (type == byte.class) {
            return "byte";
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
