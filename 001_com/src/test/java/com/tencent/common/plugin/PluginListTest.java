package com.tencent.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.PlatHandlers;
import com.tencent.mtt.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

    /** At the first start the plugin system asks the server for its plugin list and keeps it. */
    @Test
    public void theFirstStartFetchesTheServersPluginList() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            server.part(PlatHandlers.class).offerPlugin("com.tencent.qb.plugin.addondictjar", "Dictionary", "txt",
                    "http://127.0.0.1/plugin/dict.jar", "http://127.0.0.1/plugin/dict.png");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
            QBPluginSystem plugins = QBPluginSystem.getInstance(RuntimeEnvironment.getApplication());
            for (int i = 0; i < 100 && plugins.getAllPluginList(1).isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            QBPluginItemInfo dict = plugins.getPluginInfo("com.tencent.qb.plugin.addondictjar", 1);
            assertNotNull(dict);
            assertEquals("Dictionary", dict.mTitle);
            assertEquals("txt", dict.mExt);
            assertEquals("http://127.0.0.1/plugin/dict.png", dict.mIconUrl);
            assertEquals(1, server.received("plugin", "getPluginList").size());
        } finally {
            server.stop();
        }
    }
}
