package com.tencent.mtt.external.tencentsim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SIM service's check reads the plan status the identification stores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TencentSimServiceTest {
    private TencentSimService service;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        service = (TencentSimService) QBContext.getInstance().getService(ITencentSimService.class);
        service.setCachedOrderStatus(-2);
    }

    @Test
    public void simIsAvailableOnlyWithAnOrderedPlan() {
        assertSame(TencentSimService.getInstance(), service);
        // The carrier stand-in identifies no plan, so the check stays closed.
        TencentSimUtils.autoIdentifyWithFlags(false, true);
        assertFalse(service.isSimAvailable());

        TencentSimUtils.saveOrderStatus(2, System.currentTimeMillis());
        service.setCachedOrderStatus(-2);
        assertTrue(service.isSimAvailable());

        TencentSimUtils.saveOrderStatus(0, System.currentTimeMillis());
        service.setCachedOrderStatus(-2);
        assertFalse(service.isSimAvailable());
    }
}
