package com.tencent.common.service.remote;

import android.os.Binder;

import com.tencent.common.dispatch.wup.WupDispatcher;

/** The browser process's common service, as a binder other processes reach. */
public abstract class CommonServiceStub extends Binder implements WupDispatcher {
}
