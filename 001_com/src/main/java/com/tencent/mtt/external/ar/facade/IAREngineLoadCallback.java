package com.tencent.mtt.external.ar.facade;

/**
 * Hears how loading the AR engine ended.
 */
public interface IAREngineLoadCallback {
    void doLoadAREngineSuccess(IAREngineLoader loader);

    void doLoadAREngineFailed();
}
