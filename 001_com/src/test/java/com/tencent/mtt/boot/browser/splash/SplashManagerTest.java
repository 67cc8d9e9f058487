package com.tencent.mtt.boot.browser.splash;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A showing commercial splash follows the activity's pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {
    @After
    public void tearDown() {
        SplashManager.getInstance().getSplashViewManager().splashView = null;
        SplashManager.getInstance().getSplashViewManager().setSplashInfo(null);
    }

    @Test
    public void commercialSplashPausesAndResumesWithTheActivity() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> calls = new ArrayList<String>();
        BaseSplashView view = new BaseSplashView(activity) {
            @Override
            public void onPause() {
                calls.add("pause");
            }

            @Override
            public void onResume() {
                calls.add("resume");
            }
        };
        activity.setContentView(view);
        view.drawn = true;
        SplashData data = new SplashData();
        data.mode = 11;
        SplashViewManager views = SplashManager.getInstance().getSplashViewManager();
        views.splashView = view;
        views.setSplashInfo(data);

        SplashManager.getInstance().onActivityPause();
        SplashManager.getInstance().onActivityResume();
        assertEquals(Arrays.asList("pause", "resume"), calls);
    }
}
