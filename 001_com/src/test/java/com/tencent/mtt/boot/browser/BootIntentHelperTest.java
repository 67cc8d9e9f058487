package com.tencent.mtt.boot.browser;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's launch actions and the start level each one boots into. */
@RunWith(RobolectricTestRunner.class)
public class BootIntentHelperTest {
    private static int type(String action, int flags) {
        return BootIntentHelper.getIntentType(new Intent(action).setFlags(flags));
    }

    @Test
    public void actionsGiveTheirStartLevel() {
        assertEquals(1, type("com.tencent.QQBrowser.action.SHOWDOWNLOAD", 0));
        assertEquals(2, type("com.tencent.QQBrowser.action.SHOWVIDEODOWNLOAD", 0));
        assertEquals(5, type("com.tencent.QQBrowser.action.UPDATE", 0));
        assertEquals(16, type("com.tencent.QQBrowser.action.SHOWFILEDIR", 0));
        assertEquals(17, type("com.tencent.QQBrowser.action.FASTSPREAD", 0));
        assertEquals(13, type("device_logout", 0));
        assertEquals(4, type("com.tencent.QQBrowser.action.DONOTHING", 0));
        // relaunched from recents, a download action only opens the browser
        assertEquals(0, type("com.tencent.QQBrowser.action.SHOWDOWNLOAD", Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
    }

    @Test
    public void launcherFlagsMustMatchExactly() {
        assertTrue(BootIntentHelper.isLauncherFlagged(new Intent().setFlags(269500416)));
        assertFalse(BootIntentHelper.isLauncherFlagged(new Intent().setFlags(269500416 | Intent.FLAG_ACTIVITY_NO_HISTORY)));
    }
}
