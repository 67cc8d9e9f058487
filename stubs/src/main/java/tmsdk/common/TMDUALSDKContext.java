package tmsdk.common;

import android.content.Context;

/** Stand-in for the carrier SDK's start-up: keeps the application context. */
public class TMDUALSDKContext {
    private static Context sContext;
    private static boolean sLogEnable;

    public static boolean init(Context context, Object callback) {
        sContext = context == null ? null : context.getApplicationContext();
        return sContext != null;
    }

    public static void setTMSDKLogEnable(boolean enable) {
        sLogEnable = enable;
    }
}
