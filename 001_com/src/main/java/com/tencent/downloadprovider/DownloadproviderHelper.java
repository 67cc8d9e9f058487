package com.tencent.downloadprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.download.engine.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes download tasks in the table "download" of QBDownloadProvider's database.
 * Lookups by URL return the newest matching row.
 */
public class DownloadproviderHelper {
    static final String TAG = "DownloadproviderHelper";

    /** Hands out the public database whose old "download" table seeds the new one. */
    public interface GetPublicDB {
        SQLiteDatabase getPublicDB();
    }

    private static GetPublicDB sGetPublicDB;
    private static boolean sGetPublicDBLoaded;

    public static synchronized GetPublicDB getGetPublicDb() {
        if (!sGetPublicDBLoaded) {
            sGetPublicDBLoaded = true;
            sGetPublicDB = AppManifest.getInstance().queryExtension(GetPublicDB.class, null);
        }
        return sGetPublicDB;
    }

    static QBDownloadProvider.DownloadDBHelper db() {
        return QBDownloadProvider.DownloadDBHelper.getInstance(ContextHolder.getAppContext());
    }

    /** Stores a new task and gives it its id; -1 when it could not be stored. */
    public static int addTask(DownloadTask task) {
        ContentValues values = task.toContentValues();
        values.remove("id");
        int id = db().addTask(values);
        if (id > 0) {
            task.mTaskId = id;
        }
        return id;
    }

    public static int deleteTask(int taskId) {
        int n = db().deleteTask(taskId);
        QBDownloadProvider.notifyDataChanged();
        return n;
    }

    public static int updateTask(ContentValues values) {
        return updateTask(values, true);
    }

    /** values must hold the task's "id". */
    public static int updateTask(ContentValues values, boolean notifyChange) {
        Integer id = values.getAsInteger("id");
        if (id == null) {
            return 0;
        }
        ContentValues copy = new ContentValues(values);
        copy.remove("id");
        return db().updateTask(copy, id, notifyChange);
    }

    public static int updateTask(DownloadTask task) {
        return updateTask(task.toContentValues(), true);
    }

    static List<DownloadTask> query(String where, String[] args) {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor cursor = null;
        try {
            cursor = db().query("download", null, where, args, "id DESC");
            while (cursor != null && cursor.moveToNext()) {
                list.add(DownloadTask.fromCursor(ContextHolder.getAppContext(), cursor));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "query failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    static DownloadTask first(String where, String[] args) {
        List<DownloadTask> list = query(where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every stored task, newest first. */
    public static List<DownloadTask> getAllDownloadList() {
        return query(null, null);
    }

    public static DownloadTask getDownloadTask(int taskId) {
        return first(QBDownloadProvider.WHERE_ID, new String[] { String.valueOf(taskId) });
    }

    public static DownloadTask getDownloadTask(Integer taskId) {
        return taskId == null ? null : getDownloadTask(taskId.intValue());
    }

    public static DownloadTask getDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return first(QBDownloadProvider.WHERE_URL, new String[] { url });
    }

    /** The finished task of this URL. */
    public static DownloadTask getDownloadedTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return first("url=? AND status=3", new String[] { url });
    }

    public static DownloadTask getDownloadedTaskByOriginalUrl(String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            return null;
        }
        return first("extend_3=? AND status=3", new String[] { originalUrl });
    }

    /** The task of this URL that is not finished yet. */
    public static DownloadTask getNotCompletedDownloadTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return first("url=? AND status<>3", new String[] { url });
    }
}
