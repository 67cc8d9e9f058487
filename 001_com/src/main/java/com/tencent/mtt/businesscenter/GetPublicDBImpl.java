package com.tencent.mtt.businesscenter;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.browser.db.DbMaster;

/** Gives the download provider the browser's public database. */
public class GetPublicDBImpl implements DownloadproviderHelper.GetPublicDB {
    @Override
    public SQLiteDatabase getPublicDB() {
        return DbMaster.getPublicDaoSession().getDatabase();
    }
}
