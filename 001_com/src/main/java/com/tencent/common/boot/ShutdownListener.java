package com.tencent.common.boot;

/**
 * A piece of work run by the BootShutter when the browser shuts down.
 */
public interface ShutdownListener {
    void onShutdown();
}
