package com.tencent.mtt.base.utils;

/**
 * <util>
 * <summary>
 * 崩溃监听
 * </summary>
 */
public interface CrashListener {
    public abstract void onCrash(Thread t, Throwable e, String info, byte[] data);
}
