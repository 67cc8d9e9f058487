/*
 * Stores and deletes cached push messages in the table behind PushBeanDao. Both public methods are
 * synchronized on the helper and first call initDatabase, which creates the table once it
 * succeeds. Saving overwrites an existing row that has the same app id, uid, bubble name and
 * priority by reusing that row's id, and deleting removes every row for one app id. Database
 * errors are printed and swallowed, so callers get no sign of failure.
 */
package com.tencent.mtt.browser.push.cache;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.PushBeanDao;
import com.tencent.mtt.browser.db.pub.PushBeanEntity;
import com.tencent.mtt.browser.db.pub.PublicDaoSession;
import com.tencent.mtt.browser.push.facade.PushMessage;

import java.util.List;

public class PushCacheDBHelper {
    private boolean dbInitialized = false;

    public PushCacheDBHelper() {
    }

    /**
     * This method is called only from the synchronized methods below, which keeps the flag check
     * and table creation from running on two threads at once.
     */
    void initDatabase() {
        if (dbInitialized) {
            return;
        } else {
            LogUtils.d("PushCacheDBHelper", "init");
            try {
                PushBeanDao.createTable(DbMaster.getPublicDaoSession().getDatabase(), true);
                // The flag is set only after createTable returns, so a failed creation is retried
                // on the next save or delete.
                dbInitialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.d("PushCacheDBHelper", "create db success");
        }

    }

    public synchronized void savePushMsg(PushMessage msg) {
        if (msg == null) {
            return;
        }
        initDatabase();
        LogUtils.d("PushCacheDBHelper", "appid:" + msg.msgFlags);
        try {
            PublicDaoSession publicDaoSession = DbMaster.getPublicDaoSession();
            // The id starts as null, so insertOrReplace adds a new row unless a matching row's id
            // is copied in below. msgFlags is stored as the app id string, for example 123 as
            // "123".
            PushBeanEntity entity = new PushBeanEntity(null, Integer.toString(msg.msgFlags), msg.url, msg.extra, msg.label, msg.extraData,
                                                       msg.versionA, msg.versionB, msg.expireTime, msg.stateByte, msg.msgId, msg.isRead, msg.isShown);

            //用以替换id
            List<PushBeanEntity> list = DbMaster.getPublicDao(PushBeanDao.class).queryBuilder().where(PushBeanDao.Properties.Appid.eq(Integer.toString(msg.msgFlags)),
                                                                                       PushBeanDao.Properties.Uid.eq(msg.label), PushBeanDao.Properties.Bubblebusname.eq(
                                                                                               msg.versionB), PushBeanDao.Properties.MessagePriority.eq(
                                                                                               msg.stateByte)).build().list();
            // The lookup matches on app id string, label, versionB and stateByte. If several rows
            // match, only the first one's id is reused.
            if (list != null && list.size() > 0) {
                entity.id = list.get(0).id;
            }

            publicDaoSession.insertOrReplace(entity);
            LogUtils.d("PushCacheDBHelper", "insertPushMsg: ContentValues " + entity.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deletePushMsgs(int appid) {
        // Zero and negative app ids return early and never touch the database.
        if (appid <= 0) {
            return;
        }
        initDatabase();

        try {
            PublicDaoSession publicDaoSession = DbMaster.getPublicDaoSession();

            List<PushBeanEntity> list = DbMaster.getPublicDao(PushBeanDao.class).queryBuilder().where(PushBeanDao.Properties.Appid.eq(Integer.toString(appid))).build().list();

            // Rows are deleted one at a time; if a delete throws, the rows after it stay in place.
            for (PushBeanEntity item : list) {
                publicDaoSession.delete(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
