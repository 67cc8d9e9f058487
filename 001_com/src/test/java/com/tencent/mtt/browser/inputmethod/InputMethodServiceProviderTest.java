package com.tencent.mtt.browser.inputmethod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.inputmethod.facade.IInputMethodStatusMonitor;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The keyboard monitor (asked for by the address bar's long text edit, push tips, dialogs) comes from the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputMethodServiceProviderTest {
    @Test
    public void keyboardMonitorIsTheExtBarManager() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(QbActivityBase.class).setup();
        IInputMethodStatusMonitor monitor = QBContext.getInstance().getService(IInputMethodStatusMonitor.class);
        assertSame(InputMethodExtBarManager.getInstance(), monitor);
        assertFalse(monitor.isInputMethodShowing());
    }

    @Test
    public void anotherWindowsDetachKeepsTheLiveWindowWatched() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(QbActivityBase.class).setup();
        InputMethodExtBarManager manager = InputMethodExtBarManager.getInstance();
        View live = manager.attachedView;
        manager.detachFromView(new View(RuntimeEnvironment.getApplication()));
        assertSame(live, manager.attachedView);
    }
}
