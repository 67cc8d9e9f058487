package com.tencent.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tencent.mtt.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Plugins that are not installed fail to prepare, and unsigned plugin files are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBPluginSystemTest {
    @Test
    public void missingPluginFailsAndUnsignedFileIsRefused() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        final Object[] finished = new Object[3];
        QBPluginSystem.getInstance(RuntimeEnvironment.getApplication()).usePluginAsync("com.test.plugin", 1,
                new IQBPluginSystemCallback() {
                    public void onPrepareStart(String p) {
                    }

                    public void onDownloadCreateed(String p, String u) {
                    }

                    public void onDownloadStart(String p, int t) {
                    }

                    public void onDownloadProgress(String p, int t, int c) {
                    }

                    public void onDownloadSuccessed(String p, String f) {
                    }

                    public void onPrepareFinished(String p, QBPluginItemInfo info, int result, int err) {
                        finished[0] = p;
                        finished[1] = info;
                        finished[2] = result;
                    }

                    public void onNeedDownloadNotify(String p, boolean b) {
                    }
                }, null, null, 1);
        assertEquals("com.test.plugin", finished[0]);
        assertNull(finished[1]);
        assertEquals(-1, finished[2]);

        File notApk = File.createTempFile("plugin", ".jar");
        assertFalse(QBPluginServiceImpl.checkPluginSign(notApk.getAbsolutePath()));
        assertFalse(QBPluginServiceImpl.checkPluginSign("/no/such/plugin.jar"));
    }
}
