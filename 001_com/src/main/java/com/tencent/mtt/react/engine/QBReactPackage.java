package com.tencent.mtt.react.engine;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.tencent.mtt.react.module.AccountModule;
import com.tencent.mtt.react.module.AlertModule;
import com.tencent.mtt.react.module.AudioModule;
import com.tencent.mtt.react.module.BridgeModule;
import com.tencent.mtt.react.module.CircleModule;
import com.tencent.mtt.react.module.DeviceModule;
import com.tencent.mtt.react.view.doublescrollview.ReactQBDoubleScrollViewManager;
import com.tencent.mtt.react.view.video.ReactQBVideoViewManager;
import com.tencent.mtt.react.view.viewpager.ReactQBGalleryManager;
import com.tencent.mtt.react.view.webview.ReactQBWebViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's React package: its native modules and its views.
 */
class QBReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new AccountModule(reactContext));
        modules.add(new AlertModule(reactContext));
        modules.add(new AudioModule(reactContext));
        modules.add(new BridgeModule(reactContext));
        modules.add(new CircleModule(reactContext));
        modules.add(new DeviceModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<ViewManager>();
        managers.add(new ReactQBDoubleScrollViewManager());
        managers.add(new ReactQBGalleryManager());
        managers.add(new ReactQBVideoViewManager());
        managers.add(new ReactQBWebViewManager());
        return managers;
    }
}
