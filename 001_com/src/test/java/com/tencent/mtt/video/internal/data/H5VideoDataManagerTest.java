package com.tencent.mtt.video.internal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.VideoEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5VideoDataManagerTest {
    private static final String PAGE = "http://127.0.0.1:1/page.html";

    private H5VideoDataManager data;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        VideoEngine.getInstance().getVideoManager();
        data = H5VideoDataManager.getInstance();
        data.clearHistroy();
    }

    private H5VideoEpisodeInfo watch(String title, int position) {
        H5VideoInfo info = new H5VideoInfo();
        info.mWebTitle = title;
        info.mWebUrl = PAGE;
        info.mVideoUrl = "http://127.0.0.1:1/v.mp4";
        data.createEpisodeManually(info, PAGE, false);
        H5VideoEpisodeInfo episode = data.getEpisodeInfo(PAGE);
        data.updateEpisodeToCurrentInternal(episode.mVideoId, episode.mDramaId, episode.mSubId, true);
        episode.mPlayedTime = position;
        episode.mTotalTime = 60000;
        data.updateEpisodeInfo(episode, true);
        return episode;
    }

    /** A watched page video lands in the history with its title and resume position. */
    @Test
    public void watchedVideoIsInHistoryWithPosition() {
        watch("Clip", 12000);
        assertTrue(data.hasVideoHistory());
        Cursor c = data.getHistoryVideosByTime();
        assertTrue(c.moveToFirst());
        H5VideoHistoryInfo history = VideoDbUtils.cursorToVideoHistoryInfo(c);
        c.close();
        assertEquals("Clip", history.mDramaInfo.mDramaName);
        assertEquals(12000, history.mCurrentEpisodeInfo.mPlayedTime);
        assertEquals(PAGE, history.mCurrentEpisodeInfo.mWebUrl);

        data.clearHistroy();
        assertFalse(data.hasVideoHistory());
    }

    /** Writes merge: a partial drama keeps the stored name; a finished video resets to 0; the cache follows the database. */
    @Test
    public void partialWritesMergeAndPositionsResetAndCache() {
        H5VideoEpisodeInfo episode = watch("Clip", 12000);
        H5VideoDramaInfo partial = new H5VideoDramaInfo();
        partial.mDramaId = episode.mDramaId;
        partial.mCurrentSubId = 1;
        data.insertDramaInfo(partial);
        assertEquals("Clip", data.getDramaInfo(episode.mDramaId).mDramaName);

        data.cachePlayedTimesFromDb();
        assertEquals(12000, data.getPlayedTimeFromCache(PAGE));
        episode.mPlayedTime = 0;
        data.updateEpisodeInfo(episode, false);
        assertEquals(0, data.getEpisodeInfo(PAGE).mPlayedTime);
        assertNull(data.getEpisodeInfo("http://127.0.0.1:1/other.html"));
    }

    /** A video followed before any of its episodes was watched is listed with its drama. */
    @Test
    public void followedVideoWithoutEpisodeKeepsItsDrama() {
        H5VideoEpisodeInfo followed = new H5VideoEpisodeInfo();
        followed.mVideoId = "5501";
        followed.mDramaId = "5501-4";
        followed.mDramaName = "Show";
        assertTrue(data.chaseVideo(followed, 0, 0, 1));
        Cursor c = data.getFavoriteVideos();
        H5VideoHistoryInfo favorite = null;
        while (favorite == null && c.moveToNext()) {
            H5VideoHistoryInfo row = VideoDbUtils.cursorToVideoHistoryInfo(c);
            if ("5501".equals(row.mVisiInfo.mVideoId)) {
                favorite = row;
            }
        }
        c.close();
        assertEquals("5501-4", favorite.mVisiInfo.mCurrentDramaId);
        assertEquals("Show", favorite.mDramaInfo.mDramaName);
    }

    /** With the incognito setting on, a watched video leaves no history. */
    @Test
    public void incognitoKeepsNoHistory() {
        PublicSettingManager2.getInstance().setBooleanValue("key_incongnito", true);
        try {
            watch("Clip", 12000);
            assertFalse(data.hasVideoHistory());
        } finally {
            PublicSettingManager2.getInstance().setBooleanValue("key_incongnito", false);
        }
    }
}
