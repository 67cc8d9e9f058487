/*
 * A contract for setting a count on a launcher shortcut for a component, and for listing the
 * launcher package names an implementation handles.
 */
package com.tencent.mtt.browser.push.badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface ShortcutBadger {

    public boolean setBadgeCount(Context context, ComponentName componentName,
                                 int i) throws ShortcutBadgeException;

    public List<String> getLauncherPackages();
}
