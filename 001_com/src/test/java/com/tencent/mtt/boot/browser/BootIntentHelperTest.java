package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.tencent.mtt.settings.BaseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Launch intents: a relaunch from recents and the launcher's exact flags; the gpu setting. */
@RunWith(RobolectricTestRunner.class)
public class BootIntentHelperTest {
    @Test
    public void relaunchFromRecentsAndLauncherFlags() {
        // relaunched from recents, a download action only opens the browser
        assertEquals(0, BootIntentHelper.getIntentType(new Intent("com.tencent.QQBrowser.action.SHOWDOWNLOAD")
                .setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)));
        assertTrue(BootIntentHelper.isLauncherFlagged(new Intent().setFlags(269500416)));
        assertFalse(BootIntentHelper.isLauncherFlagged(new Intent().setFlags(269500416 | Intent.FLAG_ACTIVITY_NO_HISTORY)));
    }

    @Test
    public void theGpuSettingTurnedOffKeepsTheWindowUnaccelerated() {
        BaseSettings.getInstance().setBoolean("gpu", false);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertFalse(BootIntentHelper.enableGpuWindow(activity));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
