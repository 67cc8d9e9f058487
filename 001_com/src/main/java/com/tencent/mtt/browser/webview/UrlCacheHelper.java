/*
 * Finds the on-disk file that the platform WebKit cache holds for a URL, by calling the hidden
 * android.webkit.CacheManager through reflection, and opens it as a stream.
 */
package com.tencent.mtt.browser.webview;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.ReflectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public class UrlCacheHelper {
	public static String getCacheFilePath(String url) {
		String path = null;
		try {
			Class<?> classCacheManager = Class.forName("android.webkit.CacheManager");
			
			Class<?>[] paramClasses = new Class<?>[2];
			paramClasses[0] = String.class; 
			paramClasses[1] = Map.class;
			// getCacheFile(String, Map) is called with null headers; a null result means the URL
			// has no cache entry.
			Object cacheResult = ReflectionUtils.invokeStatic(classCacheManager, "getCacheFile", paramClasses, url, null);
			if (cacheResult == null) {
				return null;
			}
			
			Object o = ReflectionUtils.invokeInstance(cacheResult, "getLocalPath");
			if (o != null && o instanceof String) {
				path = (String) o;
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return path;
	}
	
	public static InputStream openCacheStream(String url) {
		InputStream ret = null;
		if (!TextUtils.isEmpty(url)) {
			String path = getCacheFilePath(url);
			if (!TextUtils.isEmpty(path)) {
				// The local path is resolved against the WebView cache directory; an empty URL, a
				// missing file or any lookup failure yields null, so callers must handle a null
				// stream.
				File cacheFile = new File(FileUtils.getWebViewCacheDir(), path);
				if (cacheFile.exists()) {
					try {
						ret = new FileInputStream(cacheFile);
					} catch (FileNotFoundException ex) {
						ret = null;
					}
				}
			}
		}
		
		return ret;
	}

	
}
