package com.tencent.mtt.browser.webview.cache;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The values the lite engine keeps per request protocol (e.g. a cookie a protocol must send),
 * stored as a properties file in the app's files dir.
 */
public class WebRequestCache {
    private static final String FILE_NAME = "web_request_cache.properties";
    private final Properties values = new Properties();

    private File getFile() {
        return new File(ContextHolder.getAppContext().getFilesDir(), FILE_NAME);
    }

    public synchronized void load() {
        File file = getFile();
        if (!file.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public synchronized String get(String protocol) {
        return protocol == null ? null : values.getProperty(protocol);
    }

    /** True when the stored value changed. */
    public synchronized boolean put(String protocol, String value) {
        if (protocol == null) {
            return false;
        }
        Object old = value == null ? values.remove(protocol) : values.setProperty(protocol, value);
        return value == null ? old != null : !value.equals(old);
    }

    public synchronized void save() {
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile());
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    public synchronized void clear() {
        values.clear();
        getFile().delete();
    }

    /** Drops what is held in memory; what was saved stays on disk. */
    public synchronized void release() {
        values.clear();
    }
}
