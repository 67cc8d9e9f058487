package com.tencent.mtt.browser.video.feedsvideo.view;

import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.VidHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppFeedsRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCDNInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.AppRecommendedVideoCircleInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosItems;
import com.tencent.mtt.browser.video.feedsvideo.MTT.GetConcernTabVideosRsp;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.page.VideoPageParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FollowVideoViewTest {

    /** Signed out, the home page's follow tab shows its view (no followed authors yet). */
    @Test
    public void followTabShowsWhileSignedOut() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.part(VidHandlers.class).publish(1, "video 1", "http://127.0.0.1/video/1.mp4", "u1", "user 1");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            View follow = null;
            for (int i = 0; i < 100 && follow == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                follow = DownloadChooserTest.find(main.getWindow().getDecorView(), "关注");
            }
            follow.performClick();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(findFollow(main.getWindow().getDecorView()).isShown());
            assertTrue(FeedsVideoFollowManager.getInstance().getSortedUserTags().isEmpty());
        } finally {
            server.stop();
        }
    }

    /** A followed-author row the list lets go of is not kept by the follow manager it listens to. */
    @Test
    public void droppedFollowedAuthorRowIsLetGo() {
        VideoPageParams params = new VideoPageParams();
        params.context = RuntimeEnvironment.getApplication();
        WeakReference<View> row = new WeakReference<View>(new ConcernVideosView(params.context, params));
        for (int i = 0; i < 20 && row.get() != null; i++) {
            System.gc();
        }
        assertNull(row.get());
    }

    /** A followed author's row in a refreshed follow list shows its video. */
    @Test
    public void followedAuthorRowShowsItsVideo() {
        VideoPageParams params = new VideoPageParams();
        params.context = RuntimeEnvironment.getApplication();
        FollowVideoView view = new FollowVideoView(params);
        AppFeedsRecommendedVideo item = new AppFeedsRecommendedVideo();
        item.video = new AppRecommendedVideo();
        item.video.title = "video 1";
        item.video.circleInfo = new AppRecommendedVideoCircleInfo();
        item.video.cdnInfo = new AppRecommendedVideoCDNInfo();
        GetConcernTabVideosRsp rsp = new GetConcernTabVideosRsp();
        rsp.items = new ArrayList<GetConcernTabVideosItems>();
        rsp.items.add(new GetConcernTabVideosItems());
        rsp.items.get(0).type = 1;
        rsp.items.get(0).videos = new ArrayList<AppFeedsRecommendedVideo>();
        rsp.items.get(0).videos.add(item);
        view.onRefreshSucceeded(rsp);
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        assertNotNull(DownloadChooserTest.find(view, "video 1"));
    }

    private static View findFollow(View v) {
        if (v instanceof FollowVideoView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findFollow(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
