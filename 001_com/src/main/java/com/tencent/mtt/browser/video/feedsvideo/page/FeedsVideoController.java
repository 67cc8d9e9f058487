/*
 * Builds and drives the comment-detail view for one feeds video inside a page stack. The
 * seven-argument constructor uses the VideoInfo it is given; otherwise loadVideoInfo derives one
 * from the host's argument bundle. It reads the "feedsVideoExtra" sub-bundle, or without it a
 * VideoPageParams parse, and also fills dataStore with a business id and ext info. Each
 * FeedsItemView lifecycle call is forwarded to the view when one exists. A click or a back press
 * first closes an open comment panel; otherwise it asks the host to remove this controller through
 * onBackRequested, and for back this happens only when not standalone.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.h5player.H5FeedsVideoPlayer;
import com.tencent.mtt.browser.video.feedsvideo.view.ConcernVideosView;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsCommentDetailView;

import java.io.Serializable;
import java.util.Map;
import com.tencent.xiafan.R;

public class FeedsVideoController implements FeedsItemView {

    /**
     * Stays null when no VideoInfo could be found; every method below checks for that before
     * touching it.
     */
    private FeedsCommentDetailView feedsView = null;
    /**
     * True when the constructor got no H5 player; handleBack then returns false so the page
     * handles back, and clicks skip resetting the play state.
     */
    private final boolean standalone;
    private FeedsVideoHost host;

    private FeedsVideoPlayer statReporter;

    /**
     * Replaced by the constructor's dataStore argument when that is non-null; loadVideoInfo writes
     * business id and ext info into whichever instance is current at that moment.
     */
    FeedsVideoDataHelper dataStore = new FeedsVideoDataHelper();

    private final Context context;

    /**
     * Only the context comes from pageData, so info is loaded from the host arguments and, with no
     * H5 player, the controller is standalone.
     */
    public FeedsVideoController(VideoPageParams pageData, FeedsVideoHost feedsVideoPage) {
        this(pageData.context, null, null, feedsVideoPage, null, null, null);
    }

    /**
     * Returns null when there is no "feedsVideoExtra" bundle and the parsed arguments yield no
     * recommended video; the constructor then builds no view.
     */
    private VideoInfo loadVideoInfo() {
        Bundle arguments = host.getArguments();
        Bundle feedsVideoExtra = arguments.getBundle("feedsVideoExtra");
        VideoInfo videoInfo = null;

        if (feedsVideoExtra != null) {

            String pageUrl = feedsVideoExtra.getString("pageurl");
            String tabId = feedsVideoExtra.getString("tabid");
            // A non-numeric tab id such as "abc" is replaced by "200" before it reaches dataStore.
            if (!StringUtils.isNumeric(tabId)) {
                tabId = "200";
            }

            if (!TextUtils.isEmpty(pageUrl))
                dataStore.setExtInfo(pageUrl);

            dataStore.setBusinessId(tabId);

            Serializable ext = feedsVideoExtra.getSerializable("feedsvideoinfo");

            // A serialized VideoInfo is used whole; otherwise one is assembled field by field from
            // the bundle's string and int entries.
            if (ext instanceof VideoInfo) {
                videoInfo = (VideoInfo) ext;
            } else {
                videoInfo = new VideoInfo();
                videoInfo.playUrl = feedsVideoExtra.getString("playUrl");
                videoInfo.barePlayUrl = feedsVideoExtra.getString("barePlayUrl");
                videoInfo.cdnUrl = feedsVideoExtra.getString("cdnUrl");
                videoInfo.imageUrl = feedsVideoExtra.getString("imageUrl");
                videoInfo.videoId = feedsVideoExtra.getString("videoId");
                videoInfo.sniffTime = feedsVideoExtra.getInt("sniffTime");
                videoInfo.videoTitle = feedsVideoExtra.getString("videoTitle");
                videoInfo.commentUrl = feedsVideoExtra.getString("commentUrl");
                // Without an explicit bare play url, the videoUrl query parameter of the page url
                // is used, e.g. a page url ending in ?videoUrl=abc gives abc.
                if (TextUtils.isEmpty(videoInfo.barePlayUrl)) {
                    Map<String, String> params = UrlUtils.getUrlParam(pageUrl);
                    if (params != null) {
                        videoInfo.barePlayUrl = params.get("videoUrl");
                    }
                }
            }

            // These user, share and follow fields are copied in both cases, overwriting what a
            // serialized VideoInfo carried; followedState is -1 when the key is absent.
            videoInfo.userIconUrl = feedsVideoExtra.getString("userIconUrl");
            videoInfo.userClickUrl = feedsVideoExtra.getString("userClickUrl");
            videoInfo.userTitle = feedsVideoExtra.getString("userTitle");
            videoInfo.shareNum = feedsVideoExtra.getInt("shareNum");
            videoInfo.pageUrl = pageUrl;
            videoInfo.circleId = feedsVideoExtra.getString("circleId");
            videoInfo.followedState = feedsVideoExtra.getInt("followedState", -1);
        } else {
            // Fallback path: parse the raw arguments as a page would; constructing VideoPageParams
            // can itself show a mobile-network toast.
            VideoPageParams pageData = new VideoPageParams();

            pageData.context = context;
            pageData.arguments = arguments;
            pageData.host = host;
            pageData.parseArguments();

            // Only the first recommended video is used; parseArguments adds at most one, and only
            // when its jump url has the expected prefix.
            if (pageData.recommendedVideos != null && pageData.recommendedVideos.size() > 0) {
                AppFeedsRecommendedVideo v = pageData.recommendedVideos.get(0);

                videoInfo = new VideoInfo();
                videoInfo.barePlayUrl = v.video.jumpUrl;
                videoInfo.durationText = ConcernVideosView.formatDuration(v.video.definition);
                videoInfo.channelId = v.video.channelId;
                videoInfo.videoTitle = v.video.title;
                // The numeric videoId becomes text by concatenation, while commentUrl takes the
                // outer item's videoId string.
                videoInfo.videoId = "" + v.video.videoId;
                videoInfo.pageUrl = v.video.author;
                videoInfo.commentUrl = v.videoId;
                videoInfo.sessionId = v.video.sessionId;

                dataStore.setBusinessId(pageData.tabId);
                dataStore.setExtInfo(videoInfo.pageUrl);
            }
        }

        return videoInfo;
    }

    public FeedsVideoController(Context context, VideoInfo videoInfo, FeedsVideoPlayer statReporter,
            FeedsVideoHost host,
            FeedsVideoDataHelper dataStore, H5FeedsVideoPlayer h5Player, Bundle bundle) {

        this.standalone = h5Player == null;
        // context and host must be set before loadVideoInfo runs, since it reads
        // host.getArguments() and copies context into VideoPageParams.
        this.context = context;
        this.host = host;

        // Swapped in before loading so loadVideoInfo and the view share the caller's store.
        if (dataStore != null) {
            this.dataStore = dataStore;
        }

        // A null info leaves feedsView null; the lifecycle methods below then skip the view.
        VideoInfo info = videoInfo == null ? loadVideoInfo() : videoInfo;

        if (info != null) {
            this.feedsView = new FeedsCommentDetailView(context, info, statReporter, host,
                    this.dataStore, bundle);
            this.statReporter = statReporter;
            this.feedsView.setPlayer(h5Player);
            this.feedsView.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // View ids 4 and 18 each log their own user action before the shared close
                    // handling.
                    if (v.getId() == 4) {
                        StatManager.getInstance().statUserAction("AWSP098");
                    } else if (v.getId() == 18) {
                        StatManager.getInstance().statUserAction("AWSP096");
                    }

                    // closeCommentIfOpen returns true when it closed a comment panel; only a click
                    // with nothing to close leaves the page, resetting the play state to 0 first
                    // when not standalone.
                    if (!feedsView.closeCommentIfOpen()) {
                        if (!standalone) {
                            FeedsVideoController.this.statReporter.setPlayState((byte) 0);
                        }

                        removeSelf();
                    }
                }
            });
        }

        // Runs whether or not a view was built, as does the offline toast below, shown for 3000
        // ms.
        this.dataStore.updateNetworkType();

        if (!Apn.isNetworkConnected()) {
            MttToaster.show(ResourceUtils.getString(R.string.video_network_unavailable), 3000);
        }

    }

    /**
     * When the host is FeedsVideoWindow this pops one page, calls an exit callback, finishes the
     * activity or goes back.
     */
    private void removeSelf() {
        host.onBackRequested(this);
    }

    @Override
    public void activate() {
        if (feedsView != null)
            feedsView.onResume();
    }

    @Override
    public void deactivate() {
        if (feedsView != null)
            feedsView.pauseComment();
    }

    @Override
    public View getView() {
        // A blank View keeps callers from receiving null when no info was available.
        if (feedsView == null) {
            return new View(context);
        }
        // Tagging the view with this controller lets anything holding the view reach it through
        // getTag().
        feedsView.setTag(this);
        return feedsView;
    }
    
    @Override
    public void destroy() {
        if (feedsView != null)
            feedsView.release();
    }

    @Override
    public void pause() {
        if (feedsView != null)
            feedsView.onPause();
    }

    @Override
    public void resume() {
        if (feedsView != null)
            feedsView.onVisible();
    }

    @Override
    public void stop() {
        if (feedsView != null)
            feedsView.onStop();
    }

    @Override
    public void start() {
        if (feedsView != null)
            feedsView.resumeComment();
    }

    @Override
    public boolean handleBack() {

        // An open comment panel consumes the back press first.
        if (feedsView != null && feedsView.closeCommentIfOpen()) {
            return true;
        }

        // Non-standalone controllers always consume back: reset the play state, log, and ask the
        // host to remove this page; standalone ones return false so FeedsVideoPage falls through
        // to its own super.onBackPressed.
        if (!standalone) {
            if (statReporter != null)
                statReporter.setPlayState((byte) 0);
            StatManager.getInstance().statUserAction("AWSP099");
            removeSelf();
            return true;
        }

        return false;
    }

    @Override
    public int getSceneColor() {
        return ResourceUtils.getColor(R.color.feeds_video_scene_color);
    }
}
