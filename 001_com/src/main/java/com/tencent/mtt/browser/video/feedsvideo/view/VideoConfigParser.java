package com.tencent.mtt.browser.video.feedsvideo.view;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the play configuration the server sends with a video as a JSON object.
 */
public class VideoConfigParser {

    /**
     * Returns null for empty or malformed data.
     */
    public static JSONObject parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
