package com.tencent.mtt.bussiness;

import MTT.ClickEvent;
import MTT.TipsMsg;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.settings.BaseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: a pushed web tip waits for a page of its site, then pops up over it and is done. */
@RunWith(RobolectricTestRunner.class)
public class WebTipsTest {
    @Test
    public void tipPopsUpOnlyOnItsSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10)); // start-up toasts go
        BaseSettings.getInstance().setLong("key_boot_firstboot_time", System.currentTimeMillis() - 60000);

        TipsMsg tips = new TipsMsg();
        tips.tipsId = 503;
        tips.expireSeconds = 3600;
        tips.text = "Breaking";
        tips.url = "http://news.example.com/a";
        tips.matchUrl = "http://news.example.com/";
        tips.matchType = 1;
        tips.clickEvent = new ClickEvent();
        RawPushData raw = new RawPushData();
        raw.appId = 7;
        raw.msgId = 503;
        raw.receiveTime = System.currentTimeMillis();
        raw.data = PushMessageConverter.toBytes(tips);
        OperationResHub.getInstance().handlePush(3, raw);
        for (int i = 0; i < 200 && OperationResHub.getInstance().getTask(3, "503") == null; i++) {
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("kept while another site is shown", OperationResHub.getInstance().getTask(3, "503"));

        new WindowRequest("http://news.example.com/story").dispatch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("shown, then done", OperationResHub.getInstance().getTask(3, "503"));
    }
}
