package com.tencent.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.PlatHandlers;
import com.tencent.mtt.browser.contextmenu.PopupDialog;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

    /**
     * At the first start the plugin system asks the server for its plugin list and keeps it; with
     * the dictionary plugin listed, a word selected on a page by long press offers it, and it
     * shows the translation server's answer.
     */
    @Test
    public void theFirstStartFetchesTheServersPluginListAndTheDictionaryTranslatesASelectedWord() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        final StringBuilder asked = new StringBuilder();
        HttpServer translator = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        translator.createContext("/translate", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                asked.append(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                byte[] body = "{\"ret\":0,\"targetText\":[\"ni hao\"]}".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        translator.start();
        System.setProperty("translate.server", "http://127.0.0.1:" + translator.getAddress().getPort());
        try {
            server.part(PlatHandlers.class).offerPlugin("com.tencent.qb.plugin.addondictjar", "Dictionary", "txt",
                    "http://127.0.0.1/plugin/dict.jar", "http://127.0.0.1/plugin/dict.png");
            TempLayerWebPage page = OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")));
            QBPluginSystem plugins = QBPluginSystem.getInstance(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && plugins.getAllPluginList(1).isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            QBPluginItemInfo dict = plugins.getPluginInfo("com.tencent.qb.plugin.addondictjar", 1);
            assertNotNull(dict);
            assertEquals("Dictionary", dict.mTitle);
            assertEquals("txt", dict.mExt);
            assertEquals("http://127.0.0.1/plugin/dict.png", dict.mIconUrl);
            assertEquals(1, server.received("plugin", "getPluginList").size());

            // A long press on the page's text shows the page menu; its select item selects the word.
            WebView engine = page.getWebViewProxy().getSysWebView();
            shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
            assertTrue(shadowOf(engine).getOnLongClickListener().onLongClick(engine));
            PopupDialog menu = (PopupDialog) ShadowDialog.getLatestDialog();
            assertNull("the page menu holds no plugin", menu.findItem(604));
            menu.findItem(700).performClick();
            // The page answers the engine's selection script with the selected word.
            shadowOf(engine).getLastEvaluatedJavascriptCallback().onReceiveValue("\"hello\"");
            shadowOf(Looper.getMainLooper()).idle();

            // The selection's menu offers the dictionary, which asks the translation server.
            PopupDialog selectionMenu = (PopupDialog) ShadowDialog.getLatestDialog();
            assertTrue(selectionMenu.isShowing());
            QBCheckBox dictionary = (QBCheckBox) selectionMenu.findItem(604);
            assertEquals("Dictionary", dictionary.textView.getText().toString());
            dictionary.performClick();
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == selectionMenu; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Dialog answer = ShadowDialog.getLatestDialog();
            assertTrue(answer.isShowing());
            assertTrue(shows(answer.getWindow().getDecorView(), "ni hao"));
            assertTrue(asked.toString(), asked.toString().contains("sourceTexts=%5B%22hello%22%5D"));
        } finally {
            System.clearProperty("translate.server");
            translator.stop(0);
            server.stop();
        }
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
