package com.tencent.common.lifecycle;

/**
 * A piece of work run by the BootShutter when the browser shuts down.
 */
public interface ShutdownListener {
    void onShutdown();
}
