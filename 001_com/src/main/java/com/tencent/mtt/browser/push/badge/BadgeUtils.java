package com.tencent.mtt.browser.push.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.browser.push.badge.fallback.FallbackShortcutBadge;

/**
 * Puts a count on the browser's launcher icon through the badger of the home launcher; a launcher
 * without badges (the fallback badger) shows nothing and the call returns false.
 */
public class BadgeUtils {
    static ShortcutBadger sBadger;

    /** The badger for the current launcher; a test or a launcher-specific one may be set. */
    public static synchronized ShortcutBadger getBadger() {
        if (sBadger == null) {
            sBadger = new FallbackShortcutBadge();
        }
        return sBadger;
    }

    public static synchronized void setBadger(ShortcutBadger badger) {
        sBadger = badger;
    }

    /** Shows count (0 clears it); false when the launcher has no badge or it failed. */
    public static boolean setBadge(Context context, int count) {
        if (context == null || count < 0) {
            return false;
        }
        ComponentName launcher = getLauncherComponent(context);
        if (launcher == null) {
            return false;
        }
        try {
            return getBadger().setBadgeCount(context, launcher, count);
        } catch (ShortcutBadgeException e) {
            return false;
        }
    }

    static ComponentName getLauncherComponent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && intent.getComponent() != null) {
            return intent.getComponent();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return null;
    }
}
