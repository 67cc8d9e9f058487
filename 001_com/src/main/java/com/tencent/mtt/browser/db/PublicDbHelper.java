/*
 * Opens the shared public database file at the extension-based version from DaoManager. A new file
 * gets all public tables and a create callback. A version change in either direction runs
 * onUpgrade, which reconciles the skin, recent and app_business tables and then lets each
 * extension upgrade. onOpen then stores the extension versions so that the next version sum
 * matches what was applied.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.pub.AppBusinessInfoDao;
import com.tencent.mtt.browser.db.pub.PublicDaoMaster;
import com.tencent.mtt.browser.db.pub.RecentHistoryBeanDao;
import com.tencent.mtt.browser.db.pub.SkinBeanDao;
import com.tencent.mtt.common.dao.DbCallbackManager;

public class PublicDbHelper extends SQLiteOpenHelper {

    private static volatile PublicDbHelper instance;
    /**
     * Starts at -1 and becomes 1 once an upgrade finishes without error.
     */
    private static int upgradeState = -1;

    static PublicDbHelper getInstance() {
        if (instance == null) {
            synchronized (PublicDbHelper.class) {
                if (instance == null && "DaoMaster.java\u5df2\u89e3\u8026" != null
                        && "DaoSession.java\u5df2\u89e3\u8026" != null) {
                    // Because DaoManager caches the public version, a helper recreated after
                    // closeInstance gets the same number within this process.
                    instance = new PublicDbHelper(DaoManager.getPublicDbVersion());
                }
            }
        }

        return instance;
    }

    public static SQLiteDatabase getWritableDb() {
        // Opening here can trigger onCreate or onUpgrade, and then onOpen.
        return getInstance().getWritableDatabase();
    }

    public static void closeInstance() {
        if (instance != null) {
            synchronized (PublicDbHelper.class) {
                // Does not clear DbMaster's cached master; DbMaster.closePublicDb clears both.
                instance.close();
                instance = null;
            }
        }
    }

    private PublicDbHelper(int version) {
        super(ContextHolder.getAppContext(), "database", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        LogUtils.d("PublicDBHelper", "PublicDBHelper createAllTables start:");
        PublicDaoMaster.createAllTables(sqLiteDatabase, true);
        LogUtils.d("PublicDBHelper", "PublicDBHelper createAllTables end:");
        DbCallbackManager.getInstance().onPublicDbCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtils.d("PublicDBHelper", "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);

        // SQLiteOpenHelper runs this inside a transaction and stores the new version only if it
        // returns normally. The rethrows below therefore roll back the whole upgrade, and it is
        // tried again on the next open.
        try {
            DbCallbackManager.getInstance().onPublicDbUpgrade(db);
            // Each table gets its column names, its create SQL and DBUtils.getTableColumns for its
            // name; skin also passes index and initial-data SQL, while the other two pass null.
            com.tencent.mtt.base.db.DBUtils.upgradeTable(db, "skin",
                    com.tencent.mtt.base.db.DBUtils.getColumnNames(SkinBeanDao.getProperties()),
                    SkinBeanDao.getCreateTableSql(false),
                    com.tencent.mtt.base.db.DBUtils.getTableColumns("skin"),
                    SkinBeanDao.getCreateIndexSql(false), SkinBeanDao.getInitSql());

            DbCallbackManager.getInstance().onSkinTableUpgraded(db);
            com.tencent.mtt.base.db.DBUtils.upgradeTable(db, "recent",
                    com.tencent.mtt.base.db.DBUtils.getColumnNames(RecentHistoryBeanDao.getProperties()),
                    RecentHistoryBeanDao.getCreateTableSql(false),
                    com.tencent.mtt.base.db.DBUtils.getTableColumns("recent"), null, null);

            com.tencent.mtt.base.db.DBUtils.upgradeTable(db, "app_business",
                    com.tencent.mtt.base.db.DBUtils.getColumnNames(AppBusinessInfoDao.getProperties()),
                    AppBusinessInfoDao.getCreateTableSql(false),
                    com.tencent.mtt.base.db.DBUtils.getTableColumns("app_business"), null, null);

            Log.d("Dao", "PublicDBHelper.onUpgrade: " + oldVersion + " -> " + newVersion);
            // Extensions run after the built-in tables are settled.
            DaoManager.upgradeExtensions(db, "pub");
            upgradeState = 1;
        } catch (SQLiteFullException e) {
            // A full disk is reported separately and the original exception is rethrown. Other
            // failures are reported and replaced by a plain RuntimeException that carries no
            // cause.
            DbCallbackManager.getInstance().onDiskFull();
            throw e;
        } catch (Exception e) {
            LogUtils.e("PublicDBHelper", e);
            DbCallbackManager.getInstance().onPublicDbUpgradeFailed(oldVersion, newVersion, e);
            //手动升级失败
            throw new RuntimeException("Public DB upgrade failed.");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same reconciling path runs whichever way the version moved, instead of the default
        // downgrade exception.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Runs after any onCreate or onUpgrade, so versions are saved only when opening succeeded.
        // On a new file this records the versions without any extension upgrade having run.
        DaoManager.saveVersions("pub");
    }
}
