package com.tencent.mtt.external.circle.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.SetHandlers;
import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.businesscenter.facade.IExtQBUrlProcessExtension;
import com.tencent.mtt.external.circle.publisher.selectPublisher.ScrollItem;
import com.tencent.mtt.external.circle.publisher.votebuilder.VoteBuilder;
import com.tencent.mtt.lightwindow.framwork.LightBrowserWindow;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import qb.circle.WritePostNewReq;

/** Publishing from a url: the publisher window opens, and the post goes out only into a chosen circle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CirclePublishTest {
    private WupStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
    }

    @After
    public void tearDown() {
        QBContext.getInstance().getService(IAccountService.class).logout();
        server.stop();
    }

    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void urlOpensThePublisherAndThePostNeedsAChosenCircle() throws Exception {
        AccountInfo user = new AccountInfo();
        user.qq = "10001";
        user.skey = "sk";
        UserManager.getInstance().loginWithAccount(user);

        Robolectric.buildActivity(QbActivityBase.class).setup();
        String json = "{\"type\":0,\"circleId\":\"c1\",\"subPublishType\":[1]}";
        AppManifest.getInstance().queryExtension(IExtQBUrlProcessExtension.class, "publishcircle")
                .processUrl("qb://ext/publishcircle?data=" + URLEncoder.encode(json, "UTF-8"), null, 0);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("qb://lightwindow/circlepublisher", intent.getStringExtra("frame_name"));
        LightBrowserWindow window = Robolectric.buildActivity(LightBrowserWindow.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View root = window.getWindow().getDecorView();
        find(root, CirclePublisherTitleTextView.class, null).setText("hello");
        find(root, CirclePublisherContentTextView.class, null).setText("first post");
        TextView publish = find(root, TextView.class, "发表");

        publish.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("no circle chosen: nothing sent", server.received("circlenew", "writePost").isEmpty());

        server.part(SetHandlers.class).addSession("10001", "sk");
        server.part(SetHandlers.class).addCircle("10001", "c1", "circle one");
        root.findViewWithTag("selectCircle").performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LightBrowserWindow picker = Robolectric.buildActivity(LightBrowserWindow.class, pick).setup().get();
        View pickerRoot = picker.getWindow().getDecorView();
        ScrollItem tile = null;
        for (int i = 0; i < 200 && (tile = find(pickerRoot, ScrollItem.class, null)) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        tile.performClick();
        find(pickerRoot, TextView.class, "确定").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isFinishing());
        publish.performClick();
        for (int i = 0; i < 200 && server.received("circlenew", "writePost").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        WritePostNewReq sent = server.received("circlenew", "writePost").get(0).get("req");
        assertEquals("c1", sent.circleId);
        assertEquals("hello", sent.title);
        assertEquals("first post", sent.content);
        assertEquals("10001", sent.session.userId);
    }

    @Test
    public void aConfirmedVoteReachesOnlyTheBuilderThatWaitsForIt() throws Exception {
        Robolectric.buildActivity(QbActivityBase.class).setup();
        final List<String> got = new ArrayList<String>();
        for (final String title : new String[] {"lunch", "dinner"}) {
            VoteBuilder builder = new VoteBuilder();
            builder.setListener((voteTitle, options) -> got.add(title + ":" + voteTitle));
            VoteBuilder.VoteInfo info = new VoteBuilder.VoteInfo();
            info.title = title;
            info.votes = new ArrayList<String>(Arrays.asList("rice", "noodles"));
            builder.openPublisher(info);
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            LightBrowserWindow window = Robolectric.buildActivity(LightBrowserWindow.class, intent).setup().get();
            find(window.getWindow().getDecorView(), TextView.class, "确认").performClick();
        }
        assertEquals(Arrays.asList("lunch:lunch", "dinner:dinner"), got);
    }

    @Test
    public void aUrlWhoseDataHoldsALinkWithAQueryOpensThePublisher() throws Exception {
        Robolectric.buildActivity(QbActivityBase.class).setup();
        String json = "{\"type\":0,\"circleId\":\"c1\",\"subPublishType\":[1],"
                + "\"ext\":{\"from\":\"https://example.com/post?id=7\"}}";
        AppManifest.getInstance().queryExtension(IExtQBUrlProcessExtension.class, "publishcircle")
                .processUrl("qb://ext/publishcircle?data=" + URLEncoder.encode(json, "UTF-8"), null, 0);
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("qb://lightwindow/circlepublisher", intent.getStringExtra("frame_name"));
        assertEquals("c1", intent.getStringExtra("circleId"));
        assertEquals("https://example.com/post?id=7", ((Map<?, ?>) intent.getSerializableExtra("ext")).get("from"));
    }
}
