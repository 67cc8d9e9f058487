package com.tencent.mtt.external.ar.facade;

import android.content.Context;

/**
 * Makes AR engines once the engine is loaded.
 */
public interface IAREngineLoader {
    IAREngine createAREngine(Context context, IAREngine.EngineCallback callback);
}
