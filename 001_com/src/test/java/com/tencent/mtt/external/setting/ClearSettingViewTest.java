package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.DbMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "Clear data" empties the stores of the checked kinds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClearSettingViewTest {
    @Test
    public void clearDataEmptiesTheBrowseHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        SQLiteDatabase db = DbMaster.getPublicDaoSession().getDatabase();
        db.execSQL("INSERT INTO wxbrowsehistory (url, read_time) VALUES (?, ?)", new Object[]{"http://127.0.0.1/a", 1L});

        new ClearSettingView(app, null).clearData();
        for (int i = 0; i < 300 && DatabaseUtils.queryNumEntries(db, "wxbrowsehistory") > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "wxbrowsehistory"));
    }
}
