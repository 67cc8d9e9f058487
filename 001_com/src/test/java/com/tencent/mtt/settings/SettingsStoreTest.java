package com.tencent.mtt.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings stores write through to their preference files, under every name callers use. */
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
    public void publicSettingsPersistUnderAllTheirNames() {
        PublicSettingManager2 store = PublicSettingManager2.getInstance();
        assertSame(PublicSettingManager2.getInstance(), PublicSettingManager.getInstance());
        store.setInt("n", 7);
        store.savePreferenceDownValue("key_preference_down_key_switch", "1");
        store.setPreferenceDownInt("buffer", 50);

        SharedPreferences file = store.getPreferences(); // the store lives for the JVM, its file too
        assertEquals(7, file.getInt("n", 0));
        assertTrue(store.getPreferenceDownBoolean("switch", false));
        assertEquals(50, PublicSettingManager.getInstance().getCloudSwitch("buffer", 10));
        assertEquals(10, store.getCloudSwitch("missing", 10));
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
}
