package com.tencent.mtt.browser.accessibility;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.accessibility.facade.IAccessibilityService;

/**
 * Tells whether the user has switched on accessibility and, among the enabled accessibility
 * services, one of this app's.
 */
public class AccessibilityService implements IAccessibilityService {
    private static AccessibilityService sInstance;

    public static synchronized AccessibilityService getInstance() {
        if (sInstance == null) {
            sInstance = new AccessibilityService();
        }
        return sInstance;
    }

    @Override
    public boolean isAccessibilityEnabled() {
        Context context = ContextHolder.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        if (Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String service : services.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }
}
