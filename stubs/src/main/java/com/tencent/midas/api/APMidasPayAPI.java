package com.tencent.midas.api;

import android.app.Activity;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Stand-in for the Midas billing SDK. There is no payment service here: every payment answers
 * "unpaid" (PAY_ERROR). Only a test's own call to answerNextPay gives another answer, once.
 */
public class APMidasPayAPI {
    private static ClassLoader parentClassLoader;
    private static APMidasBaseRequest request;
    private static String env = "release";
    private static boolean logEnable;
    private static APMidasResponse nextAnswer;

    public static void setParentClassloader(ClassLoader loader) {
        parentClassLoader = loader;
    }

    public static void init(Activity activity, APMidasBaseRequest req) {
        request = req;
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    /** Closes any open payment panel; the stand-in opens none. */
    public static void closeAll() {
    }

    public static void launchPay(Activity activity, APMidasBaseRequest req, IAPMidasPayCallBack callBack) {
        APMidasResponse answer;
        synchronized (APMidasPayAPI.class) {
            answer = nextAnswer;
            nextAnswer = null;
        }
        if (answer == null) {
            answer = new APMidasResponse(APMidasResponse.PAY_ERROR, "unpaid");
        }
        if (callBack != null) {
            callBack.MidasPayCallBack(answer);
        }
    }

    /** Prepares an H5 payment page; the stand-in has nothing to inject. */
    public static void h5PayInitX5(Activity activity, IX5WebView webView) {
    }

    /** Returns 0 when the page's alert was a payment request taken over; the stand-in takes none. */
    public static int h5PayHookX5(Activity activity, IX5WebView webView, String url, String message, Object result) {
        return -1;
    }

    /** For a test only: the answer the next launchPay gives. */
    public static synchronized void answerNextPay(APMidasResponse answer) {
        nextAnswer = answer;
    }
}
