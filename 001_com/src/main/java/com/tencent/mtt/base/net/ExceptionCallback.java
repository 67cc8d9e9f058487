/*
 * Callback interface whose single method receives an Exception argument.
 */
package com.tencent.mtt.base.net;

public interface ExceptionCallback {
    void onError(Exception exc);
}
