package com.tencent.mtt.portal;

import com.tencent.mtt.external.setting.SettingWindowTest;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.browser.video.mycenter.MyCenterSubNativePage;
import com.tencent.mtt.react.module.BridgeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: an RN page's events reach the browser; its feedback event opens the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class RnPageEventsTest {

    @Test
    public void feedbackEventWithoutUrlOpensTheFeedbackPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("qb://ext/rn?module=demo&component=DemoPage"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SettingWindowTest.find(activity.getWindow().getDecorView(), RnNativePage.class));

        new BridgeModule(null).callUiEvent("common", "openFeedBack", Arguments.createMap(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SettingWindowTest.find(activity.getWindow().getDecorView(), MyCenterSubNativePage.class));
    }
}
