package com.tencent.mtt.browser.plugin.jar;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PluginStubPlayerTest {
    @After
    public void clearRunningFlag() {
        PluginStubPlayer.pluginRunning = false;
    }

    /** A plugin activity started from inside the running stub opens in a new stub. */
    @Test
    public void pluginActivityStartedFromStubOpensNewStub() {
        PluginStubPlayer stub = Robolectric.buildActivity(PluginStubPlayer.class, new Intent()).create().get();
        Intent intent = new Intent().setComponent(new ComponentName("com.example.plugin", "com.example.plugin.Second"));
        intent.putExtra("IsPluginActivity", true);
        intent.putExtra("path", "/data/plugin.apk");

        stub.startActivity(intent);

        Intent started = shadowOf(stub).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PluginStubPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals("/data/plugin.apk", started.getStringExtra("pluginLocation"));
        assertEquals("com.example.plugin.Second", started.getStringExtra("launchActivity"));
    }
}
