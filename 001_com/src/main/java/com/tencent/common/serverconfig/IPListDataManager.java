package com.tencent.common.serverconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Server address lists by type (wup, push, queen_http...), kept in a preferences file. */
public class IPListDataManager {
    private static final String PREFS = "server_ip_list";
    private static IPListDataManager instance;

    private final SharedPreferences prefs;
    private final HashMap<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();

    private IPListDataManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> en : prefs.getAll().entrySet()) {
            String value = String.valueOf(en.getValue());
            lists.put(en.getKey(), TextUtils.isEmpty(value) ? new ArrayList<String>()
                    : new ArrayList<String>(Arrays.asList(value.split("\n"))));
        }
    }

    public static synchronized IPListDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new IPListDataManager(context);
        }
        return instance;
    }

    public synchronized ArrayList<String> getServerList(String type) {
        ArrayList<String> list = lists.get(type);
        return list == null ? null : new ArrayList<String>(list);
    }

    public synchronized void updateServerList(String type, ArrayList<String> list) {
        if (type == null) {
            return;
        }
        if (list == null) {
            lists.remove(type);
        } else {
            lists.put(type, new ArrayList<String>(list));
        }
    }

    public synchronized void saveServerList() {
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (Map.Entry<String, ArrayList<String>> en : lists.entrySet()) {
            editor.putString(en.getKey(), TextUtils.join("\n", en.getValue()));
        }
        editor.apply();
    }
}
