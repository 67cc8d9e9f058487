/*
 * Callback with separate hooks for an exception and for completion.
 */
package com.tencent.mtt.base.net;

public interface TaskCallback {
    void onException(Exception exc);

    void onFinish();
}
