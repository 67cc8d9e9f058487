/*
 * Decides when to show a recommendation web page in a dialog over an H5 video player: on pause, on
 * a menu click, or after playback completes. The first onVideoStartShowing sends a WUP request,
 * and onWUPTaskSuccess sets the per-trigger flags and the page host, then posts MSG_PRELOAD.
 * startPreload loads the page once in a proxy web view, and PreLoadWebViewClient marks preload
 * finished when the page navigates to the readiness URL; the pause and completion paths wait for
 * that mark. showProductOpDialog builds the dialog and makes this controller the web view client,
 * so readiness, errors and clicks come back here. destory tears everything down and restores the
 * initial state.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.common.utils.IntentUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoProductOperationDialog;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.common.MTT.PlayerRecomData;
import com.tencent.tbs.common.MTT.PlayerRecomDataReq;
import com.tencent.tbs.common.MTT.PlayerRecommDataRsp;
import com.tencent.tbs.common.baseinfo.GUIDFactory;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.common.utils.TbsInfoUtils;
import com.tencent.tbs.common.wup.WUPRequest;
import com.tencent.tbs.common.wup.WUPTaskProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class H5VideoProductOperationController extends
        VideoMediaAbilityControllerBase implements IVideoWebViewClient,
        IWUPRequestCallBack, View.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * public ui operation string
     */
    public static final String ACTION_PAUSE = "PLAYER_PAUSE";
    /**
     * Dialog type strings sent to the page as "type"; the plain forms are used in fullscreen, the
     * _IN_PAGE forms otherwise.
     */
    public static final String ACTION_RECOMM = "PLAYER_RECOMM";
    public static final String ACTION_STOP = "PLAYER_STOP";
    public static final String ACTION_PAUSE_IN_PAGE = "PLAYER_PAUSE_IN_PAGE";
    public static final String ACTION_RECOMM_IN_PAGE = "PLAYER_RECOMM_IN_PAGE";
    public static final String ACTION_STOP_IN_PAGE = "PLAYER_STOP_IN_PAGE";
    /**
     * recommend by webpage for pause action
     */
    public static final int RECOMMEN_BY_PAUSE = 1;
    /**
     * recommend by webpage for menu click
     */
    public static final int RECOMMEN_BY_MENU = 2;
    /**
     * recommend by webpage for completion
     */
    public static final int RECOMMEN_BY_COMPLETION = 3;
    private static final int RECOMMEN_BY_UNKOWN = 0;

    /**
     * Marker used inside getReqUrl to record a JSON or encoding failure; it is replaced by the
     * bare host before returning.
     */
    private static final String ERROR_SYMBOL_URL = "error";
    private static final String ZHUANQU_URL = "http://zone.example";
    /**
     * Default page host, restored by resetParams; a non-empty sVideoRecomUrl from the server
     * response replaces it in mRecommUrlHost.
     */
    private static final String URL_HOST = "http://recommend.example/#p=preco&param=";
    private static final String FORMAL_URL_HOST = "http://recommend.example/#p=preco&param=";
    private static final String TEST_URL_HOST = "http://recommend-test.example/#p=preco&param=";
    /**
     * open url type in qq browser
     */
    public static final int OPENURL_TYPE_INQB = 0;
    /**
     * open url type not in qq browser
     */
    public static final int OPENURL_TYPE_NOTQB = 1;

    private static final String BUNDLE_GUID = "guid";
    private static final String BUNDLE_QUA = "qua";
    /**
     * Bundle keys that carry the two URLs from onCompletion to the delayed MSG_SHOW_DIALOG
     * handler.
     */
    private static final String BUNDLE_WEBURL = "web_url";
    private static final String BUNDLE_VIDEOURL = "video_url";
    /**
     * Set on the outgoing WUP request so onWUPTaskSuccess parses only responses of that request
     * type.
     */
    private static final byte REQ_RECOMM_TYPE = 1;
    private static final String TAG = "H5VideoProductOperationController";
    private static final int MSG_SHOW_DIALOG = 2;
    private static final int MSG_PRELOAD = 3;
    /**
     * Number of pause dialogs shown so far, compared against the server-given mPauseShowTimes; it
     * is reset only by resetParams, so the limit covers every pause until the next reset.
     */
    private int mPauseShowedCnt = 0;
    private String mGUID = "";
    private String mQua = "";
    /**
     * Host prefix to which getReqUrl appends the encoded parameters.
     */
    private String mRecommUrlHost = URL_HOST;
    /**
     * Makes only the first onVideoStartShowing after a reset send the recommendation request;
     * later calls close the dialog instead.
     */
    private boolean mIsFirstStartShowing = true;
    /**
     * Web view proxy used for preloading; non-null means a preload is in progress, and it is
     * nulled on destroy or 500 ms after the readiness URL.
     */
    private IVideoWebViewProxy mPreloadProxy = null;
    /**
     * Set when onRecommClicked pauses playback; cleared by a play click, a shown dialog being
     * destroyed, and resetParams.
     */
    private boolean mIsResumePlay = false;

    /**
     * These show flags and mPauseShowTimes are set only from the server response, so until it
     * arrives no dialog is offered.
     */
    private boolean mShouldPauseBeShown = false;
    private int mPauseShowTimes = 0;
    private boolean mShouldRecommBeShown = false;
    private boolean mShouldStopBeShown = false;
    /**
     * Package-private so that PreLoadWebViewClient can set it when the preloaded page signals
     * readiness.
     */
    boolean mIsPreLoadFinished = false;
    /**
     * Holds the RECOMMEN_BY_* value of the last dialog shown, or 0 after a reset; page callbacks
     * and statistics branch on it.
     */
    private int mCurrentOpstatus = 0;

    VideoProductOperationDialog mDialog;
    /**
     * Set once the dialog's web view reports any navigation; the menu-flow statistics are sent
     * only after it.
     */
    private boolean mHasLoaded = false;
    Thread mGetGuidThread = null;
    private Handler mHandler;
    private H5VideoMediaController mMediaControllerInstance = null;
    static private final boolean DEBUG_ENABLE = false;
    static private final boolean DEBUG_FORCE_ENABLE = false;

    public H5VideoProductOperationController(Context context,
            H5VideoMediaController videoController) {
        super(context, videoController);
        mMediaControllerInstance = videoController;

        // Bound to the main looper, so the delayed dialog and the preload always run on the UI
        // thread, whatever thread calls onCompletion or delivers the WUP callback.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Bundle mb = null;
                String weburl = null;
                String videoUrl = null;
                switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    mb = (Bundle) msg.obj;
                    weburl = mb.getString(BUNDLE_WEBURL);
                    videoUrl = mb.getString(BUNDLE_VIDEOURL);
                    String type = "";
                    // The completion dialog type follows the screen mode at the moment the delayed
                    // message runs, not when onCompletion was called.
                    if (mMediaControllerInstance.isFullscreen())
                        type = ACTION_STOP;
                    else
                        type = ACTION_STOP_IN_PAGE;
                    showProductOpDialog(weburl, videoUrl, type);
                    mCurrentOpstatus = RECOMMEN_BY_COMPLETION;
                    // Portrait when the reported height exceeds the width, e.g. 1080 wide by 1920
                    // high; only fullscreen portrait keeps the control panel visible.
                    boolean bCurrPortScape = false;
                    if (VideoManager.getInstance().getHeight() > VideoManager
                            .getInstance().getWidth())
                        bCurrPortScape = true;
                    if (mMediaControllerInstance.isFullscreen()
                            && bCurrPortScape)
                        mMediaControllerInstance.showPanel();
                    else
                        mMediaControllerInstance.hidePanel();
                    break;
                case MSG_PRELOAD:
                    startPreload();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * A user-initiated play clears the flag that records a pause made by the recommendation menu.
     */
    void onPlayClicked() {
        mIsResumePlay = false;
    }

    /**
     * Shows the pause dialog only for network video, when the server enabled it, under its show
     * limit and after preload has finished. With nShowTimes 2, the third pause shows nothing.
     */
    void onPauseClicked(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onPausedAction ");
        if (mMediaControllerInstance.isLocalVideo())
            return;
        if (!mShouldPauseBeShown)
            return;
        if (mPauseShowedCnt >= mPauseShowTimes)
            return;
        if (!mIsPreLoadFinished)
            return;
        showProductOpDialog(weburl, videoUrl, mMediaControllerInstance
                .isFullscreen() ? ACTION_PAUSE : ACTION_PAUSE_IN_PAGE);
        mPauseShowedCnt++;
        mCurrentOpstatus = RECOMMEN_BY_PAUSE;
    }

    /**
     * Opens the menu recommendation dialog unless a recommendation or stop dialog object already
     * exists, even if hidden; live streams, local video, a disabled flag and no network also block
     * it, the last with a toast.
     */
    void onRecommClicked(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onRecommAction ");
        if (mDialog != null
                && (ACTION_RECOMM.equalsIgnoreCase(mDialog.getCurrentType()) || ACTION_STOP
                        .equalsIgnoreCase(mDialog.getCurrentType())))
            return;
        if (mMediaControllerInstance.isLiveStreaming())
            return;
        if (mMediaControllerInstance.isLocalVideo())
            return;

        if (!mShouldRecommBeShown)
            return;
        if (!VideoNetworkStatus.getInstance().isNetworkConnected()) {
            mMediaControllerInstance.makeText(TBSResources
                    .getString("video_no_recomm_becauseof_no_network"));
            return;
        }
        // Pauses playback under the dialog and records that the pause came from here.
        if (mMediaControllerInstance.isPlaying()) {
            mMediaControllerInstance.dispatchPause(1);
            mIsResumePlay = true;
        }
        mMediaControllerInstance.hidePanel();
        // Clears any existing dialog first, because showProductOpDialog returns early while a
        // dialog is showing.
        destroyDialog();
        String type = "";
        if (mMediaControllerInstance.isFullscreen())
            type = ACTION_RECOMM;
        else
            type = ACTION_RECOMM_IN_PAGE;
        showProductOpDialog(weburl, videoUrl, type);
        mCurrentOpstatus = RECOMMEN_BY_MENU;
        if (mMediaControllerInstance.isSdkMode())
            TBSStatManager.getInstance().userBehaviorStatistics("ABNP4");
        else
            TBSStatManager.getInstance().userBehaviorStatistics("ABHP4");

    }

    /**
     * Schedules the completion dialog 500 ms later, under the same gates as pause plus live
     * streams and the third-party call check. destroyDialog removes the pending message, so
     * leaving fullscreen or restarting within that window cancels it.
     */
    void onCompletion(String weburl, String videoUrl) {
        LogUtils.d(TAG, "onStopAction ");
        if (VideoManager.getInstance().isQbThrdCall())
            return;

        if (mMediaControllerInstance.isLiveStreaming())
            return;

        if (mMediaControllerInstance.isLocalVideo())
            return;

        if (!mShouldStopBeShown)
            return;
        if (!mIsPreLoadFinished)
            return;
        Message msg = mHandler.obtainMessage(MSG_SHOW_DIALOG);
        Bundle mb = new Bundle();
        mb.putString(BUNDLE_VIDEOURL, videoUrl);
        mb.putString(BUNDLE_WEBURL, weburl);
        msg.obj = mb;
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Creates the dialog over the player's web view and loads the page URL. It returns without
     * change if a dialog is showing, or if a non-empty videoUrl differs from the current one,
     * which drops requests for a video that is no longer playing; an empty videoUrl passes.
     */
    private void showProductOpDialog(String weburl, String videoUrl, String type) {
        long time = System.currentTimeMillis();
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        LogUtils.d(TAG, "showProductOpDialog passed video url " + videoUrl
                + " cur video url " + mMediaControllerInstance.getVideoUrl());
        if (!TextUtils.isEmpty(videoUrl)
                && !videoUrl.equals(mMediaControllerInstance.getVideoUrl())) {
            LogUtils.d(TAG, "showProductOpDialog video url not same");
            return;
        }

        IVideoWebViewProxy webview = mMediaControllerInstance
                .getVideoWebViewProxy();
        if (webview != null) {
            // Routing the web view's callbacks to this controller lets shouldOverrideUrlLoading
            // and onReceivedError drive the dialog.
            webview.setVideoWebViewClient(this);
            webview.addJavascriptInterface(new VideoProductOperationObject(
                    mMediaControllerInstance, this), "mttadrvideo");

            String strParam = getReqUrl(type, weburl, false);
            Context context = mMediaControllerInstance.getActivityContext();
            if (context != null) {
                mDialog = new VideoProductOperationDialog(mMediaControllerInstance,
                        this, context,
                        webview, type, strParam);
                mDialog.setOnDismissListener(this);
                mDialog.setItemClickListener(this);

                LogUtils.d(TAG, "load recomm url " + strParam);
                // Only the fullscreen menu type is shown at once; pause and completion dialogs
                // stay hidden until the page navigates to the readiness URL in
                // shouldOverrideUrlLoading.
                if (type == ACTION_RECOMM) {
                    mMediaControllerInstance.setGestureChangePlayPositionEnable(false);
                    mDialog.show();
                }
            }
        }
        LogUtils.d(TAG, "showProductOpDialog use time"
                + (System.currentTimeMillis() - time));
    }

    /**
     * Builds the page URL by putting player and device details into a JSON object, URL-encoding it
     * as UTF-8 and appending it to mRecommUrlHost. If either step throws, the bare host is
     * returned, so callers always get a loadable URL.
     */
    private String getReqUrl(String type, String webUrl, boolean isPreload) {
        JSONObject jParam = new JSONObject();
        String strParam = mRecommUrlHost;
        try {
            jParam.put("qua", TbsInfoUtils.getQUA2());
            jParam.put("guid", GUIDFactory.getInstance().getStrGuid());
            jParam.put("webUrl", webUrl);
            jParam.put("packageName", getCurProcessName());
            jParam.put("type", type);
            jParam.put("time", mMediaControllerInstance.getCurrentPosition());
            jParam.put("title", mMediaControllerInstance.getVideoTitle());
            jParam.put("showType", isPreload ? "PRELOAD" : "SHOW");
            jParam.put("apnType", getApnType());
        } catch (JSONException e) {
            strParam = ERROR_SYMBOL_URL;
            e.printStackTrace();
        }

        if (!strParam.equals(ERROR_SYMBOL_URL)) {
            try {
                strParam = mRecommUrlHost
                        + URLEncoder.encode(jParam.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                strParam = ERROR_SYMBOL_URL;
                e.printStackTrace();
            }
        }
        if (strParam.equals(ERROR_SYMBOL_URL))
            strParam = mRecommUrlHost;
        return strParam;
    }

    /**
     * Returns the first matching network mode in the order 2g, 3g, 4g, wifi, or "unknown" when
     * none matches.
     */
    private String getApnType() {
        String type = "unknown";
        if (VideoNetworkStatus.getInstance().is2GMode())
            type = "2g";
        else if (VideoNetworkStatus.getInstance().is3GMode())
            type = "3g";
        else if (VideoNetworkStatus.getInstance().is4GMode())
            type = "4g";
        else if (VideoNetworkStatus.getInstance().isWifiMode())
            type = "wifi";
        return type;
    }

    public void onPageStarted(String url, Bitmap favicon) {
        LogUtils.d(TAG, "onPageStarted url " + url);
        // The loading overlay is used only in the menu flow, where the dialog is visible before
        // the page is ready.
        if (mCurrentOpstatus == RECOMMEN_BY_MENU && mDialog != null)
            mDialog.setLoadingContainerVisible(View.VISIBLE);
    }

    public void onPageFinished(String url) {
        LogUtils.d(TAG, "onPageFinished url " + url);
        if (mCurrentOpstatus == RECOMMEN_BY_MENU && mDialog != null)
            mDialog.setLoadingContainerVisible(View.GONE);
    }

    public void request(Object bindData) {

    }

    private String getCurProcessName() {
        return PackageUtils.getCurrentProcessName();

    }

    /**
     * Destroys the preload web view, the dialog, the state and pending messages in that order;
     * removing messages last means a queued preload cannot restart after the reset.
     */
    public void destory() {

        destroyPreload();
        destroyDialog();
        resetParams();
        removeAllMessage();
    }

    private void destroyPreload() {
        if (mPreloadProxy != null) {
            mPreloadProxy.destroy();
            mPreloadProxy = null;
        }
    }

    /**
     * Removes a pending completion show first, so a delayed message cannot reopen a dialog that
     * was just closed. Play state and gesture seeking are restored only if the dialog was visible,
     * and the reference is dropped either way.
     */
    public void destroyDialog() {
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mIsResumePlay = false;
                mDialog.dismiss();
                mMediaControllerInstance.setGestureChangePlayPositionEnable(true);
            }
        }
        mDialog = null;
    }

    /**
     * Leaves mDialog and mPreloadProxy alone, so destory releases them before calling this.
     */
    private void resetParams() {
        mPauseShowedCnt = 0;
        mRecommUrlHost = URL_HOST;
        mIsFirstStartShowing = true;
        mIsResumePlay = false;
        mHasLoaded = false;
        mShouldPauseBeShown = false;
        mPauseShowTimes = 0;
        mShouldRecommBeShown = false;
        mShouldStopBeShown = false;
        mIsPreLoadFinished = false;
        mCurrentOpstatus = 0;
    }

    private void removeAllMessage() {
        mHandler.removeMessages(MSG_SHOW_DIALOG);
        mHandler.removeMessages(MSG_PRELOAD);

    }

    public void doExitFullScreen() {
        destroyDialog();
    }

    /**
     * The first call per reset starts the server request; later calls mean playback started again
     * and any dialog is closed.
     */
    public void onVideoStartShowing() {
        if (mIsFirstStartShowing) {
            sendVideoRecommReq();
            mIsFirstStartShowing = false;
        } else
            destroyDialog();

    }

    /**
     * Preloads only when at least one dialog type is enabled and no preload is running or done. It
     * always asks with the pause type and showType PRELOAD.
     */
    private void startPreload() {
        if (!mShouldPauseBeShown && !mShouldRecommBeShown
                && !mShouldStopBeShown) {
            LogUtils.d(TAG, "preloadIsNotNeed");
            return;
        }

        if (mPreloadProxy != null || mIsPreLoadFinished) {
            LogUtils.d(TAG, "preloadIsStartOrFinish" + mIsPreLoadFinished);
            return;
        }

        LogUtils.d(TAG, "startPreload " + mQua + " " + mGUID);

        IVideoWebViewProxy proxy = mMediaControllerInstance
                .getVideoWebViewProxy();
        mPreloadProxy = proxy;
        if (mPreloadProxy != null) {
            proxy.setVideoWebViewClient(new PreLoadWebViewClient(this));

            String strParam = getReqUrl(ACTION_PAUSE,
                    mMediaControllerInstance.getRecommendUrl(), true);
            proxy.loadUrl(strParam);
        }

    }

    /**
     * Skipped for third-party calls, which leaves every show flag false. Failures are ignored, so
     * no dialog appears; a success is handled in onWUPTaskSuccess.
     */
    private void sendVideoRecommReq() {
        if (VideoManager.getInstance().isQbThrdCall())
            return;

        PlayerRecomDataReq req = new PlayerRecomDataReq();
        req.lTotalTime = mMediaControllerInstance.getDuration();
        req.lVideoId = mMediaControllerInstance.getVideoId();
        req.sTitle = mMediaControllerInstance.getVideoTitle();
        req.sWebUrl = mMediaControllerInstance.getRecommendUrl();
        req.sPackageName = getCurProcessName();
        req.ePlayerResource = mMediaControllerInstance.isFeedsVideo() ? 1 : 0;
        WUPRequest request = new WUPRequest("videorecom", "getPlayerRecomData");
        request.setRequestCallBack(this);
        request.setType(REQ_RECOMM_TYPE);
        request.put("req", req);
        WUPTaskProxy.send(request);
    }

    /**
     * Keeps the fullscreen recommendation and stop dialogs open; any other dialog, or a null one,
     * is destroyed.
     */
    @Override
    public void cancel() {
        if (mDialog == null
                || (!ACTION_RECOMM.equalsIgnoreCase(mDialog.getCurrentType()) && !ACTION_STOP
                        .equalsIgnoreCase(mDialog.getCurrentType()))) {
            destroyDialog();
        }
    }

    /**
     * Closes the dialog only on a change from fullscreen to a non-fullscreen mode.
     */
    public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
        if (H5VideoPlayer.isFullScreen(oldScreenMode)
                && !H5VideoPlayer.isFullScreen(newSceenMode)) {
            destroyDialog();
        }
    }

    /**
     * Handles navigation in the dialog's web view. With no dialog every navigation is blocked. The
     * readiness URL is consumed and, for pause or completion, shows the hidden dialog and sends
     * statistics; other URLs return false so the web view loads them.
     */
    @Override
    public boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) {
        if (mDialog == null) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading butDialogIsDissmiss"
                    + url);
            return true;
        }
        LogUtils.d(TAG, "out shouldOverrideUrlLoading url " + url);
        LogUtils.d(TAG,
                "webview w " + view.getView().getWidth() + " h "
                        + view.getView().getHeight());
        mHasLoaded = true;
        if (isVideoScheme(url)) {
            if (mCurrentOpstatus == RECOMMEN_BY_PAUSE
                    || mCurrentOpstatus == RECOMMEN_BY_COMPLETION) {
                if (mCurrentOpstatus == RECOMMEN_BY_PAUSE) {
                    // Playback may have resumed while the page was loading, so the pause dialog is
                    // shown only if the player is still paused.
                    if (!mMediaControllerInstance.isPlaying())
                        mDialog.show();
                    if (mMediaControllerInstance.isSdkMode())
                        TBSStatManager.getInstance().userBehaviorStatistics(
                                "ABNP1");
                    else {
                        TBSStatManager.getInstance()
                                .userBehaviorStatistics(
                                        mMediaControllerInstance
                                                .isFullscreen() ? "ABHP1"
                                                : "ADHP9");
                    }
                } else if (mCurrentOpstatus == RECOMMEN_BY_COMPLETION) {
                    // Seek gestures are turned off while the completion dialog covers the player;
                    // destroyDialog turns them back on.
                    mMediaControllerInstance.setGestureChangePlayPositionEnable(false);
                    mDialog.show();
                    if (mMediaControllerInstance.isSdkMode())
                        TBSStatManager.getInstance().userBehaviorStatistics(
                                "ABNP7");
                    else {
                        TBSStatManager.getInstance()
                                .userBehaviorStatistics(
                                        mMediaControllerInstance
                                                .isFullscreen() ? "ABHP7"
                                                : "ADHP12");
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True only when scheme, host and path all match the page's readiness URL; both web view
     * clients use it.
     */
    private boolean isVideoScheme(String url) {
        return "mttvideo://".equals(UrlUtils.getSchema(url))
                && "video".equals(UrlUtils.getHost(url))
                && "precoReady".equals(UrlUtils.getPath(url));
    }

    /**
     * Unlike the other type checks, this compare is case-sensitive.
     */
    public boolean isProductDialogShowing(String type) {
        return (mDialog != null && mDialog.isShowing() && mDialog
                .getCurrentType().equals(type));
    }

    @Override
    public void onReceivedError(int errorCode, String description,
            String failingUrl) {
        LogUtils.d(TAG, "onReceivedError url " + failingUrl);
        // Error overlay is skipped for the readiness URL, because that URL is intercepted rather
        // than loaded.
        if (mDialog != null && !isVideoScheme(failingUrl)) {
            mDialog.setLoadingContainerVisible(View.GONE);
            mDialog.setErrorContainerVisible(View.VISIBLE);
        }
        TBSStatManager.getInstance().userBehaviorStatistics("ZZNV2");
    }

    @Override
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Both web view clients return true for every over-scroll.
        return true;
    }

    @Override
    public boolean can() {
        return false;
    }

    @Override
    public void onConfigrationChanged(int newInfo) {
        // Configuration changes reach the dialog only in fullscreen.
        if (mDialog != null && mMediaControllerInstance.isFullscreen()) {
            mDialog.onConfirationChanged(newInfo);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase arg0) {
    }

    /**
     * Parses the recommendation response. A null return code is accepted and a non-zero one drops
     * the response. ePlayerType 0 enables pause with its show count, 1 enables stop and 2 enables
     * the menu; flags are only ever set, never cleared here.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if (request == null || response == null)
            return;
        if (response.getReturnCode() != null
                && response.getReturnCode() != 0)
            return;

        PlayerRecommDataRsp rsp = null;
        if (request.getType() == REQ_RECOMM_TYPE) {
            Object oRsp = response.get("rsp");
            if (oRsp != null && oRsp instanceof PlayerRecommDataRsp)
                rsp = (PlayerRecommDataRsp) oRsp;

            if (rsp != null) {
                LogUtils.d(TAG, "onRecommedReceive");
                ArrayList<PlayerRecomData> datas = rsp.vPlayerRecomData;
                if (!TextUtils.isEmpty(rsp.sVideoRecomUrl))
                    mRecommUrlHost = rsp.sVideoRecomUrl;
                if (datas != null) {
                    for (PlayerRecomData data : datas) {
                        if (data == null)
                            continue;
                        switch (data.ePlayerType) {
                        case 0:
                            mShouldPauseBeShown = true;
                            mPauseShowTimes = data.nShowTimes;
                            LogUtils.d(
                                    TAG,
                                    "PlayerType._PLAYER_PAUSE"
                                            + data.nShowTimes);
                            break;
                        case 1:
                            mShouldStopBeShown = true;
                            LogUtils.d(
                                    TAG,
                                    "PlayerType._PLAYER_STOP"
                                            + data.nShowTimes);
                            break;
                        case 2:
                            mShouldRecommBeShown = true;
                            LogUtils.d(
                                    TAG,
                                    "PlayerType._PLAYER_RECOMM"
                                            + data.nShowTimes);
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Removing before sending collapses repeated responses into one queued preload;
                // startPreload also refuses to restart a running or finished preload.
                mHandler.removeMessages(MSG_PRELOAD);
                mHandler.sendEmptyMessage(MSG_PRELOAD);
            }
        }
    }

    /**
     * Sends the statistic for a click into the page, chosen by SDK mode, the current trigger and,
     * outside SDK mode, fullscreen. The menu case counts only after the page has loaded.
     */
    public void onClickOP() {
        if (mMediaControllerInstance.isSdkMode()) {
            if (mCurrentOpstatus == RECOMMEN_BY_MENU && mHasLoaded)
                TBSStatManager.getInstance().userBehaviorStatistics("ABNP5");
            else if (mCurrentOpstatus == RECOMMEN_BY_PAUSE)
                TBSStatManager.getInstance().userBehaviorStatistics("ABNP3");
            else if (mCurrentOpstatus == RECOMMEN_BY_COMPLETION)
                TBSStatManager.getInstance().userBehaviorStatistics("ABNP9");
        } else {
            if (mCurrentOpstatus == RECOMMEN_BY_MENU && mHasLoaded)
                TBSStatManager.getInstance().userBehaviorStatistics("ABHP5");
            else if (mCurrentOpstatus == RECOMMEN_BY_PAUSE)
                TBSStatManager.getInstance().userBehaviorStatistics(
                        mMediaControllerInstance.isFullscreen() ? "ABHP3"
                                : "ADHP11");
            else if (mCurrentOpstatus == RECOMMEN_BY_COMPLETION)
                TBSStatManager.getInstance().userBehaviorStatistics(
                        mMediaControllerInstance.isFullscreen() ? "ABHP9"
                                : "ADHP13");
        }
    }

    Context getContext() {
        return mContext;
    }

    /**
     * A player reset fully tears down this controller's dialog, preload and state.
     */
    public void onReset() {
        LogUtils.d(TAG, "onReset");
        destory();
    }

    /**
     * One view id closes the dialog and sends a close statistic; mCurrentOpstatus survives
     * destroyDialog, so the branch still sees the trigger. The other id opens the fixed zone URL.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == 12) {
            destroyDialog();
            if (mMediaControllerInstance.isSdkMode()) {
                if (mCurrentOpstatus == RECOMMEN_BY_MENU && mHasLoaded)
                    TBSStatManager.getInstance().userBehaviorStatistics("ABNP6");
                else if (mCurrentOpstatus == RECOMMEN_BY_PAUSE)
                    TBSStatManager.getInstance().userBehaviorStatistics("ABNP2");
                else if (mCurrentOpstatus == RECOMMEN_BY_COMPLETION)
                    TBSStatManager.getInstance().userBehaviorStatistics("ABNP8");
            } else {
                if (mCurrentOpstatus == RECOMMEN_BY_MENU && mHasLoaded)
                    TBSStatManager.getInstance().userBehaviorStatistics("ABHP6");
                else if (mCurrentOpstatus == RECOMMEN_BY_PAUSE)
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            mMediaControllerInstance.isFullscreen() ? "ABHP2"
                                    : "ADHP10");
                else if (mCurrentOpstatus == RECOMMEN_BY_COMPLETION)
                    TBSStatManager.getInstance().userBehaviorStatistics("ABHP8");

            }
        } else if (v.getId() == 11) {
            openNewUrl(ZHUANQU_URL, OPENURL_TYPE_INQB);

        }
    }

    /**
     * Opens a URL chosen in the page. The zone URL skips the click statistic. In SDK mode http(s)
     * URLs open through IntentUtils only when the package checked by getInstalledPKGInfo is
     * installed and type is OPENURL_TYPE_INQB; otherwise they reload in the current web view.
     * Outside SDK mode the host opens the URL and the player and controller are torn down. Other
     * schemes are started as intents.
     */
    public void openNewUrl(String url, int type) {
        if (mContext == null)
            return;
        if (!ZHUANQU_URL.equalsIgnoreCase(url))
            onClickOP();

        if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url))
            if (mMediaControllerInstance.isSdkMode()) {
                if ((PackageUtils.getInstalledPKGInfo("com.tencent.mtt",
                        mContext, 128) == null || mContext == null)
                        || type != OPENURL_TYPE_INQB) {
                    mMediaControllerInstance.reloadUrlInCurWebView(url);
                } else {
                    IntentUtils.openUrlInQQBrowser(mContext, url,
                            "videoProduct");

                }
            } else {
                VideoManager.getInstance().getVideoHost()
                        .openUrl(url, false);
                mMediaControllerInstance.doExitPlay(false);
                destory();
            }
        else
            try {
                // The intent is limited to a browsable, implicit form: URI grant flags are
                // cleared, and component and selector are nulled, so the URL cannot name a target
                // component.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                intent.setComponent(null);
                // Intent.setSelector(null) is available on API 15 or higher.
                if (DeviceUtils.getSdkVersion() >= 15) {
                    intent.setSelector(null);
                }
                mContext.startActivity(intent);
            } catch (Throwable ex) {
                Log.w(TAG, "Bad URI " + url + ": " + ex.getMessage());
            }
    }

    /**
     * Web view client used only for the preload. When the page navigates to the readiness URL it
     * marks preload finished and schedules the proxy's destruction 500 ms later on the main
     * handler.
     */
    private class PreLoadWebViewClient implements IVideoWebViewClient {
        private H5VideoProductOperationController mController;

        public PreLoadWebViewClient(
                H5VideoProductOperationController controller) {
            mController = controller;
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            LogUtils.d(TAG, "pre onPageStarted url " + url);
        }

        @Override
        public void onPageFinished(String url) {
            LogUtils.d(TAG, "pre onPageFinished url " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(
                final IVideoWebViewProxy webviewProxy, String url) {
            LogUtils.d(TAG, "pre shouldOverrideUrlLoading url " + url);
            if (isVideoScheme(url)) {
                LogUtils.d(TAG, "pre shouldOverrideUrlLoading url 2 " + url);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webviewProxy.destroy();
                        mPreloadProxy = null;
                    }
                }, 500);

                // Set at once, before the delayed destroy, so pause and completion dialogs are
                // allowed within those 500 ms.
                mController.mIsPreLoadFinished = true;
                return true;
            }
            return false;
        }

        public void onReceivedError(int errorCode, String description,
                String failingUrl) {
        }

        @Override
        public boolean onOverScroll(int deltaX, int deltaY, int scrollX,
                int scrollY, int scrollRangeX, int scrollRangeY,
                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return true;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Returns the host prefix only, without the encoded parameters that getReqUrl adds.
     */
    public String getUrl() {
        return mRecommUrlHost;
    }

}
