package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.tencent.smtt.utils.TbsLogClient;

/**
 * Stand-in for the engine SDK's entry points. The "core" here is the framework's WebView that the
 * device provides, so there is nothing to install or unpack; init checks that its cookie store
 * answers and hands out the wizard (the core's global services).
 */
public class QbSdk {
    private static TbsLogClient logClient;

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    /** Nothing to install: 0 (success). */
    public static int install(Context context) {
        return 0;
    }

    /** 0 when the framework's web core is usable, else 1 (reported through the log client). */
    public static int initCommon(Context context, int flag) {
        try {
            CookieManager.getInstance();
            return 0;
        } catch (Throwable e) {
            if (logClient != null) {
                logClient.reportLoadError(1, String.valueOf(e));
            }
            return 1;
        }
    }

    public static int initX5Core(Context context) {
        return initCommon(context, 0);
    }

    public static QbTbsWizard createWizard() {
        return new QbTbsWizard();
    }

    /** The core ships no packed libraries, so nothing is unpacked into the folder. */
    public static void unLzmaWebviewSo(Context context, String dir) {
    }
}
