/*
 * Loads java.util.Properties from an app asset or from a file. Both loaders keep their results in
 * one static map, keyed by asset name or by absolute path. A cache hit returns the same Properties
 * object every time, so a change one caller makes is seen by later callers. Nothing here removes
 * entries, so later changes to the source are not read again.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;

/**
 * <util>
 * <summary>
 * 加载并缓存 Properties 文件
 * </summary>
 */
public class PropertiesLoader {
    private static HashMap<String, Properties> propertiesCache = new HashMap<String, Properties>();

    /**
     * Returns null for an empty name, or when opening or parsing fails. Failures are not cached,
     * so the next call tries again.
     */
    public static Properties loadAssetProperties(Context context,
                                                 String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        synchronized (propertiesCache) {
            Properties p = propertiesCache.get(fileName);
            if (p != null) {
                return p;
            }
        }
        Properties properties = new Properties();

        try {
            InputStream inputStream = context.getAssets().open(fileName);
            // Properties.load with a byte stream reads ISO 8859-1 text, with escapes for other
            // characters.
            properties.load(inputStream);
            inputStream.close();

            synchronized (propertiesCache) {
                propertiesCache.put(fileName, properties);
            }

            return properties;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or missing file. Neither result is cached, so a file created later
     * is picked up.
     */
    public static Properties loadFileProperties(File file) {
        if (file == null) {
            return null;
        }
        synchronized (propertiesCache) {
            Properties p = propertiesCache.get(file
                    .getAbsolutePath());
            if (p != null) {
                return p;
            }
        }
        Properties properties = new Properties();
        FileInputStream inputStream = null;
        try {
            if (!file.exists()) {
                return null;
            }
            inputStream = new FileInputStream(file);
            properties.load(inputStream);
            synchronized (propertiesCache) {
                propertiesCache.put(file.getAbsolutePath(), properties);
            }

            return properties;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream on every path once it has been opened.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
