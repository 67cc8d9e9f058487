package com.tencent.mtt.sdk;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.mtt.browser.push.service.PushRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The SDK service starts push on its start action and hands out a binder per bind action. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSdkServiceTest {
    @Test
    public void startActivatesPushAndBindsGiveBinders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BrowserSdkService> controller = Robolectric.buildService(BrowserSdkService.class,
                new Intent("com.tencent.mtt.ACTION_DAEMON_ACTIVE_PUSH")).create().startCommand(0, 1);
        Intent push = null;
        for (int i = 0; i < 100 && push == null; i++) {
            Thread.sleep(20);
            push = shadowOf(app).getNextStartedService();
        }
        assertEquals("com.tencent.mtt.service.ACTION_PUSH_ACTIVATED_BY_DAEMON", push.getAction());
        assertEquals(PushRemoteService.class.getName(), push.getComponent().getClassName());

        BrowserSdkService service = controller.get();
        Intent wup = new Intent("com.tencent.mtt.ACTION_WUP");
        IBinder binder = service.onBind(wup);
        assertNotNull(binder);
        assertSame("kept until unbound", binder, service.onBind(wup));
        service.onUnbind(wup);
        assertNotSame(binder, service.onBind(wup));
        assertNull(service.onBind(new Intent("com.tencent.mtt.ACTION_UNKNOWN")));
    }
}
