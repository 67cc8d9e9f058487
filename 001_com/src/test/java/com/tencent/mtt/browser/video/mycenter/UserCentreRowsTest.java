package com.tencent.mtt.browser.video.mycenter;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.UrlParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import MTT.GetActionHistoryReq;
import MTT.GetActionHistoryRsp;
import MTT.HistoryVideoInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video user centre's rows open their own pages in the browser window. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRowsTest {
    /** The watched row opens the watched page, which shows the videos the server lists. */
    @Test
    public void watchedRowOpensTheWatchedPage() throws Exception {
        WupStubServer server = serveHistory(1, new AtomicInteger());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        new UrlParams("qb://usercenter").open();
        shadowOf(Looper.getMainLooper()).idle();
        View centre = (View) BrowserWindowManager.getActiveWebView();
        assertTrue(centre instanceof MyCenterNativePage);
        centre.findViewById(2).performClick(); // the watched-videos row
        shadowOf(Looper.getMainLooper()).idle();
        View page = (View) BrowserWindowManager.getActiveWebView();
        assertTrue(page instanceof MyCenterSubNativePage);
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list's load waits 100 ms
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 1920);
            page.findViewsWithText(found, "Video 0", View.FIND_VIEWS_WITH_TEXT);
        }
        server.stop();
        assertEquals(1, found.size());
    }

    /** A liked list the server refuses still ends the load: the lists hear of the failure. */
    @Test
    public void refusedLikedListReportsTheFailure() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.register("videoAppPersonal", "getActionHistory", new WupStubServer.WupHandler() {
                @Override
                public void handle(UniPacket request, UniPacket response) {
                    GetActionHistoryRsp rsp = new GetActionHistoryRsp();
                    rsp.retCode = -1;
                    response.put("rsp", rsp);
                }
            });
            final ArrayList<MyCenterVideoListDataManager.DataType> failed = new ArrayList<MyCenterVideoListDataManager.DataType>();
            MyCenterVideoListDataManager.getInstance().addListener(new MyCenterVideoListDataManager.DataListener() {
                public void onDataLoaded(MyCenterVideoListDataManager.DataType type) {
                }

                public void onDataLoadFailed(MyCenterVideoListDataManager.DataType type) {
                    failed.add(type);
                }
            });
            MyCenterVideoListDataManager.getInstance().refreshLikedList();
            for (int i = 0; i < 100 && failed.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(failed.contains(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED));
        } finally {
            server.stop();
        }
    }

    /** Two refreshes in a row list each liked video once: pages 0 and 1 hold one video each. */
    @Test
    public void repeatedRefreshListsEachLikedVideoOnce() throws Exception {
        final AtomicInteger served = new AtomicInteger();
        WupStubServer server = serveHistory(2, served);
        try {
            MyCenterVideoListDataManager.getInstance().refreshLikedList();
            MyCenterVideoListDataManager.getInstance().refreshLikedList();
            for (int i = 0; i < 100 && served.get() < 4; i++) {
                Thread.sleep(50);
            }
            for (int i = 0; i < 10; i++) { // the last pages' appends
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED).size());
        } finally {
            server.stop();
        }
    }

    /** Serves the video history: each page below pages holds one video, titled "Video <page>". */
    private static WupStubServer serveHistory(final int pages, final AtomicInteger served) throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        server.register("videoAppPersonal", "getActionHistory", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) {
                GetActionHistoryReq req = request.get("req");
                GetActionHistoryRsp rsp = new GetActionHistoryRsp();
                rsp.videoList = new ArrayList<HistoryVideoInfo>();
                if (req.actionType < pages) {
                    HistoryVideoInfo video = new HistoryVideoInfo();
                    video.videoId = req.actionType;
                    video.title = "Video " + req.actionType;
                    rsp.videoList.add(video);
                }
                response.put("rsp", rsp);
                served.incrementAndGet();
            }
        });
        return server;
    }
}
