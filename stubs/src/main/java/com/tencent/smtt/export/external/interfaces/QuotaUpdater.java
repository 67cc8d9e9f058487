package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's storage quota answer. */
public interface QuotaUpdater {
    void updateQuota(long newQuota);
}
