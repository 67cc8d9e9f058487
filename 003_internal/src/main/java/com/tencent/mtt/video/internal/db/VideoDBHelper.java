package com.tencent.mtt.video.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.db.IVideoDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

import static com.tencent.mtt.video.browser.export.db.VideoDbUtils.*;

/**
 * The video history database: visits (watched or followed videos), dramas and their episodes.
 * Writes of dramas and visits merge: only set fields (non-null, non-zero) are stored. Resume
 * positions are also kept in a memory cache keyed by the episode's page url.
 */
public class VideoDBHelper extends SQLiteOpenHelper implements IVideoDbHelper {
    private static final String DB_NAME = "video_history.db";
    private static final int DB_VERSION = 1;
    private static final int MAX_HISTORY = 100;
    /** Played time returned while the cache has not been filled from the database. */
    private static final int NOT_CACHED = -1000;

    private static final String TABLE_VISIT = "visit";
    private static final String TABLE_DRAMA = "drama";
    private static final String TABLE_EPISODE = "episode";

    private static final String HISTORY_QUERY = "SELECT e.*, d.*, d." + COL_VISIT_TIME + " AS " + COL_DRAMA_VISIT_TIME
            + ", v.* FROM " + TABLE_VISIT + " v JOIN " + TABLE_DRAMA + " d ON v." + COL_CURRENT_DRAMA_ID + " = d."
            + COL_DRAMA_ID + " LEFT JOIN " + TABLE_EPISODE + " e ON e." + COL_DRAMA_ID + " = d." + COL_DRAMA_ID
            + " AND e." + COL_SUB_ID + " = d." + COL_CURRENT_SUB_ID;

    private static final String EPISODE_QUERY = "SELECT e.*, d.* FROM " + TABLE_EPISODE + " e LEFT JOIN " + TABLE_DRAMA
            + " d ON e." + COL_DRAMA_ID + " = d." + COL_DRAMA_ID;

    private final Object mCacheLock = new Object();
    private HashMap<String, int[]> mPlayedCache = null;

    public VideoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_VISIT + " (" + COL_VIDEO_ID + " TEXT PRIMARY KEY, " + COL_CURRENT_DRAMA_ID
                + " TEXT, " + COL_VISIT_TIME + " INTEGER DEFAULT 0, " + COL_FAVORITE + " INTEGER DEFAULT 0, "
                + COL_FAVORITE_TIME + " INTEGER DEFAULT 0, " + COL_COVER_URL + " TEXT, " + COL_MAX_VIDEO_SUB_ID
                + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_DRAMA + " (" + COL_DRAMA_ID + " TEXT PRIMARY KEY, " + COL_VIDEO_ID + " TEXT, "
                + COL_DRAMA_NAME + " TEXT, " + COL_DRAMA_TYPE + " INTEGER DEFAULT 0, " + COL_CURRENT_SUB_ID
                + " INTEGER DEFAULT 0, " + COL_MAX_SUB_ID + " INTEGER DEFAULT 0, " + COL_MAX_SET_NUM
                + " INTEGER DEFAULT 0, " + COL_TOTAL_COUNT + " INTEGER DEFAULT 0, " + COL_VISIT_TIME
                + " INTEGER DEFAULT 0, " + COL_VIDEO_FROM + " TEXT, " + COL_SHOW_TYPE + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_EPISODE + " (" + COL_DRAMA_ID + " TEXT, " + COL_SUB_ID + " INTEGER, "
                + COL_EPISODE_ID + " TEXT, " + COL_SET_NUM + " INTEGER DEFAULT 0, " + COL_WEB_URL + " TEXT, "
                + COL_VIDEO_URL + " TEXT, " + COL_TITLE + " TEXT, " + COL_PAGE_NO + " INTEGER DEFAULT 0, "
                + COL_TASK_ID + " INTEGER DEFAULT 0, " + COL_PLAYED_TIME + " INTEGER DEFAULT 0, " + COL_TOTAL_TIME
                + " INTEGER DEFAULT 0, " + COL_AUDIO_IDX + " INTEGER DEFAULT -1, " + COL_SUBTITLE_IDX
                + " INTEGER DEFAULT -1, PRIMARY KEY (" + COL_DRAMA_ID + ", " + COL_SUB_ID + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static void putIfSet(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }

