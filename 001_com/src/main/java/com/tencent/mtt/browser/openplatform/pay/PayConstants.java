/*
 * Holds only a private static log tag string.
 */
package com.tencent.mtt.browser.openplatform.pay;

public class PayConstants {
    private static String TAG = "OpenPlatPayClient";
}
