package com.tencent.mtt.browser.accessibility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.accessibility.facade.IAccessibilityService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The default-browser setting asks whether the app's accessibility service is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccessibilityServiceTest {
    @Test
    public void enabledOnlyWithAccessibilityOnAndOneOfTheAppsServices() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String own = RuntimeEnvironment.getApplication().getPackageName() + "/.Helper";
        IAccessibilityService service = QBContext.getInstance().getService(IAccessibilityService.class);

        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Reader:" + own);
        assertFalse(service.isAccessibilityEnabled());
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(service.isAccessibilityEnabled());
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.other/.Reader");
        assertFalse(service.isAccessibilityEnabled());
    }
}
