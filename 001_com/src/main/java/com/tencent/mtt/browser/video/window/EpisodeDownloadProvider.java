package com.tencent.mtt.browser.video.window;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.video.VideoHelper;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode download page. Its extras name either one video (key_src_url, found on the page
 * key_web_url) or the episodes 1..key_max_sub_id of video key_videoid from source key_isrc; a tap
 * downloads the row's video.
 */
public class EpisodeDownloadProvider {

    public BusinessController createEpisodeDownloadController(Context context, BusinessContext host) {
        return new EpisodeDownloadController(context, host);
    }

    static class EpisodeDownloadController extends VideoListController {
        private ArrayList<H5VideoEpisodeInfo> episodes;

        EpisodeDownloadController(Context context, BusinessContext host) {
            super(context, host, "function/episodedownload");
        }

        @Override
        List<String> loadRows() {
            episodes = new ArrayList<H5VideoEpisodeInfo>();
            Bundle args = host.getBundle() != null ? host.getBundle() : new Bundle();
            String srcUrl = args.getString("key_src_url");
            if (!TextUtils.isEmpty(srcUrl)) {
                H5VideoEpisodeInfo single = new H5VideoEpisodeInfo();
                single.mVideoUrl = srcUrl;
                single.mWebUrl = args.getString("key_web_url");
                single.mTitle = srcUrl;
                episodes.add(single);
            } else {
                IVideoDataManager manager = H5VideoPlayerManager.getInstance().getDataManager();
                String dramaId = args.getInt("key_videoid") + "-" + args.getInt("key_isrc");
                int maxSubId = args.getInt("key_max_sub_id");
                for (int subId = 1; manager != null && subId <= maxSubId; subId++) {
                    H5VideoEpisodeInfo episode = manager.getEpisodeInfo(dramaId, subId);
                    if (episode != null && !TextUtils.isEmpty(episode.mVideoUrl)) {
                        episodes.add(episode);
                    }
                }
            }
            ArrayList<String> rows = new ArrayList<String>();
            for (H5VideoEpisodeInfo episode : episodes) {
                rows.add(!TextUtils.isEmpty(episode.mTitle) ? episode.mTitle : String.valueOf(episode.mSubId));
            }
            return rows;
        }

        @Override
        void onRowClicked(int position) {
            H5VideoEpisodeInfo episode = episodes.get(position);
            DownloadInfo info = new DownloadInfo();
            info.url = episode.mVideoUrl;
            info.referer = episode.mWebUrl;
            new VideoHelper().startVideoDownload(context, episode.mTitle, episode.mWebUrl,
                    IMediaPlayer.VideoType.UNKNOW, info, null);
        }
    }
}
