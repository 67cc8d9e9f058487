package com.tencent.mtt.operation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** qb://info (ten taps on the video About logo) shows the events that EventLogger wrote. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OperationUrlProcessorTest {
    @Test
    public void infoUrlShowsLoggedEventsByBusiness() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(QbActivityBase.class).setup();
        EventLogger.recordEvent("SEARCH", "query-a", "WUP ok", "devuser");
        shadowOf(BrowserExecutorSupplier.getLooperForRunShortTime()).idleFor(Duration.ofSeconds(6));
        shadowOf(BrowserExecutorSupplier.getLooperForRunLongTime()).idle();

        assertNull(QBContext.getInstance().getService(IInternalDispatchServer.class).processUrl("qb://info"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts, texts.contains("SEARCH|") && texts.contains("query-a|") && texts.contains("WUP ok|"));
    }

    @Test
    public void operationLoggerEventsReachTheEventLog() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        com.tencent.mtt.operation.log.OperationLogger.log("PushTips", "aID[1]/mID[2]", "shown", "", "devuser", 2);
        shadowOf(BrowserExecutorSupplier.getLooperForRunShortTime()).idleFor(Duration.ofSeconds(6));
        shadowOf(BrowserExecutorSupplier.getLooperForRunLongTime()).idle();
        assertTrue(String.valueOf(EventLogger.getAllEvents()), EventLogger.getAllEvents().containsKey("PushTips"));
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
