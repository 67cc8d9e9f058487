/*
 * Adapts the platform WebIconDatabase singleton to the BrowserBridge calls. loadUrl opens the icon
 * database at the given path, and reload closes it. Both act on one shared instance that is
 * created lazily.
 */
package com.tencent.mtt.browser.webview;

import android.webkit.WebIconDatabase;

import com.tencent.mtt.base.webview.BrowserBridge;

public class IconDatabase extends BrowserBridge {
	private static IconDatabase instance;

	public static IconDatabase getInstance() {
		if (instance == null) {
			instance = new IconDatabase();
		}
		return instance;
	}

	private IconDatabase() {
		webIconDatabase = WebIconDatabase.getInstance();
	}

	private WebIconDatabase webIconDatabase;

	@Override
	public void loadUrl(String url) {
		webIconDatabase.open(url);
	}

	@Override
	public void reload() {
		webIconDatabase.close();
	}
}
