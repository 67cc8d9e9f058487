package com.tencent.common.callback;

/**
 * A boot loader: one piece of start-up work run by the Bootstrapper.
 */
public interface BaseCallback {
    void load();
}
