package com.tencent.mtt.browser.update;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.browser.video.search.SearchPageTest;
import com.tencent.xiafan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the settings' update check says the app is up to date when the server holds no release. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateNoReleaseTest {

    @Test
    public void withNoReleaseHeldACheckSaysNoUpdate() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            SelfUpdateTest.checkFromSettings();
            String finished = RuntimeEnvironment.getApplication().getString(R.string.upgradeFinishedText);
            String said = "";
            for (int i = 0; i < 100 && !said.contains(finished); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                said = SearchPageTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
            assertTrue(said, said.contains(finished));
        } finally {
            server.stop();
        }
    }
}
