/*
 * Loads per-URL page settings (back URL, window title, favicon, system bar colour, no-image flag)
 * from the JSON string that ReactBundleUtils.getConfig returns for a URL. A single shared instance
 * keeps the parsed results in a per-URL cache. getConfig checks that cache first and only calls
 * parseConfig on a miss, and both steps run under the instance lock. A config object is produced
 * only when the JSON holds a non-empty decoded "backurl".
 */
package com.tencent.mtt.portal;

import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mtt.react.update.ReactBundleUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PageConfigManager {
    public static class PageConfig {
        public String url;

        public String backUrl;

        public String windowTitle;

        public String favIcon;

        public int systemBarColor = 0;

        public boolean enableNoImage = true;

        /**
         * Copies each field into a new instance, so a caller can edit the copy without touching
         * the cached entry.
         */
        public PageConfig copy() {
            PageConfig o = new PageConfig();
            o.url = this.url;
            o.backUrl = this.backUrl;
            o.windowTitle = this.windowTitle;
            o.favIcon = this.favIcon;
            o.systemBarColor = this.systemBarColor;
            o.enableNoImage = this.enableNoImage;
            return o;
        }
    }

    HashMap<String, PageConfig> configCache = new HashMap<>();

    static PageConfigManager instance;

    PageConfigManager() {
    }

    /**
     * Created on the first call; the method is synchronized on the class, so concurrent first
     * calls still share one instance.
     */
    public static synchronized PageConfigManager getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new PageConfigManager();
            }
        }
        return instance;
    }


    /**
     * Returns null when "backurl" is missing, decodes to an empty string, or parsing fails before
     * the config is created. If an exception is thrown after that point, such as Color.parseColor
     * rejecting the colour string, the partly filled config is returned by the final line.
     */
    PageConfig parseConfig(String url) {
        String json = ReactBundleUtils.getConfig(url);
        PageConfig config = null;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("backurl")) {
                String backUrl = URLDecoder.decode(object.getString("backurl"));
                if (!TextUtils.isEmpty(backUrl)) {
                    config = new PageConfig();
                    config.url = url;
                    config.backUrl = backUrl;
                    if (object.has("windowtitle")) {
                        config.windowTitle = object.getString("windowtitle");
                    }
                    if (object.has("favicon")) {
                        config.favIcon = URLDecoder.decode(object.getString("favicon"));
                    }
                    if (object.has("systembarcolor")) {
                        String colorString = object.getString("systembarcolor");
                        int color = Color.parseColor(colorString);
                        // Strings longer than "#RRGGBB" are treated as #RRGGBBAA: parseColor reads
                        // them as #AARRGGBB, and the channels are rotated back. Example:
                        // "#FF000080" parses as a=0xFF, r=0, g=0, b=0x80, and argb(0x80, 0xFF, 0,
                        // 0) gives red at half alpha.
                        if (colorString.length() > 7) {
                            int a = Color.alpha(color);
                            int r = Color.red(color);
                            int g = Color.green(color);
                            int b = Color.blue(color);
                            config.systemBarColor = Color.argb(b, a, r, g);
                        } else {
                            config.systemBarColor = color;
                        }
                    }
                    if (object.has("enablenoimage")) {
                        config.enableNoImage = object.getBoolean("enablenoimage");
                    }
                    return config;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }


    /**
     * A null result is stored too, but get then returns null again, so a URL without a valid
     * config is parsed again on every call.
     */
    public synchronized PageConfig getConfig(String url) {
        PageConfig cfg = configCache.get(url);

        if (cfg == null) {
            cfg = parseConfig(url);
            configCache.put(url, cfg);
        }

        return cfg;

    }

}
