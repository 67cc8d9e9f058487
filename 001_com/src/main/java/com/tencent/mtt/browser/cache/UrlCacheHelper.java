package com.tencent.mtt.browser.cache;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Where the web view's cache keeps a URL's body: a file in the cache dir named by the URL's md5. */
public class UrlCacheHelper {
    public static String getCacheFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Md5Utils.getMD5(url);
    }

    /** The cached body of the URL, or null when it is not cached. */
    public static InputStream openCacheStream(String url) {
        String name = getCacheFileName(url);
        if (name == null) {
            return null;
        }
        File file = new File(FileUtils.getWebViewCacheDir(), name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }
}
