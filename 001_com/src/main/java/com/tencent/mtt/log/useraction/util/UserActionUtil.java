package com.tencent.mtt.log.useraction.util;

import com.tencent.mtt.log.useraction.engine.UserActionPlugin;

/** Helpers of the user-action log. */
public class UserActionUtil {
    /** The latest user actions as log text. */
    public static String getLogData() {
        return UserActionPlugin.getInstance().getRecentActions();
    }
}
