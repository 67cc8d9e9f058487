package com.tencent.mtt.external.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.window.UrlParams;
import com.tencent.mtt.businesscenter.intent.IntentDispatcherActivity;
import com.tencent.mtt.external.setting.defaultbrowser.DefaultBrowserSettingView;
import com.tencent.mtt.external.setting.inhost.RotateScreenManager;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.xiafan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The settings window and the rotation service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingWindowTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The option that shows text (the clickable view holding it). */
    static View findOption(View v, String text) {
        if (v.hasOnClickListeners() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                    return v;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findOption(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(Activity a, int orientation) throws InterruptedException {
        for (int i = 0; i < 200 && a.getRequestedOrientation() != orientation; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(orientation, a.getRequestedOrientation());
    }

    @Test
    public void functionSettingOpensTheAskedPageAndItsChoiceRotatesTheScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MttFunctionActivity.class);
        intent.putExtra("WindowID", "function/setting");
        intent.putExtra("ViewID", 27);
        Activity activity = Robolectric.buildActivity(MttFunctionActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RotateScreenSettingView page = find(activity.getWindow().getDecorView(), RotateScreenSettingView.class);
        assertNotNull("rotation page shown", page);
        findOption(page, ResourceUtils.getString(R.string.rotate_screen_landscape)).performClick();
        assertEquals(3, BaseSettings.getInstance().getInt("rotate", 1));
        waitFor(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        findOption(page, ResourceUtils.getString(R.string.rotate_screen_lock_portrait)).performClick();
        assertEquals(2, BaseSettings.getInstance().getInt("rotate", 1));
        waitFor(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Test
    @Config(application = com.tencent.mtt.MttApplicationForTinker.class)
    public void qbSettingFromTheRunningBrowserOpensTheMainPageOverIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        new UrlParams("qb://setting").open();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("function/setting", main.getCurFragment().getWindowName());
        assertNotNull("main page shown", find(main.getCurFragment().getView(), ContentPage.class));
    }

    @Test
    public void withNoDefaultBrowserTheGuideShowsItsInstructions() {
        // The app's own browser activities are gone, so no default browser is set.
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, SplashActivity.class));
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, IntentDispatcherActivity.class));
        DefaultBrowserSettingView page = new DefaultBrowserSettingView(app, null);
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, ResourceUtils.getString(R.string.set_default_summary_v17), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void aLevelTwoRequestHoldsUntilCancelledAtItsLevel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RotateScreenManager rotation = RotateScreenManager.getInstance();
        assertTrue(rotation.requestRotate(activity, 4, 2));
        waitFor(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        assertFalse("a second level 2 request is refused", rotation.requestRotate(activity, 3, 2));
        rotation.requestRotate(activity, 3, 1);
        rotation.cancelRotate(activity, 4, 1);
        assertEquals(4, rotation.getMeta(activity).curRequest.mCurRequest);
        rotation.cancelRotate(activity, 4, 2);
        assertEquals("the parked request takes over", 3, rotation.getMeta(activity).curRequest.mCurRequest);
        waitFor(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }
}
