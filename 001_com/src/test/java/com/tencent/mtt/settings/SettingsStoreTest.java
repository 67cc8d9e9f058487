package com.tencent.mtt.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The user settings store follows the signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(context);
    }

    @Test
    public void userSettingsFollowTheSignedInUser() {
        UserSettingManager settings = UserSettingManager.getInstance();
        settings.setUserId(null, "alice");
        settings.setFitScreen(true);
        settings.setUserId("alice", "bob");
        assertFalse(settings.getBoolean("Key4FitScreen", false));
        settings.setUserId("bob", "alice");
        assertTrue(settings.getBoolean("Key4FitScreen", false));
        assertTrue(context.getSharedPreferences("user_settings_alice", Context.MODE_PRIVATE)
                .getBoolean("Key4FitScreen", false));
    }

    @Test
    public void aPhoneWithNoStoredPadValueGetsThePhoneLayout() {
        BaseSettings settings = BaseSettings.getInstance();
        settings.refreshPadState();
        assertTrue(settings.isPhoneLayout());
    }
}
