package com.tencent.common.wup.ipc;

import android.os.Binder;

import com.tencent.common.dispatch.wup.WupDispatcher;

/** The binder the SDK service hands out for ACTION_WUP: in-process calls reach the WUP dispatcher. */
public class WupServiceBinder extends Binder {
    private final WupDispatcher dispatcher;

    public WupServiceBinder(WupDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public WupDispatcher getDispatcher() {
        return dispatcher;
    }
}
