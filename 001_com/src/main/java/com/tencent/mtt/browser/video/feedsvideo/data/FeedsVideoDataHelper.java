/*
 * Builds and sends WUP requests for a video feed, for circle info and for batches of click
 * reports, and routes their asynchronous replies back to the registered callbacks. List requests
 * are assembled in buildRequest from state set beforehand (the followed-user record, the app
 * profile, the business id, the network type and the mode flags), so those setters must run before
 * a first or more request is sent. Each outgoing request carries a type byte: 1 for the first
 * page, 2 for more, 3 for circle info and 6 for click reports. onWUPTaskSuccess and onWUPTaskFail
 * switch on that byte, and type 7 replies go to the CDN URL listener. Click reports collect in a
 * locked pool, are sent as one batch, and return to the pool when the send fails.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetCdnPlayUrlRsp;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetCircleInfoReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetCircleInfoRsp;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportClickedVideosBatchReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportClickedVideosBatchRsp;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportClickedVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.VideoProgressListener;
import com.tencent.mtt.browser.video.feedsvideo.circle.AppUserAccount;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the callback of every request it sends, so one instance receives every reply
 * and tells them apart only by the request's type byte.
 */
public class FeedsVideoDataHelper implements IWUPRequestCallBack {
    /**
     * Set through setProfileMulti; putProfileReqMode turns it into the "profilemode" extra, multi
     * when true and normal when false.
     */
    private boolean profileMulti;

    /**
     * When true, putTabLoadMode writes loadmode=norload; otherwise it writes loadmode=preload.
     */
    private boolean noLoadMode;
    ArrayList<ReportClickedVideosReq> pendingClickReports = new ArrayList<ReportClickedVideosReq>();// 点击上报池，失败回归。
    /**
     * Guards pendingClickReports across collecting, flushing and the failure path that puts a
     * batch back.
     */
    Object clickReportLock = new Object();

    /**
     * Read only through getExtraParam under cacheLock; while it is null or empty, every lookup
     * returns null.
     */
    HashMap<String, String> extraParams = null;
    HashMap<Long, Integer> videoIndexMap = null;

    /**
     * Holds a URL-style string whose "extinfo" query parameter collectClickedVideo prefers when
     * the click is marked new.
     */
    public String extInfo = "";
    /**
     * A value that does not parse as an int becomes sortType 0.
     */
    public String businessId = "";// 解析后作为请求的sortType

    private FollowUserRecord feedsVideoInfo;// 外部传入的请求参数

    private AppProfile appProfile;

    /**
     * Stays 0 until updateNetworkType runs; it is copied into tabId of each list request and into
     * every click report.
     */
    private int networkType = 0;

    Object cacheLock = new Object();
    HashMap<String, String> requestExtras = new HashMap<String, String>();// 请求附带的title、weburl等扩展参数
    /**
     * Starts as null and is replaced only when a list reply parses as GetAppFeedsVideosRsp, so a
     * failed reply leaves the previous extras in place for the next request.
     */
    private Map<String, String> responseExtras = null;// 上次响应返回的扩展信息，随后续请求带上

    private DataCallback feedsVideoObserver;// 视频数据请求的回调
    private VideoProgressListener cdnUrlCallback;// CDN播放地址请求的回调

    /**
     * Passed as the bind object of a circle-info request and invoked only after a reply that
     * parses successfully.
     */
    public interface CircleInfoCallback {
        void onCircleInfo(String circleName, String circleIcon);
    }

    /**
     * Maps the active network to a code: 0 when there is no network or it is neither Wi-Fi nor
     * mobile, 4 for Wi-Fi, and for mobile 1 for the listed 2G subtypes, 3 for LTE and 2 otherwise.
     * For example, Wi-Fi gives 4 and a mobile EDGE link gives 1.
     */
    public static int getNetworkType() {
        int result = 0;
        NetworkInfo mNetworkInfo = Apn.getActiveNetworkInfo(false);
        if (mNetworkInfo != null) {
            int type = mNetworkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                result = 4;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (mNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        result = 1; // 2G
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        result = 3; // LTE
                        break;
                    // Every mobile subtype not listed above, such as UMTS or an unknown subtype,
                    // falls here and gives 2.
                    default:
                        result = 2;
                        break;
                }

            }

        }

