package com.tencent.mtt.businesscenter.config;

import android.app.Application;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The config service gives a QUA naming this app, its channel and licence id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {
    @Test
    public void quaDescribesThisBuild() {
        Application app = RuntimeEnvironment.getApplication();
        ContextHolder.initAppContext(app);
        IConfigService config = QBContext.getInstance().getService(IConfigService.class);
        String qua = config.getQUA();
        assertTrue(qua, qua.startsWith("QV=3&PL=ADR&"));
        assertTrue(qua, qua.contains("&PP=" + app.getPackageName() + "&"));
        assertTrue(qua, qua.contains("&CHID=" + config.getCurrentChannelID() + "&LCID=" + config.getLCID() + "&"));
    }

    /** Page logic rests on it: pages matching the server's UA rules get the desktop UA, once per change. */
    @Test
    public void uaSwitchesToDesktopOnlyForListedPages() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        IConfigService config = QBContext.getInstance().getService(IConfigService.class);
        ArrayList<String> rules = new ArrayList<String>(Arrays.asList("*.desktop-example.com/*"));
        int[] type = {0};

        assertNull(config.getSwitchUA("http://m.example.com/", type, rules));
        String desktop = config.getSwitchUA("http://www.desktop-example.com/a", type, rules);
        assertEquals(1, type[0]);
        assertFalse(desktop, desktop.contains("Mobile") || desktop.contains("Android"));
        assertNull(config.getSwitchUA("http://www.desktop-example.com/b", type, rules));
        assertEquals(config.getUAString(), config.getSwitchUA("http://m.example.com/", type, rules));
        assertEquals(0, type[0]);
    }
}
