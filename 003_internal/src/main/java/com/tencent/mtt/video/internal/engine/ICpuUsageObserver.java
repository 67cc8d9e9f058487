package com.tencent.mtt.video.internal.engine;

/**
 * Marks a client of CpuUsageMonitor; sampling runs while at least one is registered.
 */
public interface ICpuUsageObserver {
}
