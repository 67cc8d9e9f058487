package com.tencent.mtt.browser.homepage;

import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.homepage.facade.IPointDataService;
import com.tencent.mtt.multiproc.QBSharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the menu badges pushed for the user centre's entries: one tip per entry (the pushing
 * app's id), stored as {msgId, picture, request, extra} in the preferences "menu_point_data"; a
 * newer tip for the same entry replaces the old one.
 */
public class PointDataService implements IPointDataService {
    static final String PREFS = "menu_point_data";

    private static PointDataService sInstance;

    public static synchronized PointDataService getInstance() {
        if (sInstance == null) {
            sInstance = new PointDataService();
        }
        return sInstance;
    }

    @Override
    public void handleMenuTips(String pictureUrl, String pendingRequest, String extraInfo, int appId, String msgId) {
        try {
            JSONObject tip = new JSONObject().put("msgId", msgId).put("picture", pictureUrl)
                    .put("request", pendingRequest).put("extra", extraInfo);
            QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), PREFS, Context.MODE_PRIVATE)
                    .edit().putString(String.valueOf(appId), tip.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
