package com.tencent.mtt;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.wup.GuidFetchCallBack;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** BrowserService binds the GUID binder by action and turns other actions into events. */
@RunWith(RobolectricTestRunner.class)
public class BrowserServiceTest {
    @Test
    public void bindsByActionAndForwardsStarts() throws Exception {
        BrowserService service = Robolectric.buildService(BrowserService.class).create().get();
        IBinder binder = service.onBind(new Intent("com.tencent.mtt.ACTION_GUID"));
        assertTrue(binder instanceof GuidBinder);
        final String[] got = new String[1];
        // A GUID the server has not validated is never handed out; the caller waits for a valid one.
        GuidManager.getInstance().setGuid(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
        IGuidService.Stub.asInterface(binder).fetchGuid(new GuidFetchCallBack.GuidFetchCallBackStub() {
            @Override
            public void onGuidFetched(String guid) {
                got[0] = guid;
            }
        });
        assertNull(got[0]);
        assertNull(service.onBind(new Intent("unknown")));

        // Background work held by a boot of an earlier test in this JVM is let go, as boot completion does.
        BrowserExecutorSupplier.getInstance().onBootComplete();
        service.onStartCommand(new Intent("com.tencent.mtt.ACTION_GET_SPLASH"), 0, 1);
        long end = System.currentTimeMillis() + 5000;
        while (!PublicSettingManager2.getInstance().getBoolean("need_request_splash", false)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(PublicSettingManager2.getInstance().getBoolean("need_request_splash", false));
    }
}
