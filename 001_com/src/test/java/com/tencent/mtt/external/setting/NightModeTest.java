package com.tencent.mtt.external.setting;

import android.os.Looper;
import android.view.View;

import com.tencent.mtt.browser.setting.manager.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme page's night row puts on the night skin and takes it off again. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {
    @Test
    public void theNightRowSwitchesTheSkinAndBack() {
        SkinManager skins = SkinManager.getInstance();
        View night = new ThemePage(RuntimeEnvironment.getApplication()).findViewById(1);
        night.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(skins.isNightMode());
        assertEquals("night_mode", skins.getCurrentSkinName());

        night.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(skins.isNightMode());
        assertEquals("lsjd", skins.getCurrentSkinName());
    }
}