        return result;

    }

    public FeedsVideoDataHelper() {
        videoIndexMap = new HashMap<Long, Integer>();
    }

    public void setAppProfile(AppProfile appProfile) {
        this.appProfile = appProfile;
    }

    public boolean hasTagInfo() {
        return feedsVideoInfo != null
                && !TextUtils.isEmpty(feedsVideoInfo.circleId);
    }

    /**
     * @return responseExtras
     */
    public Map<String, String> getResponseExtras() {
        return this.responseExtras;
    }

    /**
     * 设置请求参数，并把其中的title、weburl放入请求的扩展参数。
     * @param feedsVideoInfo
     */
    public void setFeedsVideoInfo(final FollowUserRecord feedsVideoInfo) {
        this.feedsVideoInfo = feedsVideoInfo;
        if (!TextUtils.isEmpty(feedsVideoInfo.userIcon)) {
            this.requestExtras.put("title", feedsVideoInfo.userIcon);
        }
        if (!TextUtils.isEmpty(feedsVideoInfo.userName)) {
            this.requestExtras.put("weburl", feedsVideoInfo.userName);
        }
    }

    /**
     * 第一次拉取视频数据
     */
    public void requestFirstFeedsVideoData() {
        // reportParams comes from the last list reply and is null until one has been parsed.
        LogUtils.d("xxx", "onFeedsVideoDataComplete,requestFirstFeedsVideoData");
        GetAppFeedsVideosReq req = buildRequest();
        req.reportParams = getResponseExtras();
        sendFeedsVideoReq(req, (byte) 1);
    }

    /**
     * Fills the common fields, then applies only the first selector that is present: the record's
     * tagId as the video cursor, then circleId as deviceId, then extra as a profile id, then the
     * stored appProfile. For example, a record with tagId "v1" and circleId "c1" gets lastCursor
     * "v1" and no deviceId.
     */
    private GetAppFeedsVideosReq buildRequest() {

        GetAppFeedsVideosReq req = new GetAppFeedsVideosReq();
        req.sessionId = QBContext.getInstance()
                .getService(IConfigService.class).getQUA2_V3();
        req.channelId = GuidManager.getInstance().getGuidHex();
        req.tabId = this.networkType;
        // The cursor defaults to empty and the page size is fixed at 10 unless the video branch
        // below sets the cursor.
        req.lastCursor = "";
        req.pageSize = 10;
        String videoId = null, tagId = null, profileId = null;
        req.scene = QBContext.getInstance().getService(IAccountService.class)
                .getCurrentUserQBID();
        req.source = "1";

        // The account is attached only while logged in; otherwise the field stays unset.
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            req.account = new AppUserAccount(CircleLoginManager.getLoginType(),
                    CircleLoginManager.getInstance().getCurrentAccount()
                            .getQQorWxId());
        }

        // This assigns the shared requestExtras map itself, so the profilemode and loadmode keys
        // written below stay in it and travel with later requests, including tag requests that
        // never set them.
        req.extParams = this.requestExtras;

        if (feedsVideoInfo != null) {
            videoId = feedsVideoInfo.tagId;
            tagId = feedsVideoInfo.circleId;
            profileId = feedsVideoInfo.extra;

            LogUtils.d("devtag-FeedsVideoDataHelper", "getRequest|videoId:"
                    + videoId + "|tagId:" + tagId + "|profileId:" + profileId);
        }


        if (!TextUtils.isEmpty(videoId)) {// 普通点击视频时的请求方式；
            req.lastCursor = videoId;
            req.needRecommend = false;
            putProfileReqMode(req);
            putTabLoadMode(req);

            LogUtils.d("devtag-FeedsVideoDataHelper",
                    "getRequest|2、普通点击视频请求方式");
        } else if (!TextUtils.isEmpty(tagId)) {// 点击标签时候请求方式；
            req.deviceId = tagId;
            req.needRecommend = false;

            LogUtils.d("devtag-FeedsVideoDataHelper",
                    "getRequest|3、浮层点击tag的时候请求方式");

        } else if (!TextUtils.isEmpty(profileId)) {// RN调用过来时，通过分类请求方式；
            // The record's count becomes profileType. This is the only branch that asks for
            // recommendations.
            req.profile = new AppProfile();
            req.profile.profileId = profileId;
            req.profile.profileType = feedsVideoInfo.count;
            req.needRecommend = true;
            putProfileReqMode(req);
            putTabLoadMode(req);
            LogUtils.d("devtag-FeedsVideoDataHelper",
                    "getRequest|4、RN调用过来时，通过分类请求方式");
        } else if (this.appProfile != null) {
            req.profile = this.appProfile;
            req.needRecommend = false;
            putProfileReqMode(req);
            putTabLoadMode(req);
            LogUtils.d("devtag-FeedsVideoDataHelper",
                    "getRequest|5、点tab的时候请求方式方式");
        }
        // For example, a businessId of "3" gives sortType 3, while null or "abc" gives 0.
        req.sortType = StringUtils.parseInt(this.businessId, 0);
        LogUtils.d("devtag-FeedsVideoDataHelper", "getRequest|businessId:"
                + req.sortType);
        return req;
    }

    /**
     * Overwrites the single "loadmode" key each time, so the most recent flag value wins.
     */
    void putTabLoadMode(GetAppFeedsVideosReq req) {
        if (req.extParams == null) {
            req.extParams = new HashMap<String, String>();
        }
        if (this.noLoadMode) {
            req.extParams.put("loadmode", "norload");
            LogUtils.d("putTabLoadMode", "multi load");
        } else {
            req.extParams.put("loadmode", "preload");
            LogUtils.d("putTabLoadMode", "multi preload");
        }
    }

    void putProfileReqMode(GetAppFeedsVideosReq req) {
        if (req.extParams == null) {
            req.extParams = new HashMap<String, String>();
        }
        if (this.profileMulti) {
            LogUtils.d("putProfileReqMode", "profilemode multi");
            req.extParams.put("profilemode", "multi");
        } else {
            req.extParams.put("profilemode", "normal");
            LogUtils.d("putProfileReqMode", "profilemode normal");
        }
    }

    /**
     * The type byte is stored on the request so the replies can be dispatched. If
     * WUPTaskProxy.send refuses the request, the failure path runs at once on this thread, so the
     * observer still receives onResult with null.
     */
    private void sendFeedsVideoReq(GetAppFeedsVideosReq req, byte type) {
        LogUtils.d("FeedsVideoDataHelper", "sendReq : GetAppFeedsVideosReq");
        RawWupRequest proxy = new RawWupRequest("videoApp", "getFeedsVideos");
        EventLogger.recordEvent("ListData", this.getTaskTypeName(type),
                "sendReq : ", "feedsdev");
        proxy.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
        proxy.setRequestCallBack(this);
        proxy.setType(type);
        proxy.put("req", req);
        if (!WUPTaskProxy.send(proxy)) {
            this.onWUPTaskFail(proxy);
        }
    }

    /**
     * Builds an event label of the form profile name, underscore, task name. For example, type 2
     * with no profile gives "推荐_TASK_TYPE_GET_VIDEO_DATA_MORE", and an unlisted type leaves the
     * part after the underscore empty.
     */
    private String getTaskTypeName(byte type) {
        String taskName = "";
        switch (type) {
            case 1:
                taskName = "TASK_TYPE_GET_VIDEO_DATA_FIRST";
                break;
            case 2:
                taskName = "TASK_TYPE_GET_VIDEO_DATA_MORE";
                break;
            case 3:
                taskName = "TASK_TYPE_GET_CIRCLEINFO";
                break;
            case 6:
                taskName = "TASK_TYPE_QEPORT";
                break;
            case 7:
                taskName = "TASK_TYPE_GET_CDNURL";
                break;
        }
        return (this.appProfile == null ? "推荐" : this.appProfile.name) + "_"
                + taskName;
    }

    /**
     * 加载更多视频
     */
    public void requestMoreFeedsVideoData() {
        // Built exactly like the first request, so the cursor still comes from the record and not
        // from the previous reply; flags 1 and type 2 mark it as load more.
        GetAppFeedsVideosReq req = buildRequest();
        req.flags = 1;
        req.reportParams = getResponseExtras();
        sendFeedsVideoReq(req, (byte) 2);
    }

    /**
     * Passes the parsed body to the observer, or null when "rsp" is missing or of another type,
     * together with true for a load-more request. Without an observer the result is only logged.
     */
    private void doGetFeedsVideosComplete(WUPRequestBase request,
            WUPResponseBase response) {
        LogUtils.d("xxx", "onFeedsVideoDataComplete,doGetFeedsVideosComplete");
        Object rsp = response.get("rsp");
        GetAppFeedsVideosRsp rspBody = null;
        byte type = request.getType();
        if (rsp != null && rsp instanceof GetAppFeedsVideosRsp) {
            rspBody = (GetAppFeedsVideosRsp) rsp;
            this.responseExtras = rspBody.extInfo;
            LogUtils.d("xxx", "onFeedsVideoDataComplete,vFeedsRecommendedVideo :"
                    + rspBody.videos.size());
        }
        if (this.feedsVideoObserver != null) {
            EventLogger.recordEvent("ListData",
                    this.getTaskTypeName(request.getType()),
                    "onFeedsVideoDataComplete", "", "feedsdev", 1);
            this.feedsVideoObserver.onResult(rspBody,
                    type == 2);

        } else {
            EventLogger.recordEvent("ListData",
                    this.getTaskTypeName(request.getType()),
                    "mFeedsVideoDataCompleteObserver == null", "", "feedsdev",
                    -1);
        }
    }

    /**
     * Sent as type 3 with the callback bound to the request. onWUPTaskFail and
     * notifyFeedsVideoFail have no branch for type 3, so a failed send or a failed task never
     * reaches the callback.
     */
    public void requestCircleInfo(String circleid,
            final CircleInfoCallback callback) {
        GetCircleInfoReq req = new GetCircleInfoReq();
        req.circleId = circleid;
        RawWupRequest proxy = new RawWupRequest("videocenter", "getCircleInfo");
        proxy.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
        proxy.setRequestCallBack(this);
        proxy.setType((byte) 3);
        proxy.put("req", req);
        proxy.setBindObject(callback);
        if (!WUPTaskProxy.send(proxy)) {
            this.onWUPTaskFail(proxy);
        }
    }

    /**
     * 传入一个新的profile，并清除已传入的分类参数
     * 
     * @param profile
     */
    public void updateAppProfile(final AppProfile profile) {
        // Clearing extra removes the profile-id branch in buildRequest, so the new profile is used
        // unless a video or tag id is still set.
        if (this.feedsVideoInfo != null) {
            this.feedsVideoInfo.extra = null;
        }
        this.appProfile = profile;
    }

    public void setProfileMulti(boolean on) {
        profileMulti = on;
    }

    /**
     * The callback runs only when the reply parses as GetCircleInfoRsp and the bound object is a
     * CircleInfoCallback; otherwise nothing is reported.
     */
    private void doGetCircleInfoComplete(WUPRequestBase request,
            WUPResponseBase response) {
        Object rsp = response.get("rsp");
        GetCircleInfoRsp rspBody = null;
        if (rsp != null && rsp instanceof GetCircleInfoRsp) {
            rspBody = (GetCircleInfoRsp) rsp;
        }

        if (rspBody != null) {
            Object object = request.getBindObject();
            if (object instanceof CircleInfoCallback) {
                CircleInfoCallback callback = (CircleInfoCallback) object;
                callback.onCircleInfo(rspBody.circleName, rspBody.circleIcon);
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {

        if (request.getType() == 7) {
            if (this.cdnUrlCallback != null) {
                try {
                    // Any exception from the listener is swallowed, so the failure path itself
                    // cannot throw from here.
                    this.cdnUrlCallback.onProgress(null, -1L, -1L);
                } catch (Throwable e) {
                }
            }
        } else if (request.getType() == 6) {
            Object object = request.getBindObject();
            try {
                synchronized (this.clickReportLock) {
                    // The bound object is the batch list set in flushClickedVideoReports. It is
                    // appended after any reports collected since then, so the next flush sends it
                    // again in that new order.
                    if (object instanceof ArrayList) {
                        ArrayList<ReportClickedVideosReq> reports = (ArrayList<ReportClickedVideosReq>) object;
                        this.pendingClickReports.addAll(reports);
                    }
                }
            } catch (Throwable e) {
            }
        } else if (request.getType() == 2
                || request.getType() == 1) {
            if (this.feedsVideoObserver != null) {
                this.feedsVideoObserver
                        .onResult(
                                null,
                                request.getType() == 2);
            }
        }
    }

    @Override
    public void onWUPTaskSuccess(final WUPRequestBase request,
            final WUPResponseBase response) {
        LogUtils.d("FeedsVideoDataHelper", "onWUPTaskSuccess");
        if (request == null || response == null) {
            EventLogger.recordEvent("ListData",
                    this.getTaskTypeName(request.getType()),
                    "onWUPTaskSuccess[unknown1] : ", "", "feedsdev", -1);
            return;
        }
        Integer returnCode = response.getReturnCode();
        LogUtils.d("FeedsVideoDataHelper", "onWUPTaskSuccess:" + returnCode);
        if (returnCode == null) {
            EventLogger.recordEvent("ListData",
                    this.getTaskTypeName(request.getType()),
                    "onWUPTaskSuccess[unknown2] : ", "", "feedsdev", -1);
            this.notifyFeedsVideoFail(request);
            return;
        } else if (returnCode != 0) {
            EventLogger.recordEvent("ListData",
                    this.getTaskTypeName(request.getType()),
                    "onWUPTaskSuccess[" + returnCode + "] : ", "", "feedsdev",
                    -1);
            this.notifyFeedsVideoFail(request);
            return;
        }
        EventLogger
                .recordEvent("ListData",
                        this.getTaskTypeName(request.getType()),
                        "onWUPTaskSuccess[" + returnCode + "] : ", "",
                        "feedsdev", 1);
        // Only code 0 reaches this switch; a type not listed here is logged above and otherwise
        // ignored.
        switch (request.getType()) {
            case 2:
            case 1:
                LogUtils.d("FeedsVideoDataHelper",
                        "onWUPTaskSuccess->doGetFeedsVideosComplete");
                this.doGetFeedsVideosComplete(request, response);
                break;
            case 3:
                LogUtils.d("FeedsVideoDataHelper",
                        "onWUPTaskSuccess->doGetCircleInfoComplete");
                this.doGetCircleInfoComplete(request, response);
                break;
            case 6:
                LogUtils.d("FeedsVideoDataHelper",
                        "onWUPTaskSuccess->doReportComplete");
                this.doReportComplete(response);
                break;
            case 7:
                LogUtils.d("FeedsVideoDataHelper",
                        "onWUPTaskSuccess->doGetNewCdnUrlComplete");
                this.doGetCdnUrlComplete(response);
                break;
        }
    }

    /**
     * Mirrors the list branch of onWUPTaskFail: the observer gets null and true for a load-more
     * request.
     */
    private void notifyFeedsVideoFail(WUPRequestBase request) {
        if (request.getType() == 2
                || request.getType() == 1) {
            if (this.feedsVideoObserver != null) {
                this.feedsVideoObserver
                        .onResult(
                                null,
                                request.getType() == 2);
            }
        }
    }

    public void setFeedsVideoObserver(DataCallback callback) {
        this.feedsVideoObserver = callback;
    }

    public void clearCdnUrlCallback() {
        this.cdnUrlCallback = null;
    }

    /**
     * The cover of a video is looked up among the extra parameters under its video id.
     */
    public String getCoverUrl(String vid) {
        return getExtraParam(vid);
    }

    /**
     * Returns null when the map is null or empty or when the key is empty; otherwise it returns
     * the mapped value, which may itself be null.
     */
    public String getExtraParam(String key) {
        String param = null;
        synchronized (this.cacheLock) {
            if (this.extraParams == null || this.extraParams.size() == 0) {
                return null;
            }

            if (!TextUtils.isEmpty(key)) {
                param = this.extraParams.get(key);
            }
            return param;
        }
    }

    public void setExtInfo(final String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * For a new click the "extinfo" parameter of this.extInfo is tried first; if that is empty, or
     * the click is not new, the one in link is used. For example, link "a?extinfo=x" with isnew
     * false queues a report with extInfo "x". Nothing is queued when both are empty.
     */
    public void collectClickedVideo(String link, boolean isnew) {
        String extInfo = null;
        if (isnew) {
            extInfo = UrlUtils.getUrlParamValue(this.extInfo, "extinfo");
        }

        if (TextUtils.isEmpty(extInfo)) {
            extInfo = UrlUtils.getUrlParamValue(link, "extinfo");
        }

        if (!TextUtils.isEmpty(extInfo)) {
            this.addClickedVideoReport(extInfo);
        }
    }

    /**
     * Each report records the guid, report type 1, the current time and the network type known at
     * collection time, not at send time.
     */
    private void addClickedVideoReport(String str) {
        synchronized (this.clickReportLock) {
            if (!TextUtils.isEmpty(str)) {
                ReportClickedVideosReq req = new ReportClickedVideosReq();
                req.guid = GuidManager.getInstance().getGuidHex();
                req.reportType = 1;
                req.timestamp = System.currentTimeMillis();
                req.extInfo = str;
                req.networkType = this.networkType;
                this.pendingClickReports.add(req);
            }
        }
    }

    /**
     * Takes a copy of the pool and clears it under the lock, then sends outside the lock. The copy
     * is bound to the request so that onWUPTaskFail can put it back. An empty pool sends nothing.
     */
    public void flushClickedVideoReports() {
        LogUtils.d("FeedsVideoDataHelper", "mVideoExtinfoCaches size:"
                + this.pendingClickReports.size());
        ArrayList<ReportClickedVideosReq> tempArray = null;
        synchronized (this.clickReportLock) {
            if (this.pendingClickReports.size() == 0) {
                return;
            }
            tempArray = new ArrayList<ReportClickedVideosReq>(
                    this.pendingClickReports);
            this.pendingClickReports.clear();
        }

        ReportClickedVideosBatchReq req = new ReportClickedVideosBatchReq();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.videos = tempArray;

        RawWupRequest proxy = new RawWupRequest("videotagrecommender",
                "reportClickedVideosBatch");
        proxy.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
        proxy.setRequestCallBack(this);
        proxy.setType((byte) 6);
        proxy.put("req", req);
        proxy.setBindObject(tempArray);
        if (!WUPTaskProxy.send(proxy)) {
            this.onWUPTaskFail(proxy);
        }
    }

    /**
     * Only logs on retCode 0, because the pool was already cleared when the batch was sent.
     */
    private void doReportComplete(final WUPResponseBase response) {
        Object rsp = response.get("rsp");
        ReportClickedVideosBatchRsp rspBody = null;
        if (rsp != null && rsp instanceof ReportClickedVideosBatchRsp) {
            rspBody = (ReportClickedVideosBatchRsp) rsp;
            if (rspBody.retCode == 0) {
                LogUtils.d("reportdev", "doReportComplete");
            }
        }
    }

    /**
     * On a parsed reply with retCode 0 the listener gets the URL, expiry and file size and stays
     * registered. Otherwise it gets a null URL with -1 values and is then cleared, so later
     * replies reach no one.
     */
    private void doGetCdnUrlComplete(WUPResponseBase response) {
        Object rsp = response.get("rsp");
        GetCdnPlayUrlRsp rspBody = null;
        if (rsp != null && rsp instanceof GetCdnPlayUrlRsp) {
            rspBody = (GetCdnPlayUrlRsp) rsp;
        }
        if (rspBody != null && rspBody.retCode == 0) {
            if (this.cdnUrlCallback != null) {
                this.cdnUrlCallback.onProgress(rspBody.playUrl,
                        rspBody.expireTime, rspBody.fileSize);
            }
        } else {
            if (this.cdnUrlCallback != null) {
                this.cdnUrlCallback.onProgress(null, -1L, -1L);
            }
            this.clearCdnUrlCallback();
        }
    }

    /**
     * Must run before a request or report is built for it to carry the current network code, since
     * buildRequest and addClickedVideoReport read the cached field.
     */
    public void updateNetworkType() {
        this.networkType = getNetworkType();
    }

    public void setBusinessId(final String businessId) {
        this.businessId = businessId;
    }
}
