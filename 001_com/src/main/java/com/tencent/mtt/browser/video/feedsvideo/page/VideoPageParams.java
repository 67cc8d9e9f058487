/*
 * Collects the settings of a feeds video page from an argument bundle. parseArguments reads the
 * "feedsVideoExtra" sub-bundle when it has a videoId, and the query parameters of the url
 * otherwise. It fills the public fields, defaults tabId, and builds one AppFeedsRecommendedVideo,
 * kept in recommendedVideos only when its jump url has the expected prefix. Callers set context
 * and arguments before calling it.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;

import java.util.ArrayList;
import java.util.Map;
import com.tencent.xiafan.R;

public class VideoPageParams {
    public String pageUrl;
    public Context context;
    public ViewGroup container = null;
    public Bundle arguments = null;
    public FeedsVideoHost host;

    /**
     * Null unless parseArguments found a jump url with the tested prefix; then it holds exactly
     * one item.
     */
    public ArrayList<AppFeedsRecommendedVideo> recommendedVideos;
    /**
     * 0, 1 or 2 as chosen by resolveDisplayMode.
     */
    public int displayMode;     // 展示模式

    public String tabId = null;
    public String webUrl = null;
    public String videoId = null;
    public String title = null;
    public String tagId = null;
    public String profileId = null;
    public int profileType = 0;

    /**
     * Each construction checks for a 2G, 3G or 4G connection and shows one of two network tips,
     * picked by whether QueenConfig is enabled.
     */
    public VideoPageParams() {
        if (Apn.is2GMode(true) || Apn.is3GMode(true) || Apn.is4GMode(true)) {
            if (!QueenConfig.isQueenEnable()) {
                MttToaster.show(R.string.video_mobile_network_tip, 0);
            } else {
                MttToaster.show(R.string.video_queen_network_tip, 0);
            }
        }
    }

    /**
     * Does nothing when arguments is null, leaving every field at its default.
     */
    public void parseArguments() {

        if (arguments != null) {
            Bundle extra = arguments;
            // The "url" entry wins; an empty one falls back to "feedsVideoQbUrl".
            String url = extra.getString("url", null);

            if (TextUtils.isEmpty(url)) {
                url = extra.getString("feedsVideoQbUrl");
            }

            Bundle feedsVideoExtra = extra.getBundle("feedsVideoExtra");

            this.pageUrl = url;

            // 信息流视频推荐
            String style = null;
            String from = null;

            AppFeedsRecommendedVideo v = new AppFeedsRecommendedVideo();
            v.video = new AppRecommendedVideo();
            // 防止comments为空
            v.comments = new ArrayList<>();

            // 新的传参方式
            if (feedsVideoExtra != null && feedsVideoExtra.containsKey("videoId")) {
                // This branch needs a videoId key in the extra bundle; its pageurl and tabid
                // replace the url-derived values.
                videoId = feedsVideoExtra.getString("videoId");
                pageUrl = feedsVideoExtra.getString("pageurl");
                tabId = feedsVideoExtra.getString("tabid");
                feedsVideoExtra.getStringArrayList("clickurls");
                if (feedsVideoExtra.containsKey("clickurlsCount")) {
                    ArrayList<String> clickurls = new ArrayList<String>();

                    int size = (int) feedsVideoExtra.getDouble("clickurlsCount");

                    for (int i = 0; i < size; i++) {
                        clickurls.add(feedsVideoExtra.getString("clickurl" + i));
                    }
                }
                Bundle videoData = feedsVideoExtra.containsKey("videoData") ? feedsVideoExtra
                        .getBundle("videoData") : null;

                // Video fields come from the nested "videoData" bundle when present, else from the
                // extra bundle itself; strings other than videoUrl default to "".
                Bundle dataBundle = videoData != null ? videoData : feedsVideoExtra;

                v.video.jumpUrl = dataBundle.getString("videoUrl");
                v.video.circleInfo.circleUrl = dataBundle.getString("fromUrl", "");
                v.video.circleInfo.circleIcon = dataBundle.getString("fromIcon", "");

                v.video.authorId = dataBundle.getString("fromName", "");
                v.video.title = dataBundle.getString("videoTitle", "");
                v.video.videoUrl = dataBundle.getString("imageUrl", "");
                v.video.refererUrl = dataBundle.getString("refererUrl", "");

                v.video.author = pageUrl;

            } else {

                // legacy 处理
                Map<String, String> urlParams = UrlUtils.getUrlParam(url);
                // Each query parameter maps onto a field; profileType and the numeric video id are
                // parsed with a default of 0.
                videoId = urlParams.get("vid");
                pageUrl = url;
                tabId = urlParams.get("tabid");
                webUrl = urlParams.get("weburl");
                title = urlParams.get("title");
                from = urlParams.get("from");
                style = urlParams.get("style");

                tagId = urlParams.get("tagId");
                profileId = urlParams.get("profileId");
                profileType = StringUtils.parseInt(urlParams.get("profileType"), 0);
                // legacy处理, 只有视频URL信息
                v.video.jumpUrl = urlParams.get("videoUrl");
                v.video.title = title;
                v.video.videoId = StringUtils.parseLong(videoId, 0);

                v.video.author = url;

                v.videoId = urlParams.get("commentUrl");
                v.video.videoUrl = urlParams.get("imageUrl");
            }

            // The extra-bundle path never sets style or from, so it always gets mode 0.
            displayMode = resolveDisplayMode(style, from);

            // An empty or missing tab id becomes "5".
            if (TextUtils.isEmpty(this.tabId)) {
                this.tabId = "5";
            }

            // Only a jump url starting with the tested prefix exposes v to callers; otherwise
            // recommendedVideos is not assigned.
            if (!TextUtils.isEmpty(v.video.jumpUrl) && v.video.jumpUrl.startsWith("h5tenvideo://")) {
                this.recommendedVideos = new ArrayList<AppFeedsRecommendedVideo>();
                this.recommendedVideos.add(v);
            }
        }
    }

    /**
     * Example: style "1" with from "2" or null gives 1, style "1" with from "1" gives 2, and any
     * other style gives 0.
     */
    private int resolveDisplayMode(String style, String from) {
        if (!TextUtils.isEmpty(style) && style.equals("1")) {
            if (TextUtils.isEmpty(from) || !from.equals("1")) {
                return 1;
            }

            return 2;
        }

        return 0;
    }
}
