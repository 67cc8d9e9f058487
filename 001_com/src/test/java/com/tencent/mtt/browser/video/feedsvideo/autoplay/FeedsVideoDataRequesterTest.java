package com.tencent.mtt.browser.video.feedsvideo.autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VidHandlers;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedsVideoDataRequesterTest {
    private WupStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The feeds home list loads its first page from the server, then the rest after it. */
    @Test
    public void feedPagesLoadInOrder() throws Exception {
        for (long id = 1; id <= 12; id++) {
            server.part(VidHandlers.class).publish(id, "video " + id, "http://127.0.0.1/video/" + id + ".mp4", "u1", "user 1");
        }
        VideoPageParams params = new VideoPageParams();
        params.context = RuntimeEnvironment.getApplication();
        FeedsVideoDataRequester requester = new FeedsVideoDataRequester(params, null, true);
        final ArrayList<ArrayList<AppFeedsRecommendedVideo>> pages = new ArrayList<ArrayList<AppFeedsRecommendedVideo>>();
        final ArrayList<Boolean> appended = new ArrayList<Boolean>();
        requester.attachView(new FeedsListLoader() {
            @Override
            public void setListener(FeedsDataSource listener) {
            }

            @Override
            public void loadVideos(ArrayList<AppFeedsRecommendedVideo> videos, boolean append) {
                pages.add(videos);
                appended.add(append);
            }
        });
        requester.refresh();
        await(pages, 1);
        assertEquals(10, pages.get(0).size());
        assertEquals(1L, pages.get(0).get(0).video.videoId);
        assertTrue(!appended.get(0));
        requester.loadMore();
        await(pages, 2);
        assertEquals(2, pages.get(1).size());
        assertEquals(11L, pages.get(1).get(0).video.videoId);
        assertTrue(appended.get(1));
    }

    /** A circle's tab is labelled with the circle's name. */
    @Test
    public void circleTabShowsTheName() {
        ProfileHolder holder = new ProfileHolder();
        holder.profile.name = "Cats";
        holder.profile.avatarUrl = "http://127.0.0.1/cats.png";
        assertEquals("Cats", new CircleTabView(RuntimeEnvironment.getApplication(), holder).titleView.getText().toString());
    }

    private static void await(ArrayList<?> pages, int count) throws InterruptedException {
        for (int i = 0; i < 200 && pages.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, pages.size());
    }
}
