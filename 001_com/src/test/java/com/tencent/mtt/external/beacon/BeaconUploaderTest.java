package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertTrue;

import com.tencent.beacon.event.UserAction;
import com.tencent.mtt.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** Stats: events wait while uploads are held and reach the stats SDK once released. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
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
    public void heldEventsAreSentWhenReleased() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        BeaconUploader uploader = BeaconUploader.getInstance();
        uploader.setPendingFlag(true);
        uploader.reportEvent("MTT_TEST_EVENT", new HashMap<String, String>());
        Thread.sleep(200);
        assertTrue("held", !sent("MTT_TEST_EVENT"));
        uploader.initBeaconIfNeeded();
        uploader.setPendingFlag(false);
        for (int i = 0; i < 100 && !sent("MTT_TEST_EVENT"); i++) {
            Thread.sleep(20);
        }
        assertTrue(sent("MTT_TEST_EVENT"));
    }
}
