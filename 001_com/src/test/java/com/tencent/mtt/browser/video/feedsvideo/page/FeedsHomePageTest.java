package com.tencent.mtt.browser.video.feedsvideo.page;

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
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoPageItemView;
import com.tencent.mtt.browser.video.feedsvideo.view.TagSelectDialog;
import com.tencent.mtt.browser.window.BrowserWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class FeedsHomePageTest {

    /** The first screen's home page (xf://home) lists the server's feeds, making only the items it shows. */
    @Test
    public void homeListsTheServersFeeds() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            for (long id = 1; id <= 3; id++) {
                server.part(VidHandlers.class).publish(id, "video " + id, "http://127.0.0.1/video/" + id + ".mp4", "u" + id, "user " + id);
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
            ArrayList<View> items = new ArrayList<View>();
            for (int i = 0; i < 100 && items.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                find(main.getWindow().getDecorView(), items);
            }
            assertTrue(BrowserWindowManager.getInstance().getCurrentPage().getHomePageInWindow() instanceof FeedsVideoPage);
            assertTrue(items.size() > 0 && items.size() < 10);
            assertTrue(texts(items.get(0)).contains("video 1"));
        } finally {
            server.stop();
        }
    }

    /** A video's report dialog lays out all eleven reasons it may get. */
    @Test
    public void reportDialogShowsElevenReasons() {
        LinkedHashMap<String, String> reasons = new LinkedHashMap<String, String>();
        for (int i = 1; i <= 11; i++) {
            reasons.put(String.valueOf(i), "reason " + i);
        }
        TagSelectDialog dialog = new TagSelectDialog(RuntimeEnvironment.getApplication(), 1, reasons);
        assertTrue(dialog.findViewById(210) != null);
    }

    private static void find(View v, ArrayList<View> out) {
        if (v instanceof FeedsVideoPageItemView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
