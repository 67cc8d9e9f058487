/*
 * Exposes methods to web-page JavaScript that open a URL or replay the video. Calls from
 * JavaScript arrive on a thread other than the UI thread. Each method therefore only parses its
 * input and posts a message to mMainHandler, which runs on the main looper and calls the operation
 * or media controller there. Nothing is posted when no media controller was given.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给网页JS调用的对象
 */
public class VideoProductOperationObject {
	private static final String TAG = "VideoProductOperationObject";

	public static final String OPENURL_PARAMS_OPENTYPE = "openType";
	public static final String OPENURL_PARAMS_URL = "url";

	// 消息
	public static final int MSG_OPEN_URL = 0;
	public static final int MSG_INSTALL_APK = 1;
	public static final int MSG_REPLAY = 3;

	private H5VideoMediaController mMyMediaController;
	private Handler mMainHandler;
	private H5VideoProductOperationController mMyOpController;

	private boolean mIsInstallIngApk = false;

	/**
	 * 构造
	 * 
	 */
	public VideoProductOperationObject(
			final H5VideoMediaController containFrame,
			final H5VideoProductOperationController opController) {
		this.mMyMediaController = containFrame;
		mMyOpController = opController;
		mMainHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_OPEN_URL: // 打开一個新的Url
						// 打开url
						if (msg.obj != null) {
							String url = (String) msg.obj;
							mMyOpController.openNewUrl(url, msg.arg1);
						}
						break;
					case MSG_REPLAY:
						mMyMediaController.doPlayBtnClick();
						break;
				}
			};
		};
	}

	/**
	 * 打开url
	 * 
	 * @param jsonStr
	 */
	@JavascriptInterface
  public void openUrl(final String jsonStr) {
		LogUtils.d(TAG, "openUrl " + jsonStr + " thread "
				+ Thread.currentThread());

				// 检查环境
				if (!checkEnvironment()) {
					return;
				}

		String url = "";
		String openType = "";
		// 解析JSON数据
		try {
			// url is read before openType, so JSON with a url but no openType keeps the url; a
			// missing url or unparsable JSON leaves it empty, and the call stops below.
			JSONObject obj = new JSONObject(jsonStr);
			url = obj.getString(OPENURL_PARAMS_URL);
			openType = obj.getString(OPENURL_PARAMS_OPENTYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 检查url合法性
				if (TextUtils.isEmpty(url)) {
					return;
				}

		int iOpenType = 0;
		try {
			// A missing or non-numeric openType falls back to 0; e.g. {"url":"a","openType":"2"}
			// posts url a with arg1 2, while openType "x" posts arg1 0.
			iOpenType = Integer.parseInt(openType);
		} catch (Exception e) {
			e.printStackTrace();
		}

				// 在UI线程中打开
		Message m = mMainHandler.obtainMessage(MSG_OPEN_URL);
				m.obj = url;
		m.arg1 = iOpenType;
				m.sendToTarget();
	}

	@JavascriptInterface
	public void playRecommendVideo(final String jsonStr) {

	}

	private String getValueFromJson(JSONObject jsonobj, String key) {
		// Returns null when the key is absent or reading it throws.
		String result = null;

		try {
			if (jsonobj.has(key)) {
				result = jsonobj.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 重播
	 */
	@JavascriptInterface
  public void replay() {
		LogUtils.d(TAG, "replay");
				// 检查环境
				if (!checkEnvironment()) {
					return;
				}

				// The replay itself runs on the main thread through doPlayBtnClick.
				Message msg = mMainHandler.obtainMessage(MSG_REPLAY);
				msg.sendToTarget();
	}

	// 检查播放环境
	private boolean checkEnvironment() {
		if (mMyMediaController == null) {
			return false;
		}

		return true;
	}

}
