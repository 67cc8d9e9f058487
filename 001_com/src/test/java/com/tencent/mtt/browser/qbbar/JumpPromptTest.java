package com.tencent.mtt.browser.qbbar;

import android.app.Application;
import android.content.Intent;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.AlertDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deep-link bar's jump prompt reports the user's choice as a broadcast and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JumpPromptTest {
    @Test
    public void confirmingThePromptBroadcastsOk() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        Intent start = new Intent(app, JumpActivity.class).putExtra("strJumpTips", "Open the app?");
        ActivityController<JumpActivity> controller = Robolectric.buildActivity(JumpActivity.class, start).setup();

        AlertDialog2 prompt = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getPositiveButton().performClick();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.tencent.mtt.action.jump_result_ok", sent.get(sent.size() - 1).getAction());
        assertTrue(controller.get().isFinishing());
    }
}
