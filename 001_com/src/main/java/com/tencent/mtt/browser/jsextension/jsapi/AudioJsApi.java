/*
 * Audio JavaScript API handler that logs each lifecycle call and keeps one active flag; destroy,
 * deActive and stop clear it before delegating to the base class, and active sets it again.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.util.Log;

import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AudioJsApi extends JsApiBase {
    protected JsHelper host;
    /**
     * Set true at construction; cleared by destroy, deActive or stop, restored by active.
     */
    private boolean isActive;

    public AudioJsApi(JsHelper host) {
        this.host = host;
        // Gives the inherited domain map a fresh empty HashMap.
        domainMap = new HashMap();

        isActive = true;
    }

    @Override
    public String exec(final String method, final String callbackId, final JSONObject argsJson) {
        Log.d("AudioJs", "OpenJsapiAudio action:" + method + " argsJson:" + argsJson + " mIsActive:" + isActive);

        if (isActive) {

        }

        // Returns null whether or not the handler is active.
        return null;
    }

    @Override
    public void destroy() {
        Log.d("AudioJs", "destroy");
        isActive = false;
        super.destroy();
    }

    @Override
    public void deActive() {
        Log.d("AudioJs", "deActive");
        isActive = false;
        super.deActive();
    }

    @Override
    public void stop() {
        Log.d("AudioJs", "stop");
        isActive = false;
        super.stop();
    }

    @Override
    public void active() {
        Log.d("AudioJs", "active");
        // Sets the flag without calling the base implementation.
        isActive = true;
    }
}
