/*
 * Static entry points for sharing: a WeChat API object created on first use, and the shared IShare
 * implementation.
 */
package com.tencent.mtt.browser.share.inhost;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.IShare;

/**
 * 分享相关的静态入口
 *
 */
public class ShareHelper {
	/**
	 * QQ空间包名
	 */
	public static String qzonePackage = "com.qzone";

	private static IWXAPI wxApi;

	private static ShareHelper instance = null;

	/**
	 * 获取微信api接口
	 */
	public static IWXAPI getWxApi() {
		// The first call creates the API object with the application context; later calls return
		// that same object.
		if (wxApi == null)
			wxApi = WXAPIFactory.createWXAPI(ContextHolder.getAppContext(), "YOUR_WECHAT_APP_ID", true);
		return wxApi;
	}

	public static IShare getShare(){
		// Delegates to the ShareImpl singleton on each call.
		return ShareImpl.getInstance();
	}
}
