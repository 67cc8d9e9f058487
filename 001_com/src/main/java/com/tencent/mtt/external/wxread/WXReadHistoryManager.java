/*
 * Keeps a reading history in the public database through a lazily created single manager that
 * holds a WXReadHistoryDataDao. Records are ordered by id: page queries run from the highest id
 * downward, toJson exports the three highest, and getPreviousUrl steps to the next lower id. Each
 * database call catches Throwable and prints it, so a failure shows up as a default: 0 from
 * getCount, null from queryPage and getPreviousUrl, and an empty array from toJson.
 */
package com.tencent.mtt.external.wxread;

import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.WXReadHistoryData;
import com.tencent.mtt.browser.db.pub.WXReadHistoryDataDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXReadHistoryManager {
    private WXReadHistoryDataDao dao;
    private static WXReadHistoryManager instance;

    private WXReadHistoryManager() {
        dao = DbMaster.getPublicDao(WXReadHistoryDataDao.class);
    }

    public static WXReadHistoryManager getInstance() {
        if (instance == null) {
            instance = new WXReadHistoryManager();
        }
        return instance;
    }

    public void saveOrUpdate(WXReadHistoryData historyData) {
        try {
            // An existing record with the same url is deleted before the insert, so the url ends
            // up with the new row; limit 1 means at most one older duplicate is removed per call.
            List<WXReadHistoryData> hisList = dao.query(" where url = ? limit 1", new String[]{String.valueOf(historyData.url)});
            if (!hisList.isEmpty()) {
                dao.deleteList(hisList);
            }
            dao.insert(historyData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void deleteHistory(WXReadHistoryData historyData) {
        try {
            dao.delete(historyData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void updateHistory(WXReadHistoryData historyData) {
        try {
            dao.update(historyData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public long getCount() {
        long cnt = 0;
        try {
            cnt = dao.queryBuilder().count();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cnt;
    }

    public JSONArray toJson() {
        // Takes the three records with the highest ids; a record whose fields cannot be put is
        // skipped, and the rest of the export continues.
        ArrayList<WXReadHistoryData> list = queryPage(null, 3);
        JSONArray arry = new JSONArray();
        if (list == null) {
            return arry;
        }
        JSONObject obj = null;
        for (final WXReadHistoryData data : list) {
            try {
                obj = new JSONObject();
                obj.put("id",data.id);
                obj.put("title",data.title);
                obj.put("url",data.url);
                obj.put("des",data.description);
                obj.put("imgurl",data.imageUrl);
                obj.put("ext",data.ext);
                arry.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arry;
    }

    public ArrayList<WXReadHistoryData> queryPage(WXReadHistoryData historyData, long limit) {
        ArrayList<WXReadHistoryData> ret = null;

        String where;
        // The given record acts as a paging cursor: with ids 1 to 10 stored, queryPage(null, 3)
        // returns 10, 9, 8, and passing the record with id 8 then returns 7, 6, 5.
        if (historyData != null) {
            where = " where id < " + historyData.id + " order by id desc limit " + limit;
        } else {
            where = " order by id desc limit " + limit;
        }

        try {
            ret = new ArrayList<WXReadHistoryData>(dao.query(where, new String[0]));
        } catch (Throwable e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    public String getPreviousUrl(String url) {
        try {
            // With url a stored at id 5 and url b at id 7, getPreviousUrl(b) returns a, while
            // getPreviousUrl(a) returns null because no lower id exists; an unknown url also
            // returns null.
            List<WXReadHistoryData> list = dao.query(" where url = ? limit 1", new String[]{String.valueOf(url)});
            if (!list.isEmpty()) {
                long id = list.get(0).id;
                List<WXReadHistoryData> preList = dao.query(" where id < " + id + " order by id desc limit 1", new String[0]);
                if (!preList.isEmpty()) {
                    return preList.get(0).url;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
