package com.tencent.mtt.browser.db;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.browser.db.pub.SkinBeanDao;
import com.tencent.mtt.common.dao.query.QueryCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The public database opens with the tables its registry extensions add, and a DAO round-trips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PublicDbTest {

    @Test
    public void anExtensionsTableIsCreatedAndItsDaoRoundTrips() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        McSystemMessageBeanDao dao = DbMaster.getPublicDao(McSystemMessageBeanDao.class);
        McSystemMessageBean unread = new McSystemMessageBean();
        unread.content = "hello";
        unread.time = 2L;
        unread.state = 1;
        McSystemMessageBean read = new McSystemMessageBean();
        read.content = "old";
        read.time = 1L;
        read.state = 0;
        dao.insert(unread);
        dao.insert(read);

        List<McSystemMessageBean> found = dao.queryBuilder()
                .where(McSystemMessageBeanDao.Properties.State.eq(Integer.valueOf(1)), new QueryCondition[0]).list();
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).content);
        assertEquals(2, dao.count());
        dao.deleteByKey(found.get(0).id);
        assertEquals(1, dao.count());
    }

    @Test
    public void presetSkinsAreAddedOnlyWithANewTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SkinBeanDao.createTable(db, true);
        SkinBeanDao.createTable(db, true);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, SkinBeanDao.TABLENAME));
    }
}
