package com.tencent.mtt.businesscenter.wup;

import MTT.CmdMsg;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.qbcontext.interfaces.wup.IBrowserCmdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

/** A pushed command that no registered handler takes is reported as not handled. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrowserCmdTest {
    @Test
    public void unknownPushedCommandIsNotHandled() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        CmdMsg msg = new CmdMsg();
        msg.command = "no_such_command";
        IBrowserCmdService service = QBContext.getInstance().getService(IBrowserCmdService.class);
        assertFalse(service.sendCmd(1, 2, "", msg));
        assertFalse(service.sendCmd(1, 2, "", null));
    }
}
