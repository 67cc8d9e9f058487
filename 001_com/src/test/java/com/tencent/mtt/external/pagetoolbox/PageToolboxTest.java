package com.tencent.mtt.external.pagetoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.pagetoolbox.eyeprotect.ColorItemView;
import com.tencent.mtt.external.pagetoolbox.eyeprotect.EyeProtectDialog;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.external.pagetoolbox.inhost.PageToolBoxService;
import com.tencent.mtt.external.pagetoolbox.pagenav.PageSwitcherDialog;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The page toolbox service translates selected text through the translation server and finds text in the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageToolboxTest {
    private HttpServer translator;
    private final StringBuilder asked = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        translator = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        translator.createContext("/translate", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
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
    }

    @After
    public void tearDown() {
        translator.stop(0);
        System.clearProperty("translate.server");
    }

    private static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void selectedTextIsTranslatedByServer() throws Exception {
        IPageToolBoxService service = QBContext.getInstance().getService(IPageToolBoxService.class);
        assertTrue(service instanceof PageToolBoxService);
        service.showDictionary(null, "hello");
        assertEquals("ni hao", awaitToast());
        assertTrue(asked.toString(), asked.toString().contains("sourceTexts=%5B%22hello%22%5D"));
    }

    @Test
    public void emptySelectionShowsEmptySourceTextWithoutAsking() throws Exception {
        QBContext.getInstance().getService(IPageToolBoxService.class).showDictionary(null, "");
        assertEquals(ResourceUtils.getString(R.string.translate_empty_source), awaitToast());
        assertEquals("", asked.toString());
    }

    @Test
    public void findInPageFromTheToolboxOpensTheFindPanel() throws Exception {
        Robolectric.buildActivity(QbActivityBase.class).setup();
        QBContext.getInstance().getService(IPageToolBoxService.class).showPageToolBox("page", null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                ResourceUtils.getString(R.string.toolbox_find_in_page)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel instanceof PageSwitcherDialog && panel.isShowing());
        find(panel.getWindow().getDecorView(), EditText.class, null).setText("word");
        assertTrue(panel.isShowing());
    }

    @Test
    public void eyeProtectSwatchShowsTheColorItApplies() {
        EyeProtectDialog dialog = new EyeProtectDialog(Robolectric.buildActivity(QbActivityBase.class).setup().get());
        ColorItemView swatch = find(dialog.getWindow().getDecorView(), ColorItemView.class, null);
        GradientDrawable circle = (GradientDrawable) ((ImageView) swatch.getChildAt(0)).getDrawable();
        assertEquals(swatch.item.colorId, circle.getColor().getDefaultColor());
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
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
}
