package com.tencent.mtt.common.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.async.AsyncOperation;

/**
 * What the DAO layer asks of the app (a registry extension): the user's database name, the build
 * kind, and where database events and failures are reported.
 */
public interface IDBEnv {
    String getUserDbName();

    boolean isBetaVersion();

    void onDbExecException(AsyncOperation operation, Throwable throwable, Exception e);

    void showDatabaseDialog();

    void onOtherProcessException(Throwable throwable);

    void onPublicDbUpgradeException(int oldVersion, int newVersion, Exception e);

    void onUpgradeException(Throwable throwable);

    void onUserDbUpgradeException(int oldVersion, int newVersion, Exception e);

    void onDatabaseCreated(SQLiteDatabase db);

    void onDatabaseOpened(SQLiteDatabase db);

    void onDatabaseUpgrading(SQLiteDatabase db);

    void onDatabaseUpgraded(SQLiteDatabase db);

    void onDatabaseClosed(SQLiteDatabase db);
}
