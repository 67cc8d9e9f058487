package com.tencent.mtt.external.ar.facade;

import android.content.Context;

import com.tencent.common.manifest.annotation.Service;

import org.json.JSONObject;

/**
 * The AR service: hands out the AR engine for a page (loading it first when it is not loaded yet)
 * and keeps the page's AR activity settings.
 */
@Service
public interface IArService {
    /** The engine, or null while it is not loaded. */
    IAREngine getAREngine(Context context, IAREngine.EngineCallback callback);

    /** Loads the engine; the callback hears the outcome. */
    void starAREngine(Object params, IAREngineLoadCallback callback);

    void setARSnapPic(JSONObject args);

    void setARActivityPageInfo(JSONObject args);

    void openExternalURL(String url);
}
