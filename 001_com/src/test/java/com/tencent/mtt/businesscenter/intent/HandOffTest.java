package com.tencent.mtt.businesscenter.intent;

import android.app.Application;
import android.content.Intent;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dial, SMS and mail go to other apps; the server's scheme lists decide which deep links are blocked or opened without asking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandOffTest {
    @Test
    public void dialSmsAndMailAreHandedToOtherApps() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        IExternalDispatchServer external = QBContext.getInstance().getService(IExternalDispatchServer.class);

        external.doCall("10086");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        external.doSendSms("10086");
        assertEquals("smsto:10086", shadowOf(app).getNextStartedActivity().getDataString());
        external.doMailTo("a@example.com");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@example.com", mail.getDataString());
    }

    @Test
    public void schemeListsBlockOrAllowByPage() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        DomainWhiteListManager.getInstance().updateDomainList(128, new ArrayList<String>(Arrays.asList("^evil:", "^game:|*.example.org/*")));
        DomainWhiteListManager.getInstance().updateDomainList(127, new ArrayList<String>(Arrays.asList("^maps:|*.example.com/*")));
        IntentManager manager = new IntentManager();
        manager.setupSchemeBlockedMatcher();

        assertTrue(manager.isSchemeBlocked("evil://x", "http://any.example.net/"));
        assertTrue(manager.isSchemeBlocked("game://x", "http://m.example.org/p"));
        assertFalse(manager.isSchemeBlocked("game://x", "http://m.example.com/p"));
        assertFalse(manager.isSchemeBlocked("maps://x", "http://m.example.org/p"));

        assertTrue(manager.isSchemeDirectAllowed("maps://x", "http://m.example.com/p"));
        assertFalse(manager.isSchemeDirectAllowed("maps://x", "http://m.example.org/p"));
        assertFalse(manager.isSchemeDirectAllowed("game://x", "http://m.example.com/p"));
    }
}
