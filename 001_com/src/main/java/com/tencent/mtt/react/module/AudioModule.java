/*
 * Registers an "AudioModule" bridge module whose playback methods have empty bodies and whose
 * queries resolve fixed values: -1 for position, status and duration, and an empty string for
 * metadata. Script can call the whole API, but no native player stands behind it.
 */
package com.tencent.mtt.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = AudioModule.REACT_CLASS)
public class AudioModule extends ReactContextBaseJavaModule {

    protected static final String REACT_CLASS = "AudioModule";

    public AudioModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void play(String url){
    }

    @ReactMethod
    public void pause(){}

    @ReactMethod
    public void resume(){}

    @ReactMethod
    public void stop(){}

    @ReactMethod
    public void getCurrentPosition(final Promise promise){
        promise.resolve(-1);
    }

    @ReactMethod
    public void getStatus(Promise promise){
        promise.resolve(-1);
    }

    @ReactMethod
    public void getDuration(Promise promise){
        promise.resolve(-1);
    }

    @ReactMethod
    public void getMetaData(Promise promise){
        promise.resolve("");
    }

    @ReactMethod
    public void startAudioStatusEvent(){}

    @ReactMethod
    public void stopAudioStatusEvent(){}

    /**
     * Only defers to the base class on teardown, since the module holds no player state to
     * release.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }
}
