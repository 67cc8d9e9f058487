/*
 * Answers calls from page JavaScript by loading a javascript: URL into the JsHelper view, which
 * invokes the page's callback with a JSON argument. Each reply is built as a string and posted to
 * a Handler on the main looper, which loads it into the view, so results from a bridge thread
 * reach the view on the main thread. In the login flow, loginWithArgs stores the callback in
 * pendingCallback and replies at once when a suitable account is signed in. Otherwise it registers
 * a one-shot account listener and opens the login UI. Package-install broadcasts are matched
 * against pendingBundles to report update results.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.res.ResUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.window.UrlParams;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

public class X5WebAppBridge implements AppBroadcastObserver {
	private final String tag = "X5WebApp";
	
	private JsHelper webView;

	/**
	 * Only MSG_SET_PENDING also clears pendingCallback; the other handled codes just carry a URL,
	 * and MSG_EXEC_GENERIC falls to the default branch, so nothing is loaded for it.
	 */
	private final int MSG_SET_PENDING = 1;
	private final int MSG_EXEC_LOGIN = 2;
	private final int MSG_EXEC_BOOKMARK = 3;
	private final int MSG_EXEC_APP_INFO = 4;
	private final int MSG_EXEC_UPDATE = 5;
	private final int MSG_EXEC_GENERIC = 6;
	private final int MSG_EXEC_HISTORY = 7;
	private final int MSG_EXEC_ALL_APPS = 8;

	private final String keyAppName = "appName";
	private final String keyUrl = "url";
	private final String keyCallBack = "callBack";
	private final String keyPackageName = "packageName";
	private final String keyTitle = "title";
	private final String keyAppType = "appType";
	private final String keySubType = "subType";
	private final String keyIconUrl = "iconUrl";
	private final String keyFileSize = "fileSize";
	private final String keyAppId = "appId";
	private final String keyIconData = "iconData";
	private final String keyUuid = "uuid";
	private final String keyTime = "time";
	private final String keyIndex = "index";
	private final String keyFolderType = "folderType";
	private final String keyParentId = "parentId";
	private final String keyQua = "qua";
	private final String keyGuid = "guid";
	private final String keyGroupName = "groupName";

	/**
	 * Pending entries keyed by an id, each bundle holding a package name and a callback;
	 * onBroadcastReceiver skips matching while this is null or empty.
	 */
	private HashMap<String, Bundle> pendingBundles;

	/**
	 * Callback name of the latest login request, overwritten by each loginWithArgs call and
	 * cleared on the main thread when a login reply is loaded.
	 */
	String pendingCallback = "";
	/**
	 * Context used to open the login UI, set through setContext; when null, the recorded activity
	 * is used instead.
	 */
	Context context = null;

	protected void executeJs(String url) {
		webView.loadUrl(url);
	}

	public X5WebAppBridge(JsHelper view) {
		webView = view;
	}

	/**
	 * Bound to the main looper so every loadUrl runs on the UI thread, whichever thread posted the
	 * message; a null or empty URL loads nothing.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String url = null;
			switch (msg.what) {
			case MSG_SET_PENDING:
				// After a reply, a later listener event reads an empty callback and sendLoginInfo
				// returns early, unless a newer login request has set it again.
				pendingCallback = "";
				url = (String) msg.obj;
				break;
			case MSG_EXEC_LOGIN:
			case MSG_EXEC_APP_INFO:
			case MSG_EXEC_UPDATE:
			case MSG_EXEC_ALL_APPS:
			case MSG_EXEC_BOOKMARK:
			case MSG_EXEC_HISTORY:
				url = (String) msg.obj;
				break;
			default:
				break;
			}
			if (!StringUtils.isEmpty(url)) {
				executeJs(url);
			}
		}
	};

	@JavascriptInterface
	public void jsCallLogin(String[] params) {
		JsHelper.statJsApiCall(tag);
		loginWithArgs(params);
	}

	@JavascriptInterface
	public void jsCallLogin(String callback, String from_id, String type, String title) {
		// Forwards as an array so both overloads share the defaults and checks in loginWithArgs.
		loginWithArgs(new String[] { callback, from_id, type, title });
	}
	
	/**
	 * Missing trailing entries keep their defaults: empty callback and from_id, type "0", and no
	 * titles. Entries beyond the fifth are ignored. For example, {"cb","13872"} gives type "0" and
	 * key_from_where 3.
	 */
	private void loginWithArgs(String[] params) {
		String callback = "";
		String from_id = "";
		String type = "0";
		String title = null;
		String subTitle = null;
		if (params.length >= 1) {
			callback = params[0];
		}

		if (params.length >= 2) {
			from_id = params[1];
		}

		if (params.length >= 3) {
			type = params[2];
		}

		if (params.length >= 4) {
			title = params[3];
		}
		
		if (params.length >= 5) {
			subTitle = params[4];
		}
		JsHelper.statJsApiCall(tag);

		pendingCallback = callback;

		final IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
		AccountInfo info = accountService.getCurrentUserInfo();

		Boolean res = true;
		// With type "1", an existing session counts only when info.mType is 1; otherwise the login
		// UI opens even if someone is signed in.
		if (type.equals("1"))// QQ
		{
			if (info == null || info.mType != 1)
				res = false;
		}

		if (info != null && info.isLogined() && res) {
			sendLoginInfo(pendingCallback, info);
		} else {
			// The listener removes itself after the first success or failure. Both cases reply
			// with whatever account is current at that moment and read pendingCallback at that
			// time, not when the listener was registered.
			accountService.addUIListener(new AccountUIListener() {

				AccountUIListener listener = null;

				@Override
				public void onLoginSuccess() {
					sendLoginInfo(pendingCallback, accountService.getCurrentUserInfo());
					accountService.removeUIListenerPost(this);
				}

				@Override
				public void onLoginFailed(int loginType, String message) {
					sendLoginInfo(pendingCallback, accountService.getCurrentUserInfo());
					accountService.removeUIListenerPost(this);
				}
			});

			Bundle args = new Bundle();
			args.putBoolean("force_swich_account", true);
			// A from_id of "13872" selects source 3 and skips the per-type flags. Any other value
			// uses 100 and, for type "1" or "2", puts false under the key named by the matching
			// string resource.
			if (TextUtils.equals(from_id, "13872")) {
				args.putInt("key_from_where", 3);
			} else {
				args.putInt("key_from_where", 100);
				if (type.equals("1")) {
					args.putBoolean(ResUtils.getString(R.string.qqLoginKey), false);
				} else if (type.equals("2")) {
					args.putBoolean(ResUtils.getString(R.string.wxLoginKey), false);
				}
			}

			// Host of the page that asked for login.
			args.putString("FROM_HOST", UrlUtils.getHost(webView.getUrl()));
			/* 处理自定义的标题 */
			args.putString("LOGIN_CUSTOM_TITLE", title);
			// A subtitle switches the dialog to type 1001; without one, only the custom title is
			// passed.
			if(!TextUtils.isEmpty(subTitle)){
				args.putInt("LOGIN_DIALOG_TYPE", 1001);
				args.putString("LOGIN_CUSTOM_SUB_TITLE", subTitle);
			}

			Context context_ = context;
			if(context_ == null){
				context_ = ActivityHandler.getInstance().getRecordActivity();
			}
			accountService.callUserLogin(context_, args);
		}
	}

	@JavascriptInterface
	public void jsCallQuickLink() {
		JsHelper.statJsApiCall(tag);
		// Forwards a fixed framework message; the arguments are passed as they stand.
		QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(4, 0, 0, (byte) 1, 0L);
	}

	@JavascriptInterface
	public void jsCallBookmarkWindow() {
		JsHelper.statJsApiCall(tag);
		QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(
				new UrlParams("qb://bookmark").setWindowType(1)
						.setFromWhere((byte) 11).setExtras((Bundle) null));
	}

	@JavascriptInterface
	public void jsCallGetAppInfo(String arg0, String callBackName) {
		JsHelper.statJsApiCall(tag);
		if (StringUtils.isEmpty(arg0)) {
			return;
		} else {
			// Ids are '&'-separated, so "a&b" becomes {"a","b"}; an empty arg0 returns before any
			// callback is sent.
			String[] avs = arg0.split("&");
			sendAppInfo(callBackName, avs);
		}
		
		return;
	}

	@JavascriptInterface
	public void jsCallGetAllAppInfo(String arg0) {
		JsHelper.statJsApiCall(tag);
		sendAllAppInfo(arg0);
	}

	@JavascriptInterface
	public String jsCallCheckAppUpdate() {
		JsHelper.statJsApiCall(tag);
		// The array is never filled, so the result is always "[]".
		JSONArray jarry = new JSONArray();
		return jarry.toString();
	}

	@JavascriptInterface
	public int jsCallCheckApkStatus(String arg0) {
		JsHelper.statJsApiCall(tag);
		int nRet = 0;
		String packageName = null;
		String appName = null;
		JSONObject obj = null;
		try {
			// Returns 3 when arg0 parses as JSON with String values for appId and packageName.
			// Returns 0 if parsing fails, a key is missing, or a value is not a String, because
			// the ClassCastException is caught too.
			obj = new JSONObject(arg0);
			appName = (String) obj.get(keyAppId);
			packageName = (String) obj.get(keyPackageName);

			nRet = 3;
		} catch (Exception e) {
			nRet = 0;
			e.printStackTrace();
		}

		return nRet;
	}

	@JavascriptInterface
	public String jsCallGetBookmarkInfo() {
		JsHelper.statJsApiCall(tag);
		JSONArray jarry = new JSONArray();
		
		return jarry.toString();
	}

	@JavascriptInterface
	public String jsCallGetHistoryInfo() {
		JsHelper.statJsApiCall(tag);
		JSONArray jarry = new JSONArray();
		
		return jarry.toString();
	}

	@JavascriptInterface
	public int jsCallGetIsAppExit(String arg0) {
		JsHelper.statJsApiCall(tag);
		if (StringUtils.isEmpty(arg0)) {

		}
		// Returns -1 whatever arg0 holds.
		return -1;
	}

	@JavascriptInterface
	public int jsCallAddQuickLink(String arg0) {
		JsHelper.statJsApiCall(tag);
		LogUtils.d(tag, "jsCallAddQuickLink options:" + arg0);
		if (StringUtils.isEmpty(arg0)) {

		} else {
			JSONObject obj = null;
			String groupName = null;
			String title = "";
			String url = "";
			try {
				// A missing title or url key throws JSONException, which is printed; every path of
				// this method returns -1.
				obj = new JSONObject(arg0);
				title = (String) obj.get("title");

				url = (String) obj.get("url");

				if (obj.has("groupName")) {
					groupName = obj.getString("groupName");
				}

				if (StringUtils.isEmpty(url)) {
					return -1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * When ids are given, each is only logged and the array stays empty; when ids is null or
	 * empty, the array holds one empty object. The callback therefore receives [] or [{}].
	 */
	private void sendAppInfo(String callback, String[] ids) {
		String url = null;
		JSONArray array = new JSONArray();
		if (StringUtils.isEmpty(callback)) {
			return;
		}
		try {
			if (ids != null && ids.length > 0) {
				for (String id : ids) {
					LogUtils.d(tag, "id:" + id);
				}
			} else {
				JSONObject obj = new JSONObject();
				array.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With callback "cb" this gives javascript:(cb).call(this,[]); the callback text is
		// inserted as given.
		url = "javascript:(" + callback + ").call(this," + array.toString() + ")";

		LogUtils.d(tag, "url:" + url);
		Message msg = handler.obtainMessage(MSG_EXEC_APP_INFO, url);
		handler.sendMessage(msg);
	}

	private void sendAllAppInfo(String callback) {
		if (StringUtils.isEmpty(callback)) {
			return;
		}
		JSONArray array = new JSONArray();
		String url = null;
		// Always passes an empty array to the callback.
		url = "javascript:(" + callback + ").call(this," + array.toString() + ")";

		LogUtils.d(tag, "url:" + url);
		Message msg = handler.obtainMessage(MSG_EXEC_ALL_APPS, url);
		handler.sendMessage(msg);
	}

	/**
	 * When no one is logged in, replies res -3 with empty uin and sid. Otherwise replies res 0
	 * with the account fields, and type is 2 when isWXAccount() is true and 1 otherwise.
	 */
	void sendLoginInfo(String callback, AccountInfo info) {
		String url = null;
		if (StringUtils.isEmpty(callback)) {
			return;
		}

		JSONObject obj = new JSONObject();
		try {
			if (info == null || !info.isLogined()) {
				obj.put("res", -3);
				obj.put("uin", "");
				obj.put("sid", "");
			} else {
				int loginToken = webView.getHostAccountTokenType();
				int type = 1;
				if (info.isWXAccount()) {
					type = 2;
				}
				obj.put("res", 0);
				obj.put("uin", info.getQQorWxId());
				obj.put("sid", info.getSid());
				obj.put("qbid", info.qbId);
				obj.put("head", info.iconUrl);
				obj.put("nickname", info.nickName);
				obj.put("token", info.getQQorWxToken());
				obj.put("type", type);
				// Bits of the host's token mask add extra fields: 0x02 adds skey and 0x04 adds
				// stweb. For example, mask 6 adds both, while mask 2 adds only skey.
				if ((loginToken & 0x02) == 0x02) {
					obj.put("skey", info.skey);
				}
				if ((loginToken & 0x04) == 0x04) {
					obj.put("stweb", info.stWxWeb);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		url = "javascript:(" + callback + ").call(this," + obj.toString() + ")";

		// the payload carries account tokens, so only the callback is logged
		LogUtils.d(tag, "login callback:" + callback);
		// Sent as MSG_SET_PENDING so the handler clears pendingCallback before loading the reply.
		Message msg = handler.obtainMessage(MSG_SET_PENDING, url);
		handler.sendMessage(msg);
	}

	/**
	 * Replies res 0 on success and -2 otherwise, tagged with the key as appid.
	 */
	private void sendUpdateAppInfo(String callback, String pkg, boolean success) {
		String url = null;
		if (StringUtils.isEmpty(callback)) {
			return;
		}
		if (StringUtils.isEmpty(pkg)) {
			return;
		}
		LogUtils.d(tag, "sendUpdateAppInfo");
		try {
			JSONObject obj = new JSONObject();
			obj.put("res", success ? 0 : -2);
			obj.put("appid", pkg);
			url = "javascript:(" + callback + ").call(this," + obj.toString() + ")";

			LogUtils.d(tag, "url:" + url);
			Message msg = handler.obtainMessage(MSG_EXEC_UPDATE, url);
			handler.sendMessage(msg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The entry is removed even when building the reply fails, but not when the callback or
		// pkg was empty.
		pendingBundles.remove(pkg);
	}

	@Override
	public void onBroadcastReceiver(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		// Only package-added broadcasts are handled; other actions are ignored.
		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED)) {
			String pName = intent.getDataString();
			String scheme = intent.getScheme();
			// The data string has the form "package:name", so dropping the scheme plus its colon
			// leaves the bare package name.
			if (!TextUtils.isEmpty(scheme))
				pName = pName.substring(scheme.length() + 1);
			LogUtils.d(tag, "OnPackageAdd:" + pName + "   -   " + action);
			if (TextUtils.isEmpty(pName))
				return;
			Bundle bd = null;
			String pkgName = "";
			if (pendingBundles != null && pendingBundles.size() > 0) {
				Set<String> keys = pendingBundles.keySet();
				// the last key whose bundle names the installed package wins
				for (String key : keys) {
					bd = pendingBundles.get(key);
					if (bd != null && pName.equalsIgnoreCase(bd.getString(keyPackageName))) {
						pkgName = key;
					}
				}
				// The matched map key, not the installed package name, is passed on, so the entry
				// under that key is the one removed after the reply.
				if (!StringUtils.isEmpty(pkgName))
					sendUpdateAppInfo(pendingBundles.get(pkgName).getString(keyCallBack), pkgName, true);
			}
		}
	}

	public void setContext(Context context_) {
		// Call before a login request if the login UI should open from this context rather than
		// the recorded activity.
		context = context_;
	}
}
