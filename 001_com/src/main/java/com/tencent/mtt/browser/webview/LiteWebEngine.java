/*
 * Runs the browser on the platform android.webkit engine. init runs setupEngine and loads the
 * request cache once, guarded by the initialized flag. setupEngine starts cookie sync, makes a
 * SQLiteException on WebKit's internal threads logged rather than rethrown, and hands the main
 * handler to any WebExtension. It may also register a connectivity receiver that re-applies proxy
 * settings through reflection. Cookies go through the platform CookieManager, while a separate
 * WebRequestCache keyed by protocol is cleared together with them.
 */
package com.tencent.mtt.browser.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.cache.UrlCacheHelper;
import com.tencent.mtt.browser.webview.cache.WebRequestCache;
import com.tencent.mtt.webviewextension.WebExtension;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class LiteWebEngine extends BrowserFeatureHolder {
	/**
	 * Set by init before setup starts, so any later init or load call skips both setup and cache
	 * loading.
	 */
	private boolean initialized = false;
	/**
	 * Handler on the main looper; clearCache and release post WebView work through it so those
	 * calls run on the UI thread.
	 */
	private Handler mainHandler;
	private WebRequestCache requestCache;
	private BroadcastReceiver networkReceiver;

	public LiteWebEngine(Context context) {
		super(context);
		mainHandler = new Handler(Looper.getMainLooper());
		requestCache = new WebRequestCache();
		// isSystemCore comes from BrowserFeatureHolder and marks this holder as backed by the
		// system WebKit core.
		isSystemCore = true;
	}

	protected void setupEngine() {
		// Installed on WebKit's background threads: a SQLiteException reaching the top of such a
		// thread is only logged, while any other throwable is rethrown wrapped in a
		// RuntimeException.
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread thread, Throwable ex) {
				if (!(ex instanceof SQLiteException)) {
					throw new RuntimeException(ex);
				}
				LogUtils.e("LiteWebEngine", ex);
			}
		};

		// CookieSyncManager inherits mSyncThread from the hidden WebSyncManager, so the field is
		// looked up there and read from csm; if the class or field is absent, the exception is
		// swallowed and setup goes on without the handler.
		try {
			CookieSyncManager csm = CookieSyncManager.createInstance(context);
			csm.startSync();

			Class webSyncMgrClass = Class.forName("android.webkit.WebSyncManager");

			Field f = webSyncMgrClass.getDeclaredField("mSyncThread");
			f.setAccessible(true);
			Thread thread = (Thread) f.get(csm);
			if (thread != null) {
				thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
			}
		} catch (Exception exc) {
			
		}


		try {
			// getHandler is a hidden static method, hence invoke with a null target; the worker's
			// looper thread gets the same handler, and any reflection failure is ignored.
			Class webViewWorkerCls = Class.forName("android.webkit.WebViewWorker");
			Method getHandlerMethod = webViewWorkerCls.getDeclaredMethod("getHandler");
			getHandlerMethod.setAccessible(true);
			Handler internalHandler = (Handler) getHandlerMethod.invoke(null);
			if (internalHandler != null) {
				Looper looper = internalHandler.getLooper();
				if (looper != null) {
					looper.getThread().setUncaughtExceptionHandler(
							uncaughtExceptionHandler);
				}
			}

		} catch (Exception e) {
			
		}

		// An optional extension receives the main handler once the core is set up; with none
		// registered this step is skipped.
		WebExtension WebEx = AppManifest.getInstance()
				.queryExtension(WebExtension.class, null);
		if (WebEx != null) {
			WebEx.onLiteWebEngineInit(mainHandler);
		}
		
		// Registered only when the flag is set. release unregisters it only if it was created.
		if (ScreenUtils.isNetworkListenerNeeded) {
			// Re-apply WebKit's proxy settings whenever the network becomes available again
			networkReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context context, Intent intent) {
			    	// Reacts only when Apn reports a usable network, so broadcasts about a lost
			    	// connection change nothing.
			    	if (Apn.isNetworkAvailable()) {
			    		applyProxyConfig();
			    	}
			    }
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, intentFilter);
		}
	}
	
	/**
	 * Walks the hidden static Network.sNetwork to its mRequestQueue and invokes that queue's
	 * no-argument setProxyConfig. It returns quietly if either object is still null, and
	 * reflection failures are logged.
	 */
	void applyProxyConfig() {
		
		try {
			Class<?> clazz = Class.forName("android.webkit.Network");
			Field fieldsNetwork = clazz.getDeclaredField("sNetwork");
			fieldsNetwork.setAccessible(true);
			Object csoNetwork = fieldsNetwork.get(null);
			if (csoNetwork == null) {
				return;
			}
			
			Field requestQueueField = clazz.getDeclaredField("mRequestQueue");
			requestQueueField.setAccessible(true);
			Object SelectoRequestQueue = requestQueueField.get(csoNetwork);
			if (SelectoRequestQueue == null) {
				return;
			}
			
			Method method = SelectoRequestQueue.getClass().getDeclaredMethod("setProxyConfig");
			method.setAccessible(true);
			method.invoke(SelectoRequestQueue);
			LogUtils.d("LiteWebEngine", "setProxyConfig success");
		} catch (Exception ex) {
			LogUtils.e("LiteWebEngine", ex);
		}
	}

	@Override
	public void load() {
		init();
	}

	@Override
	public boolean isX5() {
		return false;
	}

	public void init() {
		if (!initialized) {
			initialized = true;

			setupEngine();
			requestCache.load();
		}
	}

	public boolean isEnhancedCore() {
		return false;
	}

	public void loadEnhancedCore() {
	}

	@Override
	public String getCookie(String url) {
		String cookie = null;

		// createInstance is repeated before each CookieManager use in this class, so the sync
		// manager exists even when init has not run yet.
		CookieSyncManager.createInstance(context);
		cookie = CookieManager.getInstance().getCookie(url);

		return cookie;
	}

	/**
	 * includeHttponly is ignored; the result is the same as getCookie.
	 */
	public String getCookieIncludingHttpOnly(String url, boolean includeHttponly) {
		return getCookie(url);
	}

	public String getRequestCacheValue(String protocol) {
		return requestCache.get(protocol);
	}

	@Override
	public void setCookie(URL url, Map<String, List<String>> map) {
		// Only the exact key "set-cookie" is read; each value is handed whole to CookieManager
		// against the full URL string, and a missing key leaves cookies untouched.
		List<String> v = map.get("set-cookie");
		if (v != null) {
			CookieSyncManager.createInstance(context);

			String cur = url.toString();
			for (String cookie : v) {
				CookieManager.getInstance().setCookie(cur, cookie);
			}
		}
	}

	public void putRequestCacheValue(String proto, String cookie) {
		// The cache is written out only when put returns true.
		if (requestCache.put(proto, cookie)) {
			requestCache.save();
		}
	}

	public void removeAllCookies() {
		// The protocol cache is cleared together with the platform cookies, so values stored by
		// putRequestCacheValue do not outlive a cookie wipe.
		requestCache.clear();
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	public void flushCookies() {
	}

	@Override
	public void clearPermanentPermission() {
		LogUtils.d("LiteWebEngine", "clearPermanentPermission.");
	}

	@Override
	public void clearPasswords() {
		WebViewDatabase wvdb = WebViewDatabase.getInstance(context);
		wvdb.clearUsernamePassword();
		wvdb.clearHttpAuthUsernamePassword();
	}

	@Override
	public void clearFormData() {
		WebViewDatabase wvdb = WebViewDatabase.getInstance(context);
		wvdb.clearFormData();
	}

	@Override
	public void clearCache() {
		// A throwaway WebView is built on the main thread because clearCache is an instance
		// method; passing true also removes disk files, and exceptions are printed and dropped.
		mainHandler.post(new Runnable() {
			public void run() {
				try {
					WebView webview = new WebView(context);
					webview.clearCache(true);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public void clearAllCache() {
		clearCache();
	}

	public void preconnect(String url) {
	}

	@Override
	public InputStream getCacheStream(String url) {
		// Makes sure the sync manager exists, then returns whatever UrlCacheHelper.openCacheStream
		// yields for url.
		CookieSyncManager.createInstance(context);
		return UrlCacheHelper.openCacheStream(url);
	}

	public void pauseEngine() {
	}

	public boolean isEngineReady() {
		return false;
	}

	public boolean supportsSmartPreload() {
		return false;
	}

	public void resumeEngine() {
	}

	public void setDebugEnabled(boolean enabled) {
	}

	/**
	 * Returns null rather than an empty array.
	 */
	public String[] getSupportedSchemes() {
		return null;
	}

	public void trimMemory() {
	}

	@Override
	public void release() {
		requestCache.release();
		// Posted to the main thread. The receiver is unregistered, and super.release runs last.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// disablePlatformNotifications is a hidden static WebView method, so it is called
				// by name through ReflectionUtils.
				ReflectionUtils
						.invokeStatic(WebView.class.getName(), "disablePlatformNotifications");
			}
		});
		if (networkReceiver != null) {
			context.unregisterReceiver(networkReceiver);
		}
		super.release();
	}

	public void setPositionMap(String posMap) {
		
	}

	public boolean hasCustomCache() {
		return false;
	}

	@Override
	public String getCoreVersion() {
		// Stays an empty string when no WebExtension is registered; otherwise the extension builds
		// the version string.
		String coreVersion = "";
		WebExtension WebEx = AppManifest.getInstance()
				.queryExtension(WebExtension.class, null);
		if (WebEx != null) {
			coreVersion = WebEx.onBuidLiteCoreVersion();
		}
		return coreVersion;
	}
}
