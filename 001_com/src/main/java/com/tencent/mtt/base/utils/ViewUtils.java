package com.tencent.mtt.base.utils;

/** View size helpers. */
public class ViewUtils {
    /** A size in pixels scaled by the user's font scale. */
    public static int getScaledSize(int size) {
        android.content.Context c = com.tencent.mtt.ContextHolder.getAppContext();
        float scale = c != null ? c.getResources().getConfiguration().fontScale : 1f;
        return Math.round(size * scale);
    }
}
