package com.tencent.mtt.browser.tmslite.inhost;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.tmslite.facade.ITmsService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone-manager pages and the service the registry names come from one TMS service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TmsServiceImplTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cleanAndAppClosePagesComeFromTheTmsService() {
        IFuncwindowExtension clean = AppManifest.getInstance().queryExtension(IFuncwindowExtension.class, "function/tmsrubbishclean");
        IFuncwindowExtension close = AppManifest.getInstance().queryExtension(IFuncwindowExtension.class, "function/tmsappclose");
        assertSame(TmsServiceImpl.getInstance(), clean);
        assertSame(clean, close);
        assertSame(clean, QBContext.getInstance().getService(ITmsService.class));
        assertNull(TmsServiceImpl.getInstance().createController(RuntimeEnvironment.getApplication(), "function/other", null));
    }
}
