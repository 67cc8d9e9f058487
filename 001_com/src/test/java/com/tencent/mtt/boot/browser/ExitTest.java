package com.tencent.mtt.boot.browser;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exit asks twice; a second ask within 3 s shuts the browser down and closes its activity. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Test
    public void secondBackWithinThreeSecondsExits() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AppExitManager.getInstance().confirmExit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(AppExitManager.exitPending);

        AppExitManager.getInstance().confirmExit();
        AppExitManager.getInstance().confirmExit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BrowserStateManager.getInstance().isShuttingDown());
        assertTrue(main.isFinishing());
    }
}
