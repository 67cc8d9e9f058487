/*
 * Wraps org.json reads so they return fallbacks instead of throwing. Each getter returns the
 * stored value when the key exists; otherwise it returns -1 for numbers, an empty string, or null.
 * Any exception, including a wrong-typed value, is printed and turns into that same fallback.
 */
package com.tencent.mtt.browser.openplatform.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: json处理工具
 */

public class JsonUtils {

    public static int getInt(JSONObject json, String key){
        try {
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        // A stored -1, a missing key and an unconvertible value all return -1, so callers cannot
        // tell these cases apart.
        return -1;
    }

    public static long getLong(JSONObject json, String key){
        try {
            if (json.has(key)) {
                return json.getLong(key);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    public static String getString(JSONObject json, String key){
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static JSONObject getJSONObject(JSONObject json, String key){
        try {
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void putValue(JSONObject json, String key, Object object){
        try {
            // Only JSONException is caught here, unlike the getters, which catch every Exception.
            json.put(key, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when param is not valid JSON object text.
     */
    public static JSONObject parse(String param){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
