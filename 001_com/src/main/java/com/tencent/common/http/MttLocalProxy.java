package com.tencent.common.http;

/**
 * The local proxy that carries the free-flow service's traffic. It is only set up while the queen
 * proxy is on; without the service it stays off.
 */
public class MttLocalProxy {
    private static final MttLocalProxy INSTANCE = new MttLocalProxy();
    private boolean started = false;

    public static MttLocalProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void initProxyIfNeeded() {
        started = QueenConfig.isQueenProxyEnable();
    }

    public synchronized boolean isStarted() {
        return started;
    }
}
