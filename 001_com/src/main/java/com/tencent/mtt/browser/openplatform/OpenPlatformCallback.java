/*
 * Callback contract for request outcomes: error code, result codes with message, cancel, finish,
 * HTTP failure and success.
 */
package com.tencent.mtt.browser.openplatform;

public interface OpenPlatformCallback {
    void onError(int code);
    void onResult(int responseCode, int errorCode, String msg);
    void onCancel();
    void onFinish();
    void onFailure(int httpcode, String httpmsg);
    void onSuccess();
}
