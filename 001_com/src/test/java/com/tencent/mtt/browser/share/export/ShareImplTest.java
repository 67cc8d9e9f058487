package com.tencent.mtt.browser.share.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.StrictMode;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.share.export.socialshare.QQShareItem;
import com.tencent.mtt.browser.share.export.socialshare.ShareAppHelper;
import com.tencent.mtt.browser.share.export.socialshare.ShareManager;
import com.tencent.mtt.browser.share.export.socialshare.qqshare.QQShareActivity;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The registry's share service shares to a chosen channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareImplTest {
    private final int[] finished = {Integer.MIN_VALUE, Integer.MIN_VALUE};

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shareToCopyLinkPutsTheLinkOnTheClipboardAndTellsListeners() {
        IShare share = QBContext.getInstance().getService(IShare.class);
        assertSame(ShareImpl.getInstance(), share);
        ShareStateListener listener = new ShareStateListener() {
            @Override
            public void onShareInfoUpdated() {
            }

            @Override
            public void onShareFinished(int result, int appType) {
                finished[0] = result;
                finished[1] = appType;
            }
        };
        share.addShareStateListener(listener);
        ShareMessage message = new ShareMessage(0);
        message.title = "Page";
        message.url = "https://example.com/page";
        message.toApp = 10;
        share.doShare(message);
        share.removeShareStateListener(listener);

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, finished[0]);
        assertEquals(10, finished[1]);
    }

    @Test
    public void appsThatAreNotInstalledCannotBeSharedTo() {
        IShare share = QBContext.getInstance().getService(IShare.class);
        assertFalse(share.canShareTo(1));
        assertFalse(share.canShareTo(4));
        assertEquals("", ShareImpl.getValidShareUrl("file:///sdcard/a.txt"));
    }

    @Test
    public void aLocalImageReachesQQAsAContentUriItCanRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, launcher);
        File image = new File(app.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{7, 8, 9});
        out.close();
        StrictMode.enableDeathOnFileUriExposure(); // what Android 7+ sets for an app targeting it
        ShareManager.getInstance().addListener(new ShareStateListener() {
            public void onShareInfoUpdated() {
            }

            public void onShareFinished(int result, int appType) {
                finished[0] = result;
            }
        });
        Intent intent = new Intent(app, QQShareActivity.class).putExtra("imageLocalUrl", image.getPath()).putExtra("key_to_app", 4);
        QQShareActivity activity = Robolectric.buildActivity(QQShareActivity.class, intent).create().get();

        assertEquals(0, finished[0]);
        Uri stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(3, FileUtils.toByteArray(app.getContentResolver().openInputStream(stream)).position());
    }

    @Test
    public void anImageSharedToANamedAppGoesAsAContentUri() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "page.png");
        new FileOutputStream(image).close();
        StrictMode.enableDeathOnFileUriExposure(); // what Android 7+ sets for an app targeting it
        new ShareAppHelper(app).share(0, "Page", "https://example.com/page", image.getPath(), "com.qzone", null);

        Uri stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void aQQImageShareStartsQQWithAContentUri() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "shot.png");
        new FileOutputStream(image).close();
        ShareMessage message = new ShareMessage(4);
        message.localImagePath = image.getPath();
        message.activity = Robolectric.buildActivity(android.app.Activity.class).get();
        QQShareItem item = new QQShareItem();
        item.bindMessage(message);
        item.startShare();

        Uri stream = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }
}
