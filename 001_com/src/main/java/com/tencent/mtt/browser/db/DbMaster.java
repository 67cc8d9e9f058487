/*
 * Holds process-wide DAO masters and sessions for the public, user, clipboard and pedometer
 * databases, each built lazily on top of its SQLiteOpenHelper singleton. A session getter builds
 * its master on first use under the class lock and then caches one session; getUserDao and
 * getPublicDao fetch DAOs from those sessions. closeUserDb and closePublicDb close the database,
 * drop the cached master and session and close the helper, so the next getter call builds a new
 * helper. onUserSwitch uses this to move the user session to the new user's database.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.db.clipboard.ClipboardDaoMaster;
import com.tencent.mtt.browser.db.clipboard.ClipboardDaoSession;
import com.tencent.mtt.browser.db.pedometer.PedometerDaoMaster;
import com.tencent.mtt.browser.db.pedometer.PedometerDaoSession;
import com.tencent.mtt.browser.db.pub.PublicDaoMaster;
import com.tencent.mtt.browser.db.pub.PublicDaoSession;
import com.tencent.mtt.browser.db.user.UserDaoMaster;
import com.tencent.mtt.browser.db.user.UserDaoSession;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.async.AsyncOperation;

/**
 * 管理数据库master，因为已经把DaoSession解耦，所以不维护DaoSession
 */
public class DbMaster {
    /**
     * The session getters and close methods write these fields under the DbMaster class lock; the
     * master getters are called only from inside those locked blocks.
     */
    private static PublicDaoMaster publicDaoMaster = null;
    private static PublicDaoSession publicDaoSession = null;
    private static UserDaoMaster userDaoMaster = null;
    private static UserDaoSession userDaoSession = null;

    private static ClipboardDaoMaster clipboardDaoMaster = null;
    private static ClipboardDaoSession clipboardDaoSession = null;

    private static PedometerDaoMaster pedometerDaoMaster = null;
    private static PedometerDaoSession pedometerDaoSession = null;

    /**
     * Called only while holding the DbMaster lock, from getPublicDaoSession.
     */
    private static PublicDaoMaster getPublicDaoMaster() {
        if (publicDaoMaster == null) {
            publicDaoMaster = new PublicDaoMaster(PublicDbHelper.getInstance());
        }
        return publicDaoMaster;
    }

    public static PublicDaoSession getPublicDaoSession() {
        // Double-checked: the outer test skips locking once a session exists, and the inner test
        // stops two threads that both saw null from creating two sessions.
        if (publicDaoSession == null) {
            synchronized (DbMaster.class) {
                if (publicDaoSession == null) {
                    if (publicDaoMaster == null) {
                        publicDaoMaster = getPublicDaoMaster();
                    }
                    // The same session is returned until closePublicDb clears it.
                    publicDaoSession = publicDaoMaster.newSession();
                }
            }
        }
        return publicDaoSession;
    }

    /**
     * 用户相关
     */
    private static UserDaoMaster getUserDaoMaster() {
        LogUtils.d("DbMaster", "[getDaoMasterUser] daoMasterUser:" + userDaoMaster);
        if (userDaoMaster == null) {
            // UserDbHelper.getInstance builds a helper for the current user's database name and
            // version if none is open.
            userDaoMaster = new UserDaoMaster(UserDbHelper.getInstance());
        }
        return userDaoMaster;
    }

    public static UserDaoSession getUserDaoSession() {
        if (userDaoSession == null) {
            synchronized (DbMaster.class) {
                if (userDaoSession == null) {
                    if (userDaoMaster == null) {
                        userDaoMaster = getUserDaoMaster();
                    }
                    userDaoSession = userDaoMaster.newSession();
                }
            }
        }
        return userDaoSession;
    }

    private static ClipboardDaoMaster getClipboardDaoMaster() {
        if (clipboardDaoMaster == null) {
            clipboardDaoMaster = new ClipboardDaoMaster(ClipboardDbHelper.getInstance());
        }
        return clipboardDaoMaster;
    }

