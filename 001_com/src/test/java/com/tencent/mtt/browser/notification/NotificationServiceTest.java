package com.tencent.mtt.browser.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.notification.facade.INotificationService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** Pushes on the locked screen and the resident notification the setting switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    private Application app;
    private INotificationService service;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        ActivityHandler.cachedClass = MainActivity.class;
        service = QBContext.getInstance().getService(INotificationService.class);
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushOnTheLockedScreenIsPostedPublicInItsAppSlotUntilCleared() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        service.showLockNotification(app, 123, 5, picture, "Title", "Text", "https://example.com/news", (byte) 0x80);

        Notification n = shown.getNotification("123", NotificationService.PUSH_ID);
        assertEquals(Notification.VISIBILITY_PUBLIC, n.visibility);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("https://example.com/news", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        service.clearNotifications();
        assertNull(shown.getNotification("123", NotificationService.PUSH_ID));
    }

    @Test
    public void theSettingSwitchShowsAndRemovesTheResidentNotification() {
        service.setNotificationEnabled(app, true);
        Notification resident = shown.getNotification(0x53);
        assertTrue((resident.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.clearNotifications();
        assertNotNull(shown.getNotification(0x53));
        service.setNotificationEnabled(app, false);
        assertNull(shown.getNotification(0x53));
    }
}
