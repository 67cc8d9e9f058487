/*
 * Connects a FeedsVideoDataHelper to a list view and to a listener for the circle tabs. The helper
 * reports results through onResult, which posts them to a Handler on the main looper, so
 * handleMessage always applies them on the UI thread. handleMessage passes the video list to the
 * attached FeedsListLoader, rebuilds the circle tabs from the response's profiles, and shows or
 * clears a header. refresh and loadMore drive the helper and set a loadStatus code that picks the
 * loading hint text. attachView must run before setResultListener, because both call into the
 * loader.
 */
package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppProfile;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetAppFeedsVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.data.DataCallback;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.data.FollowUserRecord;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class FeedsVideoDataRequester implements Handler.Callback,FeedsDataSource, DataCallback
{

    /**
     * Uses the main looper with this object as its callback, so every posted result and hint
     * update runs on the UI thread.
     */
    private Handler handler;
    Context context = null;
    private FeedsVideoDataHelper dataSource;
    private FeedsListLoader listView;
    private boolean isRefreshing = false;
    /**
     * Codes read by updateLoadingText: 1 is set when a request starts, 2 when a response arrives,
     * and 3 when the result is neither a response nor a list. Code 4 selects the no-more hint.
     */
    private int loadStatus = 1;
    private String homeUrl = "xf://home/feeds?tabId=6";
    private QBTextView loadingText;
    int tabIndex = -1;
    private VideoPageParams hostPage;
    /**
     * Videos that came with the page, filled only when the constructor's init is true. The first
     * refresh replays them once and then drops them.
     */
    private ArrayList<AppFeedsRecommendedVideo> cachedVideos = null;
    private ProfileHolder currentTab;
    private CircleUpdateListener resultListener;
    /**
     * When non-null, these ids are copied onto the first video's related info in the next response
     * that has related data, and then cleared.
     */
    private ArrayList<String> relatedIds;

    /**
     * Sets the helper to report back through onResult and to use this requester's business id.
     * Only when init is true does it also load the page's own profile, videos and ext info into
     * the helper.
     */
    public FeedsVideoDataRequester(VideoPageParams params, ProfileHolder profile, boolean init)
    {
        currentTab = profile;
        hostPage = params;
        context = params.context;

        dataSource = new FeedsVideoDataHelper();
        handler = new Handler(Looper.getMainLooper(), this);
        dataSource.setFeedsVideoObserver(this);
        // Multi-profile mode is on exactly when the page carries a non-empty profileId.
        dataSource.setProfileMulti(!TextUtils.isEmpty(params.profileId));
        tabIndex = hostPage.displayMode;
        dataSource.setBusinessId(params.tabId);

        if(init)
            applyInitialParams();
    }

    public FeedsVideoDataHelper getDataSource()
    {
        return dataSource;
    }



    public ProfileHolder getCurrentTab()
    {
        return currentTab;
    }

    /**
     * The loader is given this requester as its data source. FeedsVideoTabContent builds its
     * adapter and starts a refresh in that call.
     */
    public void attachView(FeedsListLoader loader)
    {
        listView = loader;
        listView.setListener(this);
    }

    public void setResultListener(CircleUpdateListener listener)
    {
        resultListener = listener;
        // Needs attachView to have run first, because listView is used without a null check. It
        // calls the loader's setListener a second time.
        listView.setListener(this);
    }

    /**
     * Copies the page's title (empty when null), web url and profile type into a FollowUserRecord
     * for the helper. It keeps the page's videos for the first refresh. pageUrl is passed as ext
     * info only when both videoId and pageUrl are non-empty.
     */
    private void applyInitialParams()
    {
        FollowUserRecord profileInfo = new FollowUserRecord();
        profileInfo.userIcon = (null != hostPage.title ? hostPage.title : "");
        profileInfo.extra = "1";
        profileInfo.userName = hostPage.webUrl;
        profileInfo.count = hostPage.profileType;
        dataSource.setFeedsVideoInfo(profileInfo);
        dataSource.setBusinessId(hostPage.tabId);
        cachedVideos = hostPage.recommendedVideos;
        if(!TextUtils.isEmpty(hostPage.videoId) && !TextUtils.isEmpty(hostPage.pageUrl))
        {
            dataSource.setExtInfo(hostPage.pageUrl);
        }
    }

    // what 0 carries a data result, what 1 refreshes the loading hint
    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what)
        {
        case 0:
            // arg1 is 0 for a first-page result; onResult makes that mapping.
            isRefreshing = msg.arg1 == 0;
            Object objRet = msg.obj;

            if(objRet instanceof GetAppFeedsVideosRsp)
            {
                loadStatus = 2;
                GetAppFeedsVideosRsp rsp = (GetAppFeedsVideosRsp)(msg.obj);

                String acc = null;
                // If building the key throws, acc stays null, and null is what the later events
                // log.
                try {
                    acc = rsp.profile.avatarUrl + "_TASK_TYPE_GET_VIDEO_DATA_MORE";
                    EventLogger.recordEvent("ListData",acc,"UPDATE_FEEDS_VIDEO_DATA","","normanchen",1);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                // Stores the response's hasMore flag as a boolean preference under this key.
                PublicSettingManager2.getInstance().setPreferenceBoolean("key_xia_fan_clould_auto_play",rsp.hasMore);
                // A null response, a null list and an empty list all become null here. loadVideos
                // therefore gets either a non-empty list or null.
                ArrayList<AppFeedsRecommendedVideo> vFeedsRecommendedVideo = (null != rsp ? (null != rsp.videos ? (rsp.videos.size() > 0 ? rsp.videos : null) : null) : null);
                if(vFeedsRecommendedVideo != null && vFeedsRecommendedVideo.size() > 0)
                {
                    // Only the first video's related info is touched. Pending relatedIds replace
                    // its ids and are cleared so they apply once, and its relatedList is emptied.
                    AppFeedsRecommendedVideo mainVideo = vFeedsRecommendedVideo.get(0);
                    if(mainVideo.video.hasRelated && mainVideo.video.relatedInfo != null)
                    {
                        if(relatedIds != null)
                        {
                            mainVideo.video.relatedInfo.relatedIds = relatedIds;
                        }

                        relatedIds = null;
                        if(mainVideo.video.relatedInfo.relatedList!=null)
                            mainVideo.video.relatedInfo.relatedList.clear();
                    }

                    LogUtils.d("FeedsVideoDataRequester", "onFeedsVideoDataComplete");
                }
                // Logs the list size, or null when the response had no videos.
                EventLogger.recordEvent("ListData",acc,"vFeedsRecommendedVideo[" + (null == vFeedsRecommendedVideo ? vFeedsRecommendedVideo : (Object)(vFeedsRecommendedVideo.size())) + "]","","normanchen",1);

                if(listView != null)
                    listView.loadVideos(vFeedsRecommendedVideo, msg.arg1 == 0);
                ArrayList<AppProfile> profiles = rsp.profiles;

                // The holder whose name matches the response's profile name becomes currentTab; if
                // several match, the last one wins. For example, with profiles [A, B] and a
                // response profile named B, currentTab becomes B's holder. If nothing matches,
                // currentTab keeps its old value, and it falls back to the first holder only when
                // it was null.
                if(resultListener != null)
                {
                    if(profiles != null && profiles.size() > 0)
                    {
                        ArrayList<ProfileHolder> holders = new ArrayList<ProfileHolder>();
                        for(AppProfile p : profiles)
                        {
                            ProfileHolder hold = new ProfileHolder();
                            hold.profile = p;
                            if(TextUtils.equals(p.name, rsp.profile.name))
                            {
                                currentTab = hold;
                            }
                            holders.add(hold);
                        }

                        if(currentTab == null && holders.size() > 0)
                        {
                            currentTab = holders.get(0);
                        }
                        resultListener.updateCircles(holders);
                    }
                    else
                    {
                        // Missing or empty profiles are reported as null, not as an empty list.
                        resultListener.updateCircles(null);
                    }
                }

                // The header is shown only when the helper has tag info. It takes errMsg as its id
                // and nextCursor as its title when both are non-empty; otherwise the header is
                // cleared with null.
                if(dataSource.hasTagInfo())
                {
                    if(!TextUtils.isEmpty(rsp.errMsg) && !TextUtils.isEmpty(rsp.nextCursor))
                    {
                        CircleHeaderInfo info = new CircleHeaderInfo();
                        info.id = rsp.errMsg;
                        info.title = rsp.nextCursor;
                        info.circleInfo = rsp.circleInfo;
                        if(resultListener != null)
                            resultListener.showHeader(info);
                    }
                    else
                    {
                        if(resultListener != null)
                            resultListener.showHeader(null);
                    }
                }
            }
            else if(objRet instanceof ArrayList)
            {
                // A bare list comes from refresh replaying cachedVideos. loadStatus is left
                // unchanged.
                ArrayList<AppFeedsRecommendedVideo> videoList = ((ArrayList<AppFeedsRecommendedVideo>)msg.obj);
                if(listView != null)
                    listView.loadVideos(videoList, msg.arg1 == 0);
            }
            else
            {
                // Any other object, including null, counts as a failed load. The loader still gets
                // null so it can leave its loading state.
                loadStatus = 3;
                if(listView != null)
                    listView.loadVideos(null, msg.arg1 == 0);
            }
            break;
        case 1:
            updateLoadingText();
            break;
        default:
            break;
        }
        // Returning true marks every message as handled.
        return true;
    }

    @Override
    public void onResult(Object request, boolean first)
    {
        // first=true maps to arg1 0. removeMessages(0) drops any result not yet handled, so if two
        // results are posted before the main thread runs, only the later one is applied.
        Message msg = new Message();
        msg.obj = request;
        msg.what = 0;
        msg.arg1 = first ? 0:1;
        handler.removeMessages(0);
        handler.sendMessage(msg);
    }

    @Override
    public void refresh()
    {
        // The cached list is posted as a non-first result, ahead of the network request.
        if(cachedVideos != null && cachedVideos.size() > 0)
        {
            onResult(cachedVideos, false);
            cachedVideos = null;
        }
        dataSource.updateNetworkType();
        // Being offline only shows a three-second toast; the request below is still made.
        if(!Apn.isNetworkConnected())
        {
            MttToaster.show(ResourceUtils.getString(R.string.network_unavailable), 3000);
        }
        dataSource.requestFirstFeedsVideoData();
        loadStatus = 1;
        // The loading hint is updated one second later rather than at once.
        scheduleStatusUpdate();
    }

    private void scheduleStatusUpdate()
    {
        // Message 1 reaches handleMessage after 1000 ms and runs updateLoadingText.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    @Override
    public void loadMore()
    {
        // Pushes the tab chosen from the last response into the helper before requesting, so the
        // next page is asked for that profile.
        if(null != currentTab && null != currentTab.profile)
            dataSource.updateAppProfile(currentTab.profile);
        dataSource.requestMoreFeedsVideoData();
        loadStatus = 1;
        updateLoadingText();
    }

    private void updateLoadingText()
    {
        // Does nothing while loadingText is null. Codes 1 and 2 both show the loading-more text,
        // and other codes leave the text unchanged.
        if(loadingText != null)
        {
            loadingText.setVisibility(View.VISIBLE);
            switch(loadStatus)
            {
            case 1:
            case 2:
                loadingText.setText("正在加载更多内容...");
                break;
            case 3:
                loadingText.setText("数据加载失败，点击重试");
                break;
            case 4:
                loadingText.setText("没有更多了");
                break;
            default:
                break;
            }
        }
    }
}
