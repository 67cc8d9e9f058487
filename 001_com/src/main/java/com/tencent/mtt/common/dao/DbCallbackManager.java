package com.tencent.mtt.common.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.common.dao.async.AsyncOperation;

/**
 * Passes the databases' events to the app's IDBEnv extension: creation and upgrades of the public
 * and user databases, failures, a full disk, and the user database's name.
 */
public class DbCallbackManager {
    private static final DbCallbackManager instance = new DbCallbackManager();

    public static DbCallbackManager getInstance() {
        return instance;
    }

    IDBEnv env() {
        return AppManifest.getInstance().queryExtension(IDBEnv.class, null);
    }

    /** "<user>.db" from the app, or "default_user.db" without one. */
    public String getUserDbName() {
        IDBEnv env = env();
        String name = env == null ? null : env.getUserDbName();
        return name == null ? "default_user.db" : name;
    }

    public void onPublicDbCreate(SQLiteDatabase db) {
        IDBEnv env = env();
        if (env != null) {
            env.onDatabaseCreated(db);
        }
    }

    public void onUserDbCreate(SQLiteDatabase db) {
        onPublicDbCreate(db);
    }

    public void onPublicDbUpgrade(SQLiteDatabase db) {
        IDBEnv env = env();
        if (env != null) {
            env.onDatabaseUpgrading(db);
        }
    }

    public void onUserDbUpgrade(SQLiteDatabase db) {
        onPublicDbUpgrade(db);
    }

    public void onSkinTableUpgraded(SQLiteDatabase db) {
        IDBEnv env = env();
        if (env != null) {
            env.onDatabaseUpgraded(db);
        }
    }

    public void onPublicDbUpgradeFailed(int oldVersion, int newVersion, Exception e) {
        IDBEnv env = env();
        if (env != null) {
            env.onPublicDbUpgradeException(oldVersion, newVersion, e);
        }
    }

    public void onUserDbUpgradeFailed(int oldVersion, int newVersion, Exception e) {
        IDBEnv env = env();
        if (env != null) {
            env.onUserDbUpgradeException(oldVersion, newVersion, e);
        }
    }

    /** The disk is full: the user is told. */
    public void onDiskFull() {
        IDBEnv env = env();
        if (env != null) {
            env.showDatabaseDialog();
        }
    }

    public void onExecException(AsyncOperation operation, Throwable throwable) {
        IDBEnv env = env();
        if (env != null) {
            env.onDbExecException(operation, throwable, throwable instanceof Exception ? (Exception) throwable : null);
        }
    }
}