    private static void putIfSet(ContentValues values, String column, long value) {
        if (value != 0) {
            values.put(column, value);
        }
    }

    /** Updates the row matching the key, or inserts it with the key when there is none. */
    private boolean merge(String table, ContentValues values, String where, String[] args, ContentValues key) {
        SQLiteDatabase db = getWritableDatabase();
        if (values.size() > 0 && db.update(table, values, where, args) > 0) {
            return true;
        }
        Cursor c = db.query(table, null, where, args, null, null, null);
        boolean exists;
        try {
            exists = c.moveToFirst();
        } finally {
            c.close();
        }
        if (exists) {
            return false;
        }
        values.putAll(key);
        return db.insert(table, null, values) >= 0;
    }

    public boolean insertDramInfo(H5VideoDramaInfo info) {
        if (info == null || info.mDramaId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        putIfSet(values, COL_VIDEO_ID, info.mVideoId);
        putIfSet(values, COL_DRAMA_NAME, info.mDramaName);
        putIfSet(values, COL_DRAMA_TYPE, info.mDramaType);
        putIfSet(values, COL_CURRENT_SUB_ID, info.mCurrentSubId);
        putIfSet(values, COL_MAX_SUB_ID, info.mMaxSubId);
        putIfSet(values, COL_MAX_SET_NUM, info.mMaxSetNum);
        putIfSet(values, COL_TOTAL_COUNT, info.mTotalCount);
        putIfSet(values, COL_VISIT_TIME, info.mVisitTime);
        putIfSet(values, COL_VIDEO_FROM, info.mVideoFrom);
        putIfSet(values, COL_SHOW_TYPE, info.mListItemShowType);
        ContentValues key = new ContentValues();
        key.put(COL_DRAMA_ID, info.mDramaId);
        return merge(TABLE_DRAMA, values, COL_DRAMA_ID + "=?", new String[] { info.mDramaId }, key);
    }

    public boolean insertVideoVisitInfo(H5VideoVisitInfo info) {
        if (info == null || info.mVideoId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        putIfSet(values, COL_CURRENT_DRAMA_ID, info.mCurrentDramaId);
        putIfSet(values, COL_VISIT_TIME, info.mVisitTime);
        putIfSet(values, COL_FAVORITE, info.mFavorite);
        putIfSet(values, COL_FAVORITE_TIME, info.mAddToFavoriteTime);
        putIfSet(values, COL_COVER_URL, info.mDramaCoverUrl);
        putIfSet(values, COL_MAX_VIDEO_SUB_ID, info.mMaxVideoSubId);
        ContentValues key = new ContentValues();
        key.put(COL_VIDEO_ID, info.mVideoId);
        return merge(TABLE_VISIT, values, COL_VIDEO_ID + "=?", new String[] { info.mVideoId }, key);
    }

    public boolean insertEpisodeInfo(H5VideoEpisodeInfo info) {
        if (info == null || info.mDramaId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        putIfSet(values, COL_EPISODE_ID, info.mEpisodeId);
        putIfSet(values, COL_SET_NUM, info.mSetNum);
        putIfSet(values, COL_WEB_URL, info.mWebUrl);
        putIfSet(values, COL_VIDEO_URL, info.mVideoUrl);
        putIfSet(values, COL_TITLE, info.mTitle);
        putIfSet(values, COL_PAGE_NO, info.mEpisodePageNo);
        putIfSet(values, COL_TASK_ID, info.mTaskId);
        ContentValues key = new ContentValues();
        key.put(COL_DRAMA_ID, info.mDramaId);
        key.put(COL_SUB_ID, info.mSubId);
        return merge(TABLE_EPISODE, values, COL_DRAMA_ID + "=? AND " + COL_SUB_ID + "=?",
                new String[] { info.mDramaId, String.valueOf(info.mSubId) }, key);
    }

    /** Stores the episode's resume state as it is, a played time of 0 included. */
    public boolean updateEpisodeInfo(H5VideoEpisodeInfo info) {
        if (info == null || info.mDramaId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(COL_PLAYED_TIME, info.mPlayedTime);
        values.put(COL_TOTAL_TIME, info.mTotalTime);
        values.put(COL_AUDIO_IDX, info.mSelectedAudioIdx);
        values.put(COL_SUBTITLE_IDX, info.mSelectedSubtitleIdx);
        putIfSet(values, COL_VIDEO_URL, info.mVideoUrl);
        putIfSet(values, COL_TASK_ID, info.mTaskId);
        return getWritableDatabase().update(TABLE_EPISODE, values, COL_DRAMA_ID + "=? AND " + COL_SUB_ID + "=?",
                new String[] { info.mDramaId, String.valueOf(info.mSubId) }) > 0;
    }

    private Cursor rawQuery(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    private H5VideoEpisodeInfo firstEpisode(Cursor c) {
        try {
            return c.moveToFirst() ? cursorToEpisodeInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public Cursor getHistoryVideosByTime() {
        return rawQuery(HISTORY_QUERY + " WHERE v." + COL_VISIT_TIME + " > 0 ORDER BY v." + COL_VISIT_TIME + " DESC");
    }

    public Cursor getFavoriteVideoes() {
        return rawQuery(HISTORY_QUERY + " WHERE v." + COL_FAVORITE + " > 0 ORDER BY v." + COL_FAVORITE_TIME + " DESC");
    }

    public H5VideoHistoryInfo getSpecificHistoryVideo(String videoId) {
        Cursor c = rawQuery(HISTORY_QUERY + " WHERE v." + COL_VIDEO_ID + " = ?", videoId);
        try {
            return c.moveToFirst() ? cursorToVideoHistoryInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public boolean hasVideoHistory() {
        Cursor c = rawQuery("SELECT COUNT(*) FROM " + TABLE_VISIT + " WHERE " + COL_VISIT_TIME + " > 0");
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public H5VideoVisitInfo getVideoVisitInfo(String videoId) {
        // The visit's columns come last: a cursor gives a name shared by both tables (video id,
        // visit time) the last column of that name, and the drama may be missing (all null).
        Cursor c = rawQuery("SELECT d.*, v.*, d." + COL_VISIT_TIME + " AS " + COL_DRAMA_VISIT_TIME + " FROM " + TABLE_VISIT + " v LEFT JOIN " + TABLE_DRAMA + " d ON v."
                + COL_CURRENT_DRAMA_ID + " = d." + COL_DRAMA_ID + " WHERE v." + COL_VIDEO_ID + " = ?", videoId);
        try {
            return c.moveToFirst() ? cursorToVisitInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public H5VideoDramaInfo getDramaInfo(String dramaId) {
        Cursor c = rawQuery("SELECT * FROM " + TABLE_DRAMA + " WHERE " + COL_DRAMA_ID + " = ?", dramaId);
        try {
            return c.moveToFirst() ? cursorToDramaInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public H5VideoEpisodeInfo getEpisodeInfo(String webUrl) {
        return firstEpisode(rawQuery(EPISODE_QUERY + " WHERE e." + COL_WEB_URL + " = ?", webUrl));
    }

    public H5VideoEpisodeInfo getEpisodeInfo(int taskId) {
        return firstEpisode(rawQuery(EPISODE_QUERY + " WHERE e." + COL_TASK_ID + " = ?", String.valueOf(taskId)));
    }

    public H5VideoEpisodeInfo getEpisodeInfo(String dramaId, int subId) {
        return firstEpisode(rawQuery(EPISODE_QUERY + " WHERE e." + COL_DRAMA_ID + " = ? AND e." + COL_SUB_ID + " = ?",
                dramaId, String.valueOf(subId)));
    }

    /** The drama's current episode, else its first. */
    public H5VideoEpisodeInfo getEpisodeInfoByDramaId(String dramaId) {
        return firstEpisode(rawQuery(EPISODE_QUERY + " WHERE e." + COL_DRAMA_ID + " = ? ORDER BY e." + COL_SUB_ID
                + " = d." + COL_CURRENT_SUB_ID + " DESC, e." + COL_SUB_ID + " ASC", dramaId));
    }

    /** The highest sub id of the drama the page belongs to, 0 when the page is unknown. */
    public int getNewestSubId(String webUrl) {
        Cursor c = rawQuery("SELECT MAX(" + COL_SUB_ID + ") FROM " + TABLE_EPISODE + " WHERE " + COL_DRAMA_ID
                + " IN (SELECT " + COL_DRAMA_ID + " FROM " + TABLE_EPISODE + " WHERE " + COL_WEB_URL + " = ?)", webUrl);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Episode subId of the video's current drama. */
    public H5VideoEpisodeInfo getNewestEpisodeInfo(String videoId, int subId) {
        return firstEpisode(rawQuery(EPISODE_QUERY + " JOIN " + TABLE_VISIT + " v ON v." + COL_CURRENT_DRAMA_ID
                + " = e." + COL_DRAMA_ID + " WHERE v." + COL_VIDEO_ID + " = ? AND e." + COL_SUB_ID + " = ?",
                videoId, String.valueOf(subId)));
    }

    private static String downloadFilter(boolean forDownload) {
        return forDownload ? " AND e." + COL_VIDEO_URL + " IS NOT NULL" : "";
    }

    public Cursor getEpisodes(String dramaId, int fromPageNo, int toPageNo, boolean isSubidAsc,
            boolean forDownload) {
        return rawQuery(EPISODE_QUERY + " WHERE e." + COL_DRAMA_ID + " = ? AND e." + COL_PAGE_NO + " BETWEEN ? AND ?"
                + downloadFilter(forDownload) + " ORDER BY e." + COL_SUB_ID + (isSubidAsc ? " ASC" : " DESC"),
                dramaId, String.valueOf(fromPageNo), String.valueOf(toPageNo));
    }

    /** The episodes from subId on, in the given order. */
    public Cursor getEpisodes(String dramaId, int subId, boolean isSubidAsc, boolean forDownload) {
        return rawQuery(EPISODE_QUERY + " WHERE e." + COL_DRAMA_ID + " = ? AND e." + COL_SUB_ID
                + (isSubidAsc ? " >= ?" : " <= ?") + downloadFilter(forDownload) + " ORDER BY e." + COL_SUB_ID
                + (isSubidAsc ? " ASC" : " DESC"), dramaId, String.valueOf(subId));
    }

    public Cursor getEpisodesForDonwload(String dramaId, int subId, boolean isSubidAsc) {
        return getEpisodes(dramaId, subId, isSubidAsc, true);
    }

    public H5VideoEpisodeInfo getFirstItemInfo(Cursor c) {
        return c != null && c.moveToFirst() ? cursorToEpisodeInfo(c) : null;
    }

    public H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c) {
        return com.tencent.mtt.video.browser.export.db.VideoDbUtils.cursorToEpisodeInfo(c);
    }

    /** Keeps the newest MAX_HISTORY visits in the history. */
    public void shrinkHistory() {
        getWritableDatabase().execSQL("UPDATE " + TABLE_VISIT + " SET " + COL_VISIT_TIME + " = 0 WHERE "
                + COL_VIDEO_ID + " NOT IN (SELECT " + COL_VIDEO_ID + " FROM " + TABLE_VISIT + " WHERE "
                + COL_VISIT_TIME + " > 0 ORDER BY " + COL_VISIT_TIME + " DESC LIMIT " + MAX_HISTORY + ")");
    }

    public void deleteHistory(String videoId) {
        ContentValues values = new ContentValues();
        values.put(COL_VISIT_TIME, 0);
        getWritableDatabase().update(TABLE_VISIT, values, COL_VIDEO_ID + "=?", new String[] { videoId });
    }

    public void deleteHistory(ArrayList<String> videoIds) {
        if (videoIds == null) {
            return;
        }
        beginTransaction("deleteHistory");
        try {
            for (String videoId : videoIds) {
                deleteHistory(videoId);
            }
            endTransaction("deleteHistory");
        } catch (RuntimeException e) {
            endTransactionOnly();
        }
    }

    public void clearAllHistroy() {
        ContentValues values = new ContentValues();
        values.put(COL_VISIT_TIME, 0);
        getWritableDatabase().update(TABLE_VISIT, values, null, null);
        synchronized (mCacheLock) {
            if (mPlayedCache != null) {
                mPlayedCache.clear();
            }
        }
    }

    public void beginTransaction(String tag) {
        getWritableDatabase().beginTransaction();
    }

    public void endTransaction(String tag) {
        SQLiteDatabase db = getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void endTransactionOnly() {
        getWritableDatabase().endTransaction();
    }

    /** Drops the download task of every episode whose task is no longer in the list. */
    public void syncDonwloadTaskStatus(ArrayList<Integer> existingTaskIds) {
        StringBuilder marks = new StringBuilder("?");
        ArrayList<String> ids = new ArrayList<String>();
        ids.add("0");
        if (existingTaskIds != null) {
            for (Integer id : existingTaskIds) {
                marks.append(",?");
                ids.add(String.valueOf(id.intValue()));
            }
        }
        ContentValues values = new ContentValues();
        values.put(COL_TASK_ID, 0);
        getWritableDatabase().update(TABLE_EPISODE, values, COL_TASK_ID + " NOT IN (" + marks + ")", ids.toArray(new String[0]));
    }

    public void syncDonwloadTaskId(int oldTaskId, int newTaskId) {
        ContentValues values = new ContentValues();
        values.put(COL_TASK_ID, newTaskId);
        getWritableDatabase().update(TABLE_EPISODE, values, COL_TASK_ID + "=?", new String[] { String.valueOf(oldTaskId) });
    }

    /** Loads every episode's resume state into the cache, keyed by its page url. */
    public void cachePlayedTimesFromDb() {
        HashMap<String, int[]> cache = new HashMap<String, int[]>();
        Cursor c = rawQuery("SELECT " + COL_WEB_URL + ", " + COL_PLAYED_TIME + ", " + COL_AUDIO_IDX + ", "
                + COL_SUBTITLE_IDX + " FROM " + TABLE_EPISODE + " WHERE " + COL_WEB_URL + " IS NOT NULL");
        try {
            while (c.moveToNext()) {
                cache.put(c.getString(0), new int[] { c.getInt(1), c.getInt(2), c.getInt(3) });
            }
        } finally {
            c.close();
        }
        synchronized (mCacheLock) {
            mPlayedCache = cache;
        }
    }

    private int fromCache(String url, int index, int missing) {
        synchronized (mCacheLock) {
            if (mPlayedCache == null) {
                return index == 0 ? NOT_CACHED : missing;
            }
            int[] entry = mPlayedCache.get(url);
            return entry != null ? entry[index] : missing;
        }
    }

    /** -1000 until the cache is loaded, then the stored position or 0. */
    public int getPlayedTimeFromCache(String url) {
        return fromCache(url, 0, 0);
    }

    public int getAudioIndexFromCache(String url) {
        return fromCache(url, 1, -1);
    }

    public int getSubTitleIndexFromCache(String url) {
        return fromCache(url, 2, -1);
    }

    /** Keeps a page's resume state; the cache is loaded first when no player has loaded it yet. */
    public void setPlayedInfoToCache(H5VideoEpisodeInfo info, String url) {
        if (info == null || url == null) {
            return;
        }
        boolean loaded;
        synchronized (mCacheLock) {
            loaded = mPlayedCache != null;
        }
        if (!loaded) {
            cachePlayedTimesFromDb();
        }
        synchronized (mCacheLock) {
            mPlayedCache.put(url, new int[] { info.mPlayedTime, info.mSelectedAudioIdx, info.mSelectedSubtitleIdx });
        }
    }
}
