package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the engine SDK's web view class, for its version queries. Pages run in the
 * framework's WebView; no X5 SDK or core is present, so both versions are 0.
 */
public class WebView {
    public static int getTbsSDKVersion(Context context) {
        return 0;
    }

    public static int getTbsCoreVersion(Context context) {
        return 0;
    }
}
