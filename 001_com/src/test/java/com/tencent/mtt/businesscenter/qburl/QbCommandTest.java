package com.tencent.mtt.businesscenter.qburl;

import android.app.Application;
import android.content.Intent;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** qb:// commands go through the dispatch service to the system settings and local pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QbCommandTest {
    @Test
    public void commandsAreDispatchedByHost() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        IInternalDispatchServer dispatch = QBContext.getInstance().getService(IInternalDispatchServer.class);

        assertTrue(dispatch.doHandleQBUrl("qb://sys-wifi-setting"));
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(dispatch.doHandleQBUrl("qb://sys-network-setting"));
        assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // A local page is known by its path; an unknown one, a web URL or nothing is not a command.
        assertTrue(dispatch.doHandleQBUrl("qb://history"));
        assertFalse(dispatch.doHandleQBUrl("qb://nowhere/at-all"));
        assertFalse(dispatch.doHandleQBUrl("http://example.com/"));
        assertFalse(dispatch.doHandleQBUrl(""));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
