package com.tencent.mtt;

import android.content.Context;

/** Holds the application context, set once by the Application when it starts. */
public class ContextHolder {
    private static Context sAppContext;

    public static void initAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
