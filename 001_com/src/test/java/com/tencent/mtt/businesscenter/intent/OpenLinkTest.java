package com.tencent.mtt.businesscenter.intent;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: an outside link reaches the browser through the dispatcher activity and the host service. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    @Test
    public void viewIntentFromAnotherAppOpensTheBrowserWithTheUrl() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest offers the dispatcher activity for the link.
        boolean offered = false;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(view, 0)) {
            offered |= IntentDispatcherActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(offered);

        Robolectric.buildActivity(IntentDispatcherActivity.class, view).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://example.com/a", main.getDataString());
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
