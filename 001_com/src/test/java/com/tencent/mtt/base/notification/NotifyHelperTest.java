package com.tencent.mtt.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.browser.push.facade.TipsNotifyData;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tips push is shown with its texts and counts as showing until its notification goes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotifyHelperTest {
    @Test
    public void tipShowsItsTextsAndHoldsOthersWhileShown() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        INotify notify = QBContext.getInstance().getService(INotify.class);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TipsNotifyData data = new TipsNotifyData();
        data.tipsType = 13;
        data.title = "Title";
        data.content = "Content";
        notify.showTips(data);

        StatusBarNotification[] shown = nm.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("Title", shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", shown[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(notify.isTipsShowing(255));

        nm.cancel(shown[0].getId());
        assertFalse("a dismissed tip no longer holds others", notify.isTipsShowing(255));
    }
}
