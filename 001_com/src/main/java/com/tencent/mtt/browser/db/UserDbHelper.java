/*
 * Opens the current user's database, whose file name comes from DbCallbackManager and whose
 * version is the user extension sum from DaoManager, recomputed each time a helper is built. A new
 * file gets every user table and a create callback. Any version change drops and recreates the
 * Weiyun cache and offline tables and then runs the user extension upgrades; onOpen saves the
 * extension versions afterwards. closeInstance lets DbMaster reopen the database for another user.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.user.UserDaoMaster;
import com.tencent.mtt.browser.db.user.WeiyunCacheBeanDao;
import com.tencent.mtt.browser.db.user.WeiyunCategoryBeanDao;
import com.tencent.mtt.browser.db.user.WeiyunOfflineTaskBeanDao;
import com.tencent.mtt.browser.db.user.WeiyunOfflineTypeBeanDao;
import com.tencent.mtt.browser.db.user.WeiyunUploadBeanDao;
import com.tencent.mtt.common.dao.DbCallbackManager;

public class UserDbHelper extends SQLiteOpenHelper {

    private static volatile UserDbHelper instance;

    static UserDbHelper getInstance() {
        if (instance == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null && "DaoMaster.java\u5df2\u89e3\u8026" != null
                        && "DaoSession.java\u5df2\u89e3\u8026" != null) {
                    // getUserDbVersion also refills DaoManager's user map, which onUpgrade and
                    // onOpen read later.
                    instance = new UserDbHelper(DaoManager.getUserDbVersion());

                }
            }
        }
        return instance;
    }

    public static void closeInstance() {
        if (instance != null) {
            synchronized (UserDbHelper.class) {
                // DbMaster.closeUserDb calls this and also clears its cached user master and
                // session.
                instance.close();
                instance = null;
            }
        }
    }

    private UserDbHelper(int version) {
        // The name is read once when the helper is built, so it stays fixed for the helper's
        // lifetime.
        super(ContextHolder.getAppContext(), getDbName(), null, version);
    }

    public static String getDbName() {
        return DbCallbackManager.getInstance().getUserDbName();
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        LogUtils.t("bm-UserDBHelper", "onCreate()");
        LogUtils.d("UserDBHelper", "UserDBHelper createAllTables start:");
        UserDaoMaster.createAllTables(sqliteDatabase, true);
        DbCallbackManager.getInstance().onUserDbCreate(sqliteDatabase);
        LogUtils.d("UserDBHelper", "UserDBHelper createAllTables end:");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d("UserDBHelper", "onUpgrade, oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        LogUtils.t("bm-UserDBHelper", "onUpgrade() oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // Runs in SQLiteOpenHelper's upgrade transaction; the RuntimeException thrown on failure
        // rolls everything back, dropped tables included, and the upgrade is tried again on the
        // next open.
        try {
            DbCallbackManager.getInstance().onUserDbUpgrade(db);
            // SQLiteOpenHelper calls this only when the versions differ, so these tables are
            // rebuilt on every user version change in either direction and their rows are lost.
            upgradeWeiyunCacheTables(db, oldVersion, newVersion);
            upgradeWeiyunOfflineTables(db, oldVersion, newVersion);

            Log.d("Dao", "UserDBHelper.onUpgrade: " + oldVersion + " -> " + newVersion);
            // Extension upgrades see the database after the Weiyun tables have been rebuilt.
            DaoManager.upgradeExtensions(db, "user");
        } catch (Exception e) {
            LogUtils.e("UserDBHelper", e);
            DbCallbackManager.getInstance().onUserDbUpgradeFailed(oldVersion, newVersion, e);
            throw new RuntimeException("User DB upgrade failed.");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        DaoManager.saveVersions("user");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades take the same path, so the Weiyun tables are rebuilt when the version drops
        // as well.
        onUpgrade(db, oldVersion, newVersion);
    }

    private void upgradeWeiyunCacheTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion) {
            // Dropping and then creating empties the table and applies its current schema.
            WeiyunCacheBeanDao.dropTable(db, true);
            WeiyunCacheBeanDao.createTable(db, true);

            WeiyunCategoryBeanDao.dropTable(db, true);
            WeiyunCategoryBeanDao.createTable(db, true);

            WeiyunUploadBeanDao.dropTable(db, true);
            WeiyunUploadBeanDao.createTable(db, true);
        }
    }

    private void upgradeWeiyunOfflineTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion) {
            WeiyunOfflineTypeBeanDao.dropTable(db, true);
            WeiyunOfflineTypeBeanDao.createTable(db, true);

            WeiyunOfflineTaskBeanDao.dropTable(db, true);
            WeiyunOfflineTaskBeanDao.createTable(db, true);
        }
    }
}
