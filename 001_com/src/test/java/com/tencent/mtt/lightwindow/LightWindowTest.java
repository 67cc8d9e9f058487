package com.tencent.mtt.lightwindow;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.framwork.LightBrowserWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The light window activity shows its extras' page (entry_url) under its title, and closes. */
@RunWith(RobolectricTestRunner.class)
public class LightWindowTest {
    static void collect(View v, ArrayList<View> out) {
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebViewProxy)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void extrasChooseThePageAndTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightBrowserWindow.class)
                .putExtra("frame_name", "qb://lightwindow/plain")
                .putExtra("entry_url", "http://example.com/light")
                .putExtra("adtitle", "Offer")
                .putExtra("need_share", false);
        LightBrowserWindow window = Robolectric.buildActivity(LightBrowserWindow.class, intent).setup().get();
        ArrayList<View> views = new ArrayList<View>();
        collect(window.getWindow().getDecorView(), views);
        WebViewProxy web = null;
        boolean titled = false;
        for (View v : views) {
            web = v instanceof WebViewProxy ? (WebViewProxy) v : web;
            titled |= v instanceof TextView && "Offer".equals(((TextView) v).getText().toString());
        }
        assertEquals("http://example.com/light", web.getUrl());
        assertTrue(titled);
        window.closeWindow();
        assertTrue(window.isFinishing());
    }

    @Test
    public void dynamicWindowOpensThroughRegistry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightBrowserWindow.class)
                .putExtra("frame_name", "qb://lightwindow/dynamic")
                .putExtra("entry_url", "http://example.com/dyn");
        LightBrowserWindow window = Robolectric.buildActivity(LightBrowserWindow.class, intent).setup().get();
        ArrayList<View> views = new ArrayList<View>();
        collect(window.getWindow().getDecorView(), views);
        WebViewProxy web = null;
        boolean toolbar = false;
        for (View v : views) {
            web = v instanceof WebViewProxy ? (WebViewProxy) v : web;
            toolbar |= v instanceof com.tencent.mtt.dynamic.DynamicToolbar;
        }
        assertEquals("http://example.com/dyn", web.getX5WebView().getUrl());
        assertTrue(toolbar);
    }
}
