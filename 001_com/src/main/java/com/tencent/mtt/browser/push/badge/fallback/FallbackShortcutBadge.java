/*
 * A no-op badge implementation: setting a count always reports failure by returning false, and it
 * claims no launcher packages, returning an empty list.
 */
package com.tencent.mtt.browser.push.badge.fallback;

import android.content.ComponentName;
import android.content.Context;

import com.tencent.mtt.browser.push.badge.ShortcutBadger;
import com.tencent.mtt.browser.push.badge.ShortcutBadgeException;

import java.util.ArrayList;
import java.util.List;

public class FallbackShortcutBadge implements ShortcutBadger {
    @Override
    public boolean setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
        return false;
    }

    @Override
    public List<String> getLauncherPackages() {
        return new ArrayList<>(0);
    }
}
