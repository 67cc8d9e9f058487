package com.tencent.smtt.utils;

import android.content.Context;

/** Stand-in for the engine SDK's network helper: a short description of the active network. */
public class Apn {
    /** The app's own network description (com.tencent.common.http.Apn). */
    public static String getApnInfo(Context context) {
        return com.tencent.common.http.Apn.getApnInfo(context);
    }
}
