package com.tencent.mtt.browser.share.export.devicebind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.tencent.common.utils.ByteUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import MTT.MbItem;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    /** A bind-QR URL binds this device to the device it names, which the bound devices then list. */
    @Test
    public void aQrBoundDeviceIsListed() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            for (int i = 0; i < 100 && !GuidManager.getInstance().isGuidValid(); i++) {
                idle();
            }
            IShare share = QBContext.getInstance().getService(IShare.class);
            share.startDeviceBind("http://sc.qq.com/qr/fx/?guid=00112233445566778899aabbccddeeff");
            for (int i = 0; i < 100 && server.received("bindrelation", "setBindInfo").isEmpty(); i++) {
                idle();
            }
            share.requestBindDevice(IShare.Module.G_BIND, 0);
            ArrayList<MbItem> bound = null;
            for (int i = 0; i < 100 && (bound == null || bound.isEmpty()); i++) {
                idle();
                bound = share.getDeviceMbItemList(IShare.Module.G_BIND, "qr_group");
            }
            assertTrue(bound != null && bound.size() == 1);
            assertEquals("00112233445566778899aabbccddeeff", ByteUtils.byteToHexString(bound.get(0).guid).toLowerCase());
        } finally {
            server.stop();
        }
    }

    /** A send dialog closed with back no longer gets the device-bind callbacks. */
    @Test
    public void aSendDialogClosedWithBackStopsListening() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            new FastSpreadDialog(Robolectric.buildActivity(Activity.class).setup().get(), new ShareMessage(0)).show();
            ShadowDialog.getLatestDialog().onBackPressed();
            idle();
            Field listeners = DeviceGroupBindController.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            for (Object listener : (List<?>) listeners.get(ShareManager.getInstance().getDeviceBindController())) {
                assertFalse(listener instanceof FastSpreadDeviceListView);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
