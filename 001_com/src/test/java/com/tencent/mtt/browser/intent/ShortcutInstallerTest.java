package com.tencent.mtt.browser.intent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.businesscenter.intent.IntentDispatcherActivity;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The first boot puts the browser on the home screen; pushes and pages add shortcuts to URLs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortcutInstallerTest {
    private Application app;
    private IShortcutInstallerService shortcuts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        shortcuts = QBContext.getInstance().getService(IShortcutInstallerService.class);
    }

    @Test
    public void firstBootPinsTheBrowserAndPagesAreKnownOnceAdded() {
        shortcuts.installShortcut();
        shortcuts.createShortcut("https://example.com/a", "A", null);

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(2, pinned.size());
        ShortcutInfo browser = pinned.get(0).getId().equals("browser") ? pinned.get(0) : pinned.get(1);
        assertEquals(SplashActivity.class.getName(), browser.getIntent().getComponent().getClassName());
        assertArrayEquals(new boolean[]{true, false},
                shortcuts.checkShortcutsExist(new String[]{"https://example.com/a", "https://example.com/b"}));
        assertFalse(shortcuts.isShortcutInstalled(7));
        shortcuts.installAppShortcut(7);
        assertTrue(shortcuts.isShortcutInstalled(7));
    }

    @Test
    public void launchersWithoutPinningGetTheInstallBroadcast() {
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);
        shortcuts.createShortcut("https://example.com/a", null, null);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent add = sent.get(sent.size() - 1);
        assertEquals(ShortcutInstaller.ACTION_INSTALL_SHORTCUT, add.getAction());
        assertEquals("https://example.com/a", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://example.com/a", target.getDataString());
        assertEquals(IntentDispatcherActivity.class.getName(), target.getComponent().getClassName());
        assertFalse(shortcuts.checkShortcutsExist(new String[]{"https://example.com/a"})[0]);
    }
}
