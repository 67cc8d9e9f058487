/*
 * Content provider that stores and serves nothing. After it logs its creation, query, getType and
 * insert return null, and delete and update return zero, whatever arguments they get.
 */
package com.tencent.mtt.browser.push.external.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.common.utils.LogUtils;

public class AccountProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        LogUtils.d("performance test", "AccountProvider.onCreate");
        // Returning true tells Android the provider loaded. No storage is opened here, so creation
        // cannot fail.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
