package com.tencent.mtt.browser.push.service;

import MTT.ChgIconMsg;
import MTT.CommMsg;
import MTT.Message;
import MTT.PushData;
import MTT.TipsMsg;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.taf.JceUtil;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.browser.push.bubble.PushBubbleManager;
import com.tencent.mtt.browser.push.facade.PushBubbleData;
import com.tencent.mtt.browser.push.stub.PushStubServer;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: started from the launcher, the browser asks the server stand-in for its GUID, starts and
 * binds its push service, which connects with that GUID
 * to the push server stand-in, asks for messages (command 3) and hands the one queued to the
 * browser and takes the server's heartbeat interval; the share message the service cached is taken by the browser's cache check a second
 * after connecting, with no crash on that background thread; after a heartbeat's browser-state
 * word the connection still serves, so a message queued later reaches the browser too. The keys
 * of shown messages and a pending heads-up record are still there after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRemoteServiceTest {

    @Test
    public void launcherStartDeliversQueuedMessages() throws Exception {
        WupStubServer wup = new WupStubServer().start(0);
        PushStubServer push = new PushStubServer().start(0);
        final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            // As the platform does, an app that may write external storage may also read it.
            shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            push.setTiming(600, true);
            push.push(message(77, "3 new"));
            push.push(sharedPage());
            final LinkedBlockingQueue<PushBubbleData> got = new LinkedBlockingQueue<PushBubbleData>();
            PushBubbleManager.getInstance().addListener(new PushBubbleManager.BubbleListener() {
                @Override
                public void onBubble(PushBubbleData bubble) {
                    got.add(bubble);
                }
            });

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
            Intent main = shadowOf(app).getNextStartedActivity();
            splash.pause().stop();
            Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true);

            PushRemoteService service = bindPushService();
            assertEquals("3 new", next(got).iconText);
            assertEquals(3, push.received().get(0).cmdId);

            for (int i = 0; i < 30 && PushCacheManager.getInstance().peekCached(211) != null; i++) {
                idle(100);
            }
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertNull(PushCacheManager.getInstance().peekCached(211));

            // The heartbeat alarm, set for the interval the server gave, goes off: the service
            // sends the browser state on the connection. The default-interval alarm that the first
            // request sets may land after the answer's (both run at once with a server this near);
            // that heartbeat then goes off first and sets the next for the server's interval.
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            Intent heartbeat = null;
            long latest = 0;
            for (int i = 0; i < 100 && latest <= System.currentTimeMillis() + 500 * 1000; i++) {
                if (i == 50 && heartbeat != null) {
                    service.onStartCommand(heartbeat, 0, 2);
                }
                idle(100);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
                    Intent fired = shadowOf(alarm.operation).getSavedIntent();
                    if (fired.getComponent() != null && PushRemoteService.class.getName().equals(fired.getComponent().getClassName())
                            && alarm.getTriggerAtMs() > latest) {
                        latest = alarm.getTriggerAtMs();
                        heartbeat = fired;
                    }
                }
            }
            assertTrue(latest > System.currentTimeMillis() + 500 * 1000);
            idle(600 * 1000);
            service.onStartCommand(heartbeat, 0, 2);
            for (int i = 0; i < 50 && push.getBrowserState() == -1; i++) {
                idle(100);
            }
            push.push(message(78, "second"));
            assertEquals("second", next(got).iconText);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            push.stop();
            wup.stop();
        }
    }

    /** Keys of two shown messages are both known again after a restart. */
    @Test
    public void pushKeysSurviveRestart() throws Exception {
        PushData first = message(81, "a");
        first.dedupFlag = 1;
        PushData second = message(82, "b");
        second.dedupFlag = 1;
        PushCacheManager.getInstance().addKey(first);
        PushCacheManager.getInstance().addKey(second);
        Field instance = PushCacheManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(PushCacheManager.getInstance().hasMatchingKey(second));
    }

    /** A heads-up record a day old is dropped on loading; the one after it is kept. */
    @Test
    public void headsupRecordAfterExpiredOneSurvivesReload() throws Exception {
        HeadsupManager manager = new HeadsupManager();
        TipsMsg old = new TipsMsg();
        old.notifyId = 1;
        manager.addNotification(4101, 1, old, null);
        records(manager).get(1).timeMillis -= 2 * 86400000L;
        TipsMsg fresh = new TipsMsg();
        fresh.notifyId = 2;
        manager.addNotification(4101, 2, fresh, null);
        assertNotNull(records(new HeadsupManager()).get(2));
    }

    @SuppressWarnings("unchecked")
    static Map<Integer, HeadsupManager.HeadsupRecord> records(HeadsupManager manager) throws Exception {
        Field records = HeadsupManager.class.getDeclaredField("records");
        records.setAccessible(true);
        return (Map<Integer, HeadsupManager.HeadsupRecord>) records.get(manager);
    }

    /** The boot loaders start the push service; the host then creates and binds it. */
    public static PushRemoteService bindPushService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        for (int i = 0; i < 100 && start == null; i++) {
            idle(100);
            for (Intent in = shadowOf(app).getNextStartedService(); in != null; in = shadowOf(app).getNextStartedService()) {
                if (PushRemoteService.class.getName().equals(in.getComponent().getClassName())) {
                    start = in;
                }
            }
        }
        assertNotNull("push service started", start);
        PushRemoteService service = Robolectric.buildService(PushRemoteService.class, start).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(start);
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, PushRemoteService.class), binder);
        }
        return service;
    }

    static PushData message(int msgId, String text) {
        ChgIconMsg icon = new ChgIconMsg();
        icon.iconText = text;
        PushData data = new PushData();
        data.appId = 4101;
        data.msgId = msgId;
        data.pushType = 3;
        data.data = JceUtil.jce2Bytes(icon);
        return data;
    }

    /** A page shared from another device (app 211), which the service caches once shown. */
    static PushData sharedPage() {
        MessageUrl url = new MessageUrl();
        url.title = "shared page";
        url.url = "http://news.example.com/a";
        Message message = new Message();
        message.type = 0;
        message.deviceName = "PC";
        message.data = JceUtil.jce2Bytes(url);
        CommMsg comm = new CommMsg();
        comm.data = JceUtil.jce2Bytes(message);
        PushData data = new PushData();
        data.appId = 211;
        data.msgId = 90;
        data.pushType = 4;
        data.cacheType = 4;
        data.data = JceUtil.jce2Bytes(comm);
        return data;
    }

    static PushBubbleData next(LinkedBlockingQueue<PushBubbleData> got) throws InterruptedException {
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            idle(100);
        }
        return got.poll(1, TimeUnit.MILLISECONDS);
    }

    static void idle(long millis) throws InterruptedException {
        Thread.sleep(Math.min(millis, 100));
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