    public static ClipboardDaoSession getClipboardDaoSession() {
        if (clipboardDaoSession == null) {
            synchronized (DbMaster.class) {
                if (clipboardDaoSession == null) {
                    if (clipboardDaoMaster == null) {
                        clipboardDaoMaster = getClipboardDaoMaster();
                    }
                    clipboardDaoSession = clipboardDaoMaster.newSession();
                }
            }
        }
        return clipboardDaoSession;
    }

    /**
     * 监听用户数据库切换
     */
    public static void onUserSwitch(String lastUserId, String userId) {
        LogUtils.d("DbMaster", "onUserSwitch..., last user: " + lastUserId + ", current user: " + userId);
        // Closing first drops the old master, session and helper. The following getUserDaoSession
        // then builds a new helper, which reads the database name and version for the user now
        // current.
        closeUserDb();
        getUserDaoSession();
    }

    /**
     * 关闭用户数据库
     */
    public static void closeUserDb() {
        // Runs under the class lock so no session getter can hand out the old session partway
        // through. Errors are printed and swallowed, so callers do not learn of a failed close.
        try {
            synchronized (DbMaster.class) {
                if (userDaoMaster != null) {
                    closeDatabase(userDaoMaster.getDatabase());
                    userDaoMaster = null;
                    userDaoSession = null;
                }
                // Also closes a helper that was opened without a master being created.
                UserDbHelper.closeInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭公有数据库
     */
    public static void closePublicDb() {
        try {
            synchronized (DbMaster.class) {
                if (publicDaoMaster != null) {
                    closeDatabase(publicDaoMaster.getDatabase());
                    publicDaoMaster = null;
                    publicDaoSession = null;
                }
                // Also releases a helper opened only through PublicDbHelper.getWritableDb, where
                // no master exists.
                PublicDbHelper.closeInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     *
     * @param db SQLiteDatabase
     */
    private static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            if (db.isOpen()) {
                // An open transaction is marked successful and ended before closing, so its
                // changes are committed rather than abandoned. Each step catches its own errors so
                // that close still runs.
                if (db.inTransaction()) {
                    try {
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                db.close();
            }
        }
    }

    /**
     * execSqlAsync
     *
     * @param session 数据库会话
     * @param sql     需要执行的SQL语句
     * @return 异步操作
     */
    public static AsyncOperation execSqlAsync(final AbstractDaoSession session, final String sql) {
        // Hands a Runnable that runs sql on the session's database to runInTx of a newly started
        // async session, and returns the AsyncOperation it gives back.
        return session.startAsyncSession().runInTx(new Runnable() {
            @Override
            public void run() {
                session.getDatabase().execSQL(sql);
            }
        });
    }

    private static PedometerDaoMaster getPedometerDaoMaster() {
        if (pedometerDaoMaster == null) {
            pedometerDaoMaster = new PedometerDaoMaster(PedometerDbHelper.getInstance());
        }
        return pedometerDaoMaster;
    }

    public static PedometerDaoSession getPedometerDaoSession() {
        // Uses the same lazy, locked creation as the other session getters.
        if (pedometerDaoSession == null) {
            synchronized (DbMaster.class) {
                if (pedometerDaoSession == null) {
                    if (pedometerDaoMaster == null) {
                        pedometerDaoMaster = getPedometerDaoMaster();
                    }
                    pedometerDaoSession = pedometerDaoMaster.newSession();
                }
            }
        }
        return pedometerDaoSession;
    }

    /**
     * The parameter is the DAO class itself. The lookup goes through getUserDaoSession, so the
     * user database is opened if needed.
     */
    public static <T extends AbstractDao<?, ?>> T getUserDao(Class<T> pojoClass) {
        return getUserDaoSession().getDao(pojoClass);
    }

    public static <T extends AbstractDao<?, ?>> T getPublicDao(Class<T> pojoClass) {
        return getPublicDaoSession().getDao(pojoClass);
    }
}
