/*
 * Fetches the concern-tab video list over a WUP request and reports each refresh or load-more
 * outcome through Callback2. requestConcernVideos builds a GetAppFeedsVideosReq from the device
 * GUID, the QUA2 string, the QB id, the circle login account and report params parsed from the
 * saved key_follow_ext preference, then sends it as videoApp/getConcernTabVideos. The success
 * handler saves the response's extInfo back into key_follow_ext, so each request carries what the
 * previous response returned. The refresh flag given at call time decides which callback pair
 * handles a success, a null rsp and a failed send. When enabled is true, locally built responses
 * and user tags reach the callback first, and the network path still runs after them.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import MTT.GetUserTagInfoRsp;
import MTT.UserTag;

import android.text.TextUtils;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCircleInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosReq;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosItems;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.circle.AppUserAccount;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsConcernVideoLoader {

    /**
     * Read each time a result arrives, not captured when the request starts, so a callback set
     * later receives pending results; while it is null, results are dropped without notice.
     */
    public Callback2 callback;

    // 为 true 时先回调本地构造的假数据
    private boolean enabled = false;

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Builds one group of type 1 holding three videos, each with its own new objects; only the
     * titles differ between them.
     */
    private GetConcernTabVideosItems buildMockVideoItems() {
        GetConcernTabVideosItems items = new GetConcernTabVideosItems();
        items.type = 1;
        items.videos = new ArrayList<>();

        AppFeedsRecommendedVideo video1 = new AppFeedsRecommendedVideo();
        video1.video = new AppRecommendedVideo();
        video1.video.circleInfo = new AppRecommendedVideoCircleInfo();
        video1.video.circleInfo.circleName = "http://img4.imgtn.bdimg.com/it/u=1373411777,3992091759&fm=27&gp=0.jpg";
        video1.video.circleInfo.circleId = "sMediaCircleId";
        video1.video.circleInfo.circleIcon = "sMediaId";
        video1.video.circleInfo.memberCount = 5;
        video1.video.videoUrl = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2692114537,716727305&fm=27&gp=0.jpg";
        video1.video.definition = 10000;
        video1.video.title = "abc1abc1abc1abc1abc1abc1abc1abc1abc1abc1";
        items.videos.add(video1);

        AppFeedsRecommendedVideo video2 = new AppFeedsRecommendedVideo();
        video2.video = new AppRecommendedVideo();
        video2.video.circleInfo = new AppRecommendedVideoCircleInfo();
        video2.video.circleInfo.circleName = "http://img4.imgtn.bdimg.com/it/u=1373411777,3992091759&fm=27&gp=0.jpg";
        video2.video.circleInfo.circleId = "sMediaCircleId";
        video2.video.circleInfo.circleIcon = "sMediaId";
        video2.video.circleInfo.memberCount = 5;
        video2.video.videoUrl = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2692114537,716727305&fm=27&gp=0.jpg";
        video2.video.definition = 10000;
        video2.video.title = "abc2abc2abc2abc2abc2abc2abc2abc2abc2abc2";
        items.videos.add(video2);

        AppFeedsRecommendedVideo video3 = new AppFeedsRecommendedVideo();
        video3.video = new AppRecommendedVideo();
        video3.video.circleInfo = new AppRecommendedVideoCircleInfo();
        video3.video.circleInfo.circleName = "http://img4.imgtn.bdimg.com/it/u=1373411777,3992091759&fm=27&gp=0.jpg";
        video3.video.circleInfo.circleId = "sMediaCircleId";
        video3.video.circleInfo.circleIcon = "sMediaId";
        video3.video.circleInfo.memberCount = 5;
        video3.video.videoUrl = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2692114537,716727305&fm=27&gp=0.jpg";
        video3.video.definition = 10000;
        video3.video.title = "abc3abc3abc3abc3abc3abc3abc3abc3abc3";
        items.videos.add(video3);

        return items;
    }

    /**
     * Builds a type 0 group with a single video; every call creates new instances, so repeated
     * calls never share objects.
     */
    private GetConcernTabVideosItems buildSingleMockItem() {
        GetConcernTabVideosItems items = new GetConcernTabVideosItems();
        items.type = 0;
        items.videos = new ArrayList<>();

        AppFeedsRecommendedVideo video3 = new AppFeedsRecommendedVideo();
        video3.video = new AppRecommendedVideo();
        video3.video.circleInfo = new AppRecommendedVideoCircleInfo();
        video3.video.circleInfo.circleName = "http://img4.imgtn.bdimg.com/it/u=1373411777,3992091759&fm=27&gp=0.jpg";
        video3.video.circleInfo.circleId = "sMediaCircleId";
        video3.video.circleInfo.circleIcon = "sMediaId";
        video3.video.circleInfo.memberCount = 5;
        video3.video.videoUrl = "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=2692114537,716727305&fm=27&gp=0.jpg";
        video3.video.definition = 10000;
        video3.video.title = "abc1";
        items.videos.add(video3);

        return items;
    }

    /**
     * Assembles a response with retCode 0 and ten items: one three-video group of type 1 first,
     * then nine single-video groups of type 0.
     */
    private GetConcernTabVideosRsp buildMockVideoRsp() {
        GetConcernTabVideosRsp rsp = new GetConcernTabVideosRsp();
        rsp.retCode = 0;
        rsp.items = new ArrayList<>();

        rsp.items.add(buildMockVideoItems());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        rsp.items.add(buildSingleMockItem());
        return rsp;
    }

    /**
     * refresh selects the callback pair (true routes to onRefresh*, false to onLoadMore*) and also
     * sets req.flags.
     */
    public void requestConcernVideos(final boolean refresh) {
        // This branch does not return, so with enabled set the callback gets onRefreshSucceeded
        // here, even when refresh is false, and then again from the network response.
        if (enabled && callback != null) {
            GetConcernTabVideosRsp rsp = buildMockVideoRsp();
            callback.onRefreshSucceeded(rsp);
        }

        final GetAppFeedsVideosReq req = new GetAppFeedsVideosReq();
        req.source = "1";
        // channelId carries the device GUID in hex and scene carries the QUA2 v3 string from the
        // config service.
        req.channelId = GuidManager.getInstance().getGuidHex();
        req.scene = QBContext.getInstance().getService(IConfigService.class)
                .getQUA2_V3();
        req.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        req.sortType = 1;

        // An empty default lets the isEmpty check below skip parsing when nothing has been saved
        // yet.
        final String followExt = PublicSettingManager2.getInstance().getPreferenceValue(
                "key_follow_ext", "");
        // Starts as an empty map so the request always carries reportParams; it is replaced only
        // when followExt parses without error.
        req.reportParams = new HashMap<>();
        // The account is set only for a logged-in circle user; otherwise this method leaves
        // req.account untouched.
        if (CircleLoginManager.getInstance().isLoggedIn()) {
            req.account = new AppUserAccount(
                    CircleLoginManager.getLoginType(),
                    CircleLoginManager.getInstance().getCurrentAccount().getQQorWxId()
            );
        }

        // Each top-level key becomes one map entry through getString, so {"a":"1","b":2} yields
        // a→"1" and b→"2". On malformed JSON the partly filled map is dropped, because it is
        // assigned only after the loop completes.
        if (!TextUtils.isEmpty(followExt)) {
            try {
                JSONObject jsonObject = new JSONObject(followExt);

                HashMap<String, String> map = new HashMap<>();
                Iterator<String> iter = jsonObject.keys();
                String key = null;
                String value = null;

                while (iter.hasNext()) {
                    key = iter.next();
                    value = jsonObject.getString(key);
                    map.put(key, value);
                }

                req.reportParams = map;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The server gets 1 for a refresh and 0 for a load-more.
        req.flags = refresh ? 1 : 0;

        // The anonymous callback keeps refresh from the enclosing call, so each response is routed
        // by the mode of its own request.
        RawWupRequest request = new RawWupRequest("videoApp", "getConcernTabVideos",
                new IWUPRequestCallBack() {
                    @Override
                    public void onWUPTaskSuccess(WUPRequestBase p1, WUPResponseBase p2) {
                        // The response is read under the key "rsp", matching the "req" key the
                        // request is put under below.
                        GetConcernTabVideosRsp rsp = (GetConcernTabVideosRsp) p2
                                .get("rsp");
                        // A response with no rsp at all is reported as a failure. The stored
                        // extInfo is what the next request reads back as key_follow_ext.
                        if (rsp != null) {
                            if (rsp.extInfo != null) {
                                try {
                                    // Parsing and re-serializing means only text that is a valid
                                    // JSON object gets stored; if extInfo does not parse, the
                                    // previously saved key_follow_ext stays as it was.
                                    JSONObject jsonObject = new JSONObject(rsp.extInfo);
                                    PublicSettingManager2.getInstance().savePreferenceValue(
                                            "key_follow_ext", jsonObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The refresh captured when the request was sent decides which success
                            // method is called.
                            if (refresh) {
                                if (callback != null) {
                                    callback.onRefreshSucceeded(rsp);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onLoadMoreSucceeded(rsp);
                                }
                            }
                        } else {
                            // Passing through onWUPTaskFail gives a missing body the same refresh
                            // or load-more routing as a transport failure.
                            onWUPTaskFail(p1);
                        }
                    }

                    @Override
                    public void onWUPTaskFail(WUPRequestBase p1) {
                        if (refresh) {
                            if (callback != null) {
                                callback.onRefreshFailed();
                            }
                        } else {
                            if (callback != null) {
                                callback.onLoadMoreFailed();
                            }
                        }
                    }
                });
        // The request body is stored under "req".
        request.put("req", req);
        request.setClassLoader(FeedsConcernVideoLoader.class.getClassLoader());
        // When send returns false the failure is reported at once, on the caller's thread, with
        // the same routing as onWUPTaskFail.
        if (!WUPTaskProxy.send(request)) {
            if (refresh) {
                if (callback != null) {
                    callback.onRefreshFailed();
                }
            } else {
                if (callback != null) {
                    callback.onLoadMoreFailed();
                }
            }
        }
    }

    /**
     * 构造用于调试的用户标签假数据
     */

    private ArrayList<UserTag> buildUserTags() {
        // The GetUserTagInfoRsp only serves as a holder; its list of fifteen tags is returned and
        // the rest of the object is discarded.
        GetUserTagInfoRsp rsp = new GetUserTagInfoRsp();
        rsp.retCode = 0;
        rsp.userTags = new ArrayList<>();

        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());
        rsp.userTags.add(buildUserTag());

        return rsp.userTags;
    }

    /**
     * Every tag gets the same iconUrl and tagId "123", so the list holds fifteen equal-looking but
     * distinct objects.
     */
    private UserTag buildUserTag() {
        UserTag tag = new UserTag();
        tag.iconUrl = "http://img4.imgtn.bdimg.com/it/u=1373411777,3992091759&fm=27&gp=0.jpg";
        tag.tagId = "123";
        return tag;
    }

    /**
     * Local tags go to onUserTagsLoaded only when enabled and a callback is set; the
     * follow-manager request is always made, with a null callback cast to pick the
     * UserTagsCallback overload, so its result never reaches Callback2 from here.
     */
    public void pushUserTags() {
        if (enabled && callback != null) {
            ArrayList<UserTag> list = buildUserTags();
            callback.onUserTagsLoaded(list);
        }

        FeedsVideoFollowManager.getInstance().requestUserTags((FeedsVideoFollowManager.UserTagsCallback) null);
    }

    /**
     * For each requestConcernVideos call, network results arrive through either the refresh pair
     * or the load-more pair, never both; onUserTagsLoaded is called only from the enabled branch
     * of pushUserTags.
     */
    public interface Callback2 {
        void onUserTagsLoaded(ArrayList<UserTag> userTags);

        void onRefreshSucceeded(GetConcernTabVideosRsp rsp);

        void onRefreshFailed();

        void onLoadMoreSucceeded(GetConcernTabVideosRsp rsp);

        void onLoadMoreFailed();
    }
}
