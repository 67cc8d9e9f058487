package com.tencent.mtt.browser.update;

import com.tencent.mtt.external.setting.SettingWindowTest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.WebHandlers;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.browser.update.facade.UpgradeListener;
import com.tencent.mtt.browser.video.feedsvideo.page.SettingsView;
import com.tencent.mtt.browser.video.feedsvideo.page.UpgradeHintView;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import MTT.UpgradeRsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' update check asks the server and offers only a newer release, on a page whose button shows. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Test
    public void aCheckOffersANewerReleaseAndNothingOlder() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            UpgradeRsp release = new UpgradeRsp();
            release.status = 1;
            release.updateType = 1;
            release.title = "9.9";
            server.part(WebHandlers.class).release("9.9.0.0", release);

            View screen = checkFromSettings();
            for (int i = 0; i < 100 && SettingWindowTest.find(screen, UpgradeHintView.class) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("upgrade page shown", SettingWindowTest.find(screen, UpgradeHintView.class));
            View button = DownloadChooserTest.find(screen, RuntimeEnvironment.getApplication().getString(R.string.upgrade_hint_button_default));
            Rect shown = new Rect();
            assertTrue("button on screen", button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());

            IUpgradeService upgrade = QBContext.getInstance().getService(IUpgradeService.class);
            upgrade.setUpgradeListener(new UpgradeListener() {
                @Override
                public void onUpgradeResponse(UpgradeRsp rsp) {
                    results.add(rsp.title);
                }

                @Override
                public void onUpgradeFailed() {
                    results.add("failed");
                }

                @Override
                public void onUpgradeFinished() {
                    results.add("no update");
                }
            });
            server.part(WebHandlers.class).release("1.0", release);
            upgrade.clearUpgradeCache();
            assertEquals("no update", next());
        } finally {
            server.stop();
        }
    }

    /** Opens the settings page on a device with storage and taps its check-update row; returns the screen. */
    static View checkFromSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(app.getExternalFilesDirs(null)[0], Environment.MEDIA_MOUNTED);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://usercenter/setting"));
        View screen = Robolectric.buildActivity(MainActivity.class, open).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        SettingWindowTest.find(screen, SettingsView.class).findViewById(4).performClick();
        return screen;
    }

    private Object next() throws InterruptedException {
        Object result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(100, TimeUnit.MILLISECONDS);
        }
        return result;
    }
}
