/*
 * Holds one process-wide Context, set by initContext and read by getContext; it stays null until
 * initContext runs.
 */
package com.tencent.mtt.log.access;

import android.content.Context;

public class LogContextHolder {

    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }


}
