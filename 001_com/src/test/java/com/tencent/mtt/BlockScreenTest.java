package com.tencent.mtt;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.tencent.mtt.base.dialog.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without storage permission MainActivity gives way to the block screen, which asks for it. */
@RunWith(RobolectricTestRunner.class)
public class BlockScreenTest {
    @Test
    public void permissionGateOpensTheBlockScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        assertTrue(main.isFinishing());

        Intent tips = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.QQBrowser.action.BDTIPS", tips.getAction());
        assertEquals(6, tips.getIntExtra("block_type", 0));
        ResolveInfo target = app.getPackageManager().resolveActivity(tips, 0);
        assertEquals(BlockActivity.class.getName(), target.activityInfo.name);

        BlockActivity block = Robolectric.buildActivity(BlockActivity.class, tips).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The block screen first says why it needs storage; confirming asks the system.
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        why.findViewById(AlertDialog2.ID_POSITIVE).performClick();
        assertNotNull(shadowOf(block).getLastRequestedPermission());
    }
}
