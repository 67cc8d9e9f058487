package com.tencent.mtt.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A page's AR "startRecord" opens the screen recorder, which asks for screen capture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreenRecordTest {
    private QbActivityBase page;
    private QBWebView webView;
    private IJsapiManager manager;
    private Object bridge;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        page = Robolectric.buildActivity(QbActivityBase.class).setup().get();
        manager = QBContext.getInstance().getService(IJsapiManager.class);
        webView = new QBWebView(page);
        bridge = manager.createBridge(manager.createEnvironment(webView, null), -1L);
        webView.loadUrl("https://m.qq.com/ar");
    }

    @Test
    public void startRecordOpensRecorderAskingForScreenCapture() {
        assertEquals("", manager.nativeExec(bridge, "ar", "startRecord", "rec1", "{\"savedUrl\":\"/ScreenRecorder\"}"));
        Intent recorder = shadowOf(page).getNextStartedActivity();
        assertEquals(ScreenRecorderActivity.class.getName(), recorder.getComponent().getClassName());
        ScreenRecorderActivity activity = Robolectric.buildActivity(ScreenRecorderActivity.class, recorder).setup().get();
        assertTrue(ScreenRecorderActivity.isRecording());
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void aCancelledCapturePromptIsReportedAndRecordingCanStartAgain() {
        // Any recording an earlier start left is ended first.
        manager.nativeExec(bridge, "ar", "endRecord", "stop0", "{}");
        manager.nativeExec(bridge, "ar", "startRecord", "rec3", "{\"savedUrl\":\"/ScreenRecorder\"}");
        ActivityController<ScreenRecorderActivity> recorder = Robolectric.buildActivity(ScreenRecorderActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult prompt = shadowOf(recorder.get()).getNextStartedActivityForResult();
        shadowOf(recorder.get()).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView.getSysWebView()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:qb_bridge.callbackFromNative('rec3'"));
        assertTrue(script, script.contains("projection denied"));
        assertTrue(recorder.get().isFinishing());
        recorder.pause().stop().destroy();

        shadowOf(page).clearNextStartedActivities();
        webView.loadUrl("https://m.qq.com/ar");
        manager.nativeExec(bridge, "ar", "startRecord", "rec4", "{\"savedUrl\":\"/ScreenRecorder\"}");
        assertEquals(ScreenRecorderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savePathOutsideBrowserDirIsRefused() {
        manager.nativeExec(bridge, "ar", "startRecord", "rec2", "{\"savedUrl\":\"/../../../elsewhere\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView.getSysWebView()).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:qb_bridge.callbackFromNative('rec2'"));
        assertTrue(script.contains("invalid savedUrl"));
    }
}
