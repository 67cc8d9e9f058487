package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.taf.stub.WupStubServer;
import com.tencent.beacon.event.UserAction;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Stats of a started browser reach the stats SDK. */
@RunWith(RobolectricTestRunner.class)
public class BeaconUploaderTest {
    static boolean sent(String name) {
        for (UserAction.Event e : UserAction.getEvents()) {
            if (name.equals(e.name)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsOfAStartedBrowserReachTheSdk() throws Exception {
        WupStubServer server = new WupStubServer().start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
            BeaconUploader uploader = BeaconUploader.getInstance();
            uploader.reportEvent("MTT_TEST_EVENT", new HashMap<String, String>());
            for (int i = 0; i < 100 && !sent("MTT_TEST_EVENT"); i++) {
                Thread.sleep(20);
            }
            assertTrue(sent("MTT_TEST_EVENT"));
        } finally {
            server.stop();
        }
    }
}
