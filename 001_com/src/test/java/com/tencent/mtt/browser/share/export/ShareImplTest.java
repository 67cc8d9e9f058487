package com.tencent.mtt.browser.share.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
