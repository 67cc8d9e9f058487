package com.tencent.mtt.businesscenter.intent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.businesscenter.HostService;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outside link reaches the browser window through the dispatcher activity and the host service. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    @Test
    public void viewIntentFromAnotherAppShowsThePageAndTypedUrlsLoadInIt() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")).addCategory(Intent.CATEGORY_BROWSABLE);
            TempLayerWebPage page = openInBrowser(view);
            assertEquals("http://example.com/a", shadowOf(page.getWebViewProxy().getSysWebView()).getLastLoadedUrl());
            assertTrue(page.getContentView().isShown());

            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest("https://example.com/typed"));
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(page, BrowserWindowManager.getInstance().getCurrentWebView());
            assertEquals("https://example.com/typed", shadowOf(page.getWebViewProxy().getSysWebView()).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /**
     * Hands each intent in turn to the activity the manifest picks for it, then starts every activity
     * the app starts in turn (as StartApp does, the user having granted the manifest's permissions),
     * and returns the browser window's current page.
     */
    @SuppressWarnings("unchecked")
    public static <T extends WebPage> T openInBrowser(Intent... intents) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<? extends Activity> last = null;
        java.util.List<ActivityController<? extends Activity>> started = new java.util.ArrayList<ActivityController<? extends Activity>>();
        for (Intent intent : intents) {
            // The user hands the next intent after the app's background work had two seconds, as StartApp shows it.
            for (int i = 0; last != null && i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            Intent next = intent;
            for (int i = 0; next != null && i < 10; i++, next = shadowOf(app).getNextStartedActivity()) {
                if (last != null && !last.get().isDestroyed()) {
                    last.pause().stop();
                }
                android.content.pm.ActivityInfo target = pm.resolveActivity(next, 0).activityInfo;
                ActivityController<? extends Activity> running = null;
                if (target.launchMode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
                    for (ActivityController<? extends Activity> c : started) {
                        if (c.get().getClass().getName().equals(target.name) && !c.get().isFinishing()) {
                            running = c;
                        }
                    }
                }
                // A single-task activity that runs already gets the intent as a device hands it.
                last = running != null ? running.restart().newIntent(next).resume().windowFocusChanged(true)
                        : Robolectric.buildActivity(Class.forName(target.name).asSubclass(Activity.class), next).create();
                if (running == null && last.get().isFinishing()) {
                    // As on a device, an activity that finishes in onCreate gets no start, resume or focus.
                    last.destroy();
                } else if (running == null) {
                    last.start().postCreate(null).resume().visible().windowFocusChanged(true);
                }
                started.add(last);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return (T) BrowserWindowManager.getInstance().getCurrentWebView();
    }

    /**
     * The running browser MAIN goes to the background as the activity the manifest picks for INTENT
     * takes it (handing it on as it gets the focus), then comes back with what it was handed.
     */
    public static void handOn(ActivityController<? extends Activity> main, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        main.pause().stop();
        String picked = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(picked).asSubclass(Activity.class), intent).setup().windowFocusChanged(true).pause().stop().destroy();
        main.restart().newIntent(shadowOf(app).getNextStartedActivity()).resume().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEightFacadesAreOneHostServiceAndReadTheIntent() {
        QBContext ctx = QBContext.getInstance();
        HostService host = HostService.getInstance();
        assertSame(host, ctx.getService(IInternalDispatchServer.class));
        assertSame(host, ctx.getService(IFrameworkDelegate.class));
        assertSame(host, ctx.getService(IExternalDispatchServer.class));

        Intent search = new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "weather");
        assertEquals("weather", host.getSearchKeyFrom(search));
        assertNull(host.getUrlFrom(search));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(" https://example.com/b ")).putExtra("fromWhere", (byte) 27);
        assertEquals("https://example.com/b", host.getUrlFrom(view));
        assertEquals(27, host.getIntentFromWhere(view));
        // Typed text: a bare host gets a scheme, words stay as they are, blank is nothing.
        assertEquals("http://example.com/x", host.preProcessUrl(" example.com/x "));
        assertEquals("two words", host.preProcessUrl("two words"));
        assertNull(host.preProcessUrl("  "));
    }

    @Test
    public void fileLinksIntoTheAppsOwnDataAreBlocked() {
        IHostFileServer files = HostService.getInstance();
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        assertTrue(files.needBlockFileUrl("file://" + dataDir + "/shared_prefs/x.xml"));
        assertTrue(files.needBlockFileUrl("FILE://" + dataDir + "/../" + new java.io.File(dataDir).getName() + "/databases/database"));
        assertFalse(files.needBlockFileUrl("file:///sdcard/Download/a.html"));
        assertFalse(files.needBlockFileUrl("http://example.com/"));
    }
}
