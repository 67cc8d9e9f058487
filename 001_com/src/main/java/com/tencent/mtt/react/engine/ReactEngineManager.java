/*
 * Singleton that starts one shared React Native engine on demand and attaches module views to it.
 * createModuleView builds a ReactModuleView, which either waits for an online update or uses a
 * dev, installed or asset bundle. When the engine is not ready, the view is queued and startEngine
 * builds a ReactHost, or a DevReactHost when a debug module is set, and creates the context in the
 * background. onReactContextInitialized then sets the state to finished or back to null and
 * flushes the queue, loading each module's script into the shared catalyst instance before
 * starting it. Events to JS are held while the app is in the background and sent when it returns
 * to the foreground.
 */
package com.tencent.mtt.react.engine;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.inhost.IReactEngine;
import com.tencent.mtt.react.inhost.ReactEnviromentState;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.stat.ReactEngineStatistics;
import com.tencent.mtt.react.update.ReactBundleUtils;
import com.tencent.mtt.react.update.ReactConfig;
import com.tencent.mtt.react.update.ReactUpdateManager;
import com.tencent.mtt.react.update.UpdateListener;
import com.tencent.mtt.react.view.image.ReactQBImageView;
import com.tencent.mtt.react.view.listview.ReactQBListItemView;
import com.tencent.mtt.react.view.listview.ReactQBListView;
import com.tencent.mtt.react.view.scrollview.ReactQBScrollView;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.resource.QBContextWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReactEngineManager implements ReactInstanceManager.ReactInstanceEventListener, ActivityHandler.AppStateListener, IReactEngine {
    /**
     * Engine lifecycle: NULL means there is no host, PROCESS means the context is being created in
     * the background, and FINISH means the context arrived. isEngineReady also needs reactContext
     * to be set.
     */
    enum EngineState {
        STATE_NULL,
        STATE_PROCESS,
        STATE_FINISH,
    }

    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static ReactEngineManager instance;

    /**
     * elapsedRealtime taken in startEngine; onReactContextInitialized subtracts it to report the
     * init cost.
     */
    private long startTime;
    private ReactHost host;
    private ReactContext reactContext;

    /**
     * Events sent while paused, keyed by name, so only the latest payload for each event name
     * survives until the foreground flush.
     */
    Map<String, WritableMap> pendingEvents = new HashMap<String, WritableMap>();

    /**
     * Set when the app goes to the background and cleared in the foreground; while it is true,
     * sendEventToJs queues events instead of emitting them.
     */
    boolean paused = false;

    /**
     * Read from the REACT_NATIVE_DEBUG_MODULE preference. Empty or "close" means no debug module;
     * any other value makes startEngine use DevReactHost and lets only this module load.
     */
    String debugModule = "";
    /**
     * Modules whose script is already in the current context, so loadModuleBundle does not run the
     * same script twice; destroyEngine clears it together with the host.
     */
    HashMap<String, Boolean> loadedModules = new HashMap<>();
    /**
     * Incremented for every createModuleView call and decremented for every release; a forced
     * release that drops it below 1 destroys the engine.
     */
    int activeModuleCount = 0;
    EngineState state = EngineState.STATE_NULL;

    /**
     * Views waiting for the engine; flushPendingModules drains them after init succeeds or fails.
     */
    private List<ReactModuleView> pendingModules = new ArrayList<>();
    /**
     * File names under the assets "bundles" folder, listed once on the first lookup and reused
     * afterwards.
     */
    private String[] bundleNames = null;

    ReactEngineManager() {
        debugModule = PublicSettingManager2.getInstance().getPreferenceDownValue("REACT_NATIVE_DEBUG_MODULE", "");
    }

    public static ReactEngineManager getInstance() {
        if (instance == null) {
            instance = new ReactEngineManager();
        }
        return instance;
    }

    @Override
    public String getVersion() {
        return "20180629_092908";
    }

    /**
     * Path for a module with no local copy: the view reports through this listener, and only when
     * the update succeeds is its bundle loaded or the view queued for the engine.
     */
    private ReactModuleView createModule(final ReactModuleParams info) {
        Context context = createContext(info);
        final ReactModuleView module = new ReactModuleView(context, info);
        module.setUpdateListener(new UpdateListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess() {
                // Same path as a local module: load now if the engine is up, else queue the view
                // and start the engine if it is idle. While the state is PROCESS, the queued view
                // is picked up by the pending flush.
                if (isEngineReady()) {
                    boolean loadSuccess = loadModuleBundle(info.moduleName);
                    if (loadSuccess) {
                        module.startReactApplication(host.getReactInstanceManager());
                    } else {
                        module.onLoadFailed();
                    }
                } else {
                    pendingModules.add(module);

                    if (state == EngineState.STATE_NULL) {
                        startEngine();
                    }
                }
            }

            @Override
            public void onFailure() {
                module.onLoadFailed();
            }
        });

        return module;
    }

    @Override
    public View createModuleView(final ReactModuleParams info) {
        Logs.d("ReactNative", "enter prepare ReactNative environment phase");

        // -1 is the sentinel for no dev copy here, and for no installed version on the next call.
        long devMTime = ReactConfig.getInstance().getDevModuleTime(info.moduleName, -1L);
        activeModuleCount++;
        final int version = ReactConfig.getInstance().getVersion(info.moduleName, -1);

        // The view waits for an online update only when there is no dev copy, no debug module, no
        // installed version and no zip in assets. For example, a module that is not shipped in
        // assets and has never been installed takes this path.
        if ((devMTime == -1 && !hasDebugModule()
                && version == -1) && !isBundleInAssets(info.moduleName)) {
            //在线更新
            return createModule(info);
        }

        Context context = createContext(info);

        //本地资源
        final ReactModuleView module = new ReactModuleView(context, info);

        //React Engine
        if (isEngineReady()) {
            // With a debug host, only the debug module is served; any other module gets null and
            // no view.
            if (host.getUseDeveloperSupport() && !TextUtils.equals(info.moduleName, debugModule)) {
                return null;
            }
            module.recordStep("1");
            module.recordStep("2");
            boolean loadSuccess = loadModuleBundle(info.moduleName);
            if (!loadSuccess) {
                module.onLoadFailed();
            } else {
                module.startReactApplication(host.getReactInstanceManager());
            }
            module.recordStep("3");
            Logs.d("ReactNative", "load module success " + info.moduleName + " component " + info.activity);
        } else {
            module.recordStep("4");
            // A queued view is completed by flushPendingModules once onReactContextInitialized
            // runs; while init is already in PROCESS, queuing is all that is needed.
            pendingModules.add(module);

            if (state == EngineState.STATE_NULL) {
                startEngine();
            } else if (state == EngineState.STATE_PROCESS) {

            }
        }
        return module;
    }

    /**
     * True when assets/bundles holds a file whose name, with every ".zip" removed, equals the
     * module name, e.g. "feeds.zip" matches "feeds". An IOException while listing yields false.
     */
    private boolean isBundleInAssets(String bundleName) {
        boolean isInAssets = false;
        try {
            if (bundleNames == null) {
                bundleNames = getAppContext().getAssets().list("bundles");
            }
            for (String name : bundleNames) {
                if (TextUtils.equals(bundleName, name.replace(".zip", ""))) {
                    isInAssets = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isInAssets;
    }

    /**
     * Wraps the caller's context, or the app context when none is given, in a QBContextWrapper
     * that carries the skin flag and the creators for list, list item, image and scroll views.
     * extraParams are set after these defaults.
     */
    private Context createContext(ReactModuleParams info) {
        Context context = info.context != null ? info.context : getAppContext();
        QBContextWrapper builder = new QBContextWrapper(context);

        //设置皮肤开关
        builder.setConfig("support_skin", info.supportSkin);

        //设置ContextWrapper
        builder.setConfig("support_custom_creater", true);

        //设置ContextWrapper
        builder.setConfig("support_custom_recyclerview_creater", new ReactQBListView.Creater());

        //设置ContextWrapper
        builder.setConfig("support_custom_recyclerview_item_creater", new ReactQBListItemView.Creater());

        //设置ContextWrapper
        builder.setConfig("support_custom_imageview_creater", new ReactQBImageView.Creater());

        //设置ContextWrapper
        builder.setConfig("support_custom_scrollview_creater", new ReactQBScrollView.Creater());

        if (info.extraParams != null) {
            Iterator<Map.Entry<String, Object>> iter = info.extraParams.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                //设置ContextWrapper
                builder.setConfig(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    /**
     * Returns false only when no bundle path resolves. Without developer support, the module
     * script is read from file into the shared catalyst instance once per engine, except for
     * "feeds", which getMainJSBundleFile already supplies as the main bundle; with developer
     * support nothing is loaded here. Callers reach this only with a ready engine, because
     * reactContext is dereferenced.
     */
    private boolean loadModuleBundle(String moduleName) {
        if (!host.getUseDeveloperSupport()) {
            String bundlePath = resolveModulePath(moduleName);
            if (TextUtils.isEmpty(bundlePath)) {
                return false;
            }
            //load module code
            if (!TextUtils.equals(moduleName, "feeds")
                    && loadedModules.get(moduleName) == null) {
                JSBundleLoader.createFileLoader(bundlePath)
                        .loadScript((CatalystInstanceImpl) reactContext.getCatalystInstance());
            }

            // The version, or "-1" when none is stored, is recorded on every load, even when the
            // script was loaded before.
            LoadedModuleRegistry.getInstance().putModuleVersion(moduleName, "" + ReactConfig.getInstance().getVersion(moduleName, -1));
        }

        loadedModules.put(moduleName, true);

        showDebugBundleToast(moduleName);

        return  true;
    }

    /**
     * Runs only when the state is NULL, and sets PROCESS before building the host, so repeated
     * calls during init do nothing. It registers this object as app-state and instance listener,
     * removing it first so it is never added twice, then starts background context creation, whose
     * result arrives in onReactContextInitialized.
     */
    public void startEngine() {
        if (state == EngineState.STATE_NULL) {
            ReactEngineStatistics.getInstance().startRecord();
            startTime = SystemClock.elapsedRealtime();
            StatManager.getInstance().userBehaviorStatistics("BONRN00_301");
            ReactUpdateManager.getInstance().checkUpdateOnPush();
            state = EngineState.STATE_PROCESS;
            ActivityHandler.getInstance().removeAppStateListener(this);
            ActivityHandler.getInstance().addAppStateListener(this);

            try {
                if (hasDebugModule()) {
                    host = new DevReactHost((Application) getAppContext(), this, debugModule);
                } else {
                    host = new ReactHost((Application) getAppContext(), this);
                }

                ReactInstanceManager instanceManager = host.getReactInstanceManager();
                instanceManager.removeReactInstanceEventListener(this);
                instanceManager.addReactInstanceEventListener(this);
                ReactEngineStatistics.getInstance().addEvent("BONRN00_8");

                Logs.d("ReactNative", "start to prepare ReactNative environment");
                instanceManager.createReactContextInBackground();
                ReactEngineStatistics.getInstance().addEvent("BONRN00_16");
            } catch (Throwable e) {
                host = null;

                onReactContextInitialized(null);
                ReactEngineStatistics.getInstance().addEvent("BONRN00_16_1");
                ReactEngineStatistics.getInstance().reportException(e);
            }
        }
    }

    /**
     * With a debug host, queued non-debug modules fail. Otherwise, on success each bundle is
     * loaded and its React application started, and on failure each view is reported and failed.
     * The queue is emptied after the loop.
     */
    private void flushPendingModules(boolean available) {
        for (ReactModuleView pendingModule : pendingModules) {
            if (host != null && host.getUseDeveloperSupport() && !TextUtils.equals(pendingModule.moduleParams.moduleName, debugModule)) {
                pendingModule.onLoadFailed();
                continue;
            }
            if (available) {
                pendingModule.recordStep("2");
                boolean loadSuccess = loadModuleBundle(pendingModule.getModuleParams().moduleName);
                if (!loadSuccess) {
                    pendingModule.onLoadFailed();
                } else {
                    pendingModule.startReactApplication(host.getReactInstanceManager());
                }
                pendingModule.recordStep("3");
                Logs.d("ReactNative", "load module success " + pendingModule.getModuleParams().moduleName + " component " + pendingModule.getModuleParams().activity);
            } else {
                pendingModule.recordStep("5");
                ReactEngineStatistics.getInstance().reportModuleFailure(pendingModule,"1");
                pendingModule.onLoadFailed();
            }
        }
        pendingModules.clear();
    }

    @Override
    public boolean isEngineReady() {
        // True only after a successful context init, until destroyEngine or a failed init resets
        // the state.
        return state == EngineState.STATE_FINISH && reactContext != null;
    }

    @Override
    public void sendEvent(String eventName, Bundle params) {
        Log.d("QBReactManager", "sendEvent : " + eventName);
        // A null bundle sends nothing; conversion and emit errors are printed and dropped.
        if (params == null || params.keySet() == null) {
            return;
        }
        try {
            WritableMap map = Arguments.fromBundle(params);
            sendEventToJs(eventName, map);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks JS to reload a view by sending a "reload" event whose "module" field is the view's
     * activity name; other view types are ignored.
     */
    @Override
    public void reloadModule(View view) {
        if (view instanceof ReactModuleView) {
            ReactModuleView rnview = (ReactModuleView) view;
            Bundle params = new Bundle();
            params.putString("module", rnview.getModuleParams().activity);

            sendEvent("reload", params);
        }
    }

    public boolean hasDebugModule() {
        // The literal "close" switches the debug module off, just as an empty value does.
        return !TextUtils.isEmpty(debugModule) && !TextUtils.equals(debugModule, "close");
    }

    /**
     * Picks the bundle file. A dev copy stamped within the last 24 hours (86,400,000 ms) wins and
     * shows a toast; an older dev stamp is removed and ignored. Otherwise an installed version
     * uses the bundle dir, and with no version the asset zip is extracted first. Null means
     * extraction failed.
     */
    String resolveModulePath(String moduleName) {
        String moduleBundle = null;
        long devMTime = ReactConfig.getInstance().getDevModuleTime(moduleName, -1L);
        Log.d("rn_dev", devMTime + "new devtime");
        if (devMTime != -1) {
            // E.g. a stamp set 25 hours ago gives 90,000,000 ms, which is over the limit, so the
            // dev entry is removed.
            boolean isValid = (System.currentTimeMillis() - devMTime) <= 24 * 60 * 60 * 1000;
            if (isValid) {
                MttToaster.show(moduleName + "模块加载的是Dev版本", Toast.LENGTH_LONG);

                moduleBundle = ReactBundleUtils.getDevBundleFile(moduleName).getAbsolutePath();

                return moduleBundle;
            } else {
                ReactConfig.getInstance().removeDevModule(moduleName);
            }
        }

        if (-1 == ReactConfig.getInstance().getVersion(moduleName, -1)) {
            if (extractBundle(moduleName)) {
                moduleBundle = ReactBundleUtils.getBundleFile(moduleName).getAbsolutePath();
            } else {
                Log.e("rn_dev", "react prepareModule  Failed");
            }

        } else {
            moduleBundle = ReactBundleUtils.getBundleFile(moduleName).getAbsolutePath();
        }
        return moduleBundle;
    }

    /**
     * Copies assets/bundles/<name>.zip into the zip dir, unzips it into the module's bundle dir,
     * then reads "version" and "versionname" from the module config JSON. Both values are read
     * before either is stored. Returns true only when every step succeeds; any exception,
     * including a missing JSON key, gives false.
     */
    public boolean extractBundle(String moduleBundle) {
        try {
            String assertFile = "bundles/" + moduleBundle + ".zip";
            File bundleZip = new File(ReactBundleUtils.getZipDir(), moduleBundle + ".zip");
            if (FileUtils.copyAssetsFileTo(getAppContext(), assertFile, bundleZip)) {
                // An unzip result code of 0 counts as success.
                boolean success = ReactBundleUtils.unzip(ReactBundleUtils.getZipDir() + "/" + moduleBundle + ".zip", ReactBundleUtils.getBundleDir(moduleBundle).getAbsolutePath()).code == 0;
                if (success) {
                    String content = ReactBundleUtils.getConfig(moduleBundle);
                    JSONObject json = new JSONObject(content);
                    int version = json.getInt("version");
                    String versionName = json.getString("versionname");
                    ReactConfig.getInstance().setVersion(moduleBundle, version);
                    ReactConfig.getInstance().setVersionName(moduleBundle, versionName);
                    Log.e("rn_dev", "react init module ready" + moduleBundle);
                    return true;
                } else {
                    Log.e("rn_dev", "react unZipFile assertFile Failed module " + moduleBundle);
                }
            } else {
                Log.e("rn_dev", "react copy assertFile Failed module " + moduleBundle);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same as a forced release, so the engine is destroyed when this was the last active view.
     */
    @Override
    public void destroyModule(View view) {
        releaseModule(view, true);
    }

    @Override
    public void releaseModule(View view, boolean force) {
        if (view instanceof ReactModuleView) {
            ReactModuleView rnview = (ReactModuleView) view;

            rnview.destroy();
            String moduleName = rnview.getModuleParams().activity;
            Logs.d("ReactNative", "destroy module " + moduleName);

            Map<String, String> stat = new HashMap<>();
            stat.put("react_module_name", moduleName);
            StatManager.getInstance().statEvent("react_destroy_module", stat);
            activeModuleCount --;
            if (activeModuleCount < 1 && force) {
                destroyEngine();
            }
        }
    }

    /**
     * Tells each registered ReactEnviromentState extension the init outcome; an extension that
     * throws is printed and the rest are still notified.
     */
    private void notifyEngineState(boolean startSuccess) {
        ReactEnviromentState[] exts = AppManifest.getInstance().queryExtensions(ReactEnviromentState.class);
        if (exts != null && exts.length > 0) {
            LogUtils.d("QBReactManager", "notifyEngineListeners: total exts = " + exts.length);
            for (int index = 0; index < exts.length; index++) {
                ReactEnviromentState extension = exts[index];
                try {
                    if (extension != null) {
                        if (startSuccess) {
                            extension.onEngineReady();
                        } else {
                            extension.onEngineFailed();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        boolean success = BaseSettings.getInstance().getBoolean("react_engine_on", true);

        if (!success) {
            context = null;
        }

        if (context != null && host != null) {
            StatManager.getInstance().userBehaviorStatistics("BONRN00_302");
            ReactEngineStatistics.getInstance().addEvent("BONRN00_10");
            Logs.d("ReactNative", "on ReactNative context initialized");
            reactContext = context;
            // Resumes the instance manager with a null activity and a null back-button handler.
            host.getReactInstanceManager().onHostResume(null, null);
            // The state is set before notifying extensions and flushing, so the calls they make
            // see a ready engine.
            state = EngineState.STATE_FINISH;

            notifyEngineState(true);

            flushPendingModules(true);
        } else {
            StatManager.getInstance().userBehaviorStatistics("BONRN00_303");
            ReactEngineStatistics.getInstance().addEvent("BONRN00_15");
            Logs.d("ReactNative", "on ReactNative context initialized failed");

            // A partly built instance manager is detached and destroyed, so the next startEngine
            // builds a new host.
            if (host != null && host.hasInstance()) {
                host.getReactInstanceManager().removeReactInstanceEventListener(this);
                host.getReactInstanceManager().destroy();
            }
            host = null;

            reactContext = null;
            state = EngineState.STATE_NULL;

            notifyEngineState(false);
            flushPendingModules(false);
        }
        // The result and the cost are recorded on both paths, with the cost measured from
        // startEngine's timestamp.
        ReactEngineStatistics.getInstance().setEngineInitResult(context != null);
        ReactEngineStatistics.getInstance().setEngineInitCost(SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void onApplicationState(ActivityHandler.AppState state) {
        if (host == null || !host.hasInstance()) {
            return;
        }
        if (state == ActivityHandler.AppState.background) {
            host.getReactInstanceManager().onHostPause();
            paused = true;
        } else if (state == ActivityHandler.AppState.foreground) {
            paused = false;
            host.getReactInstanceManager().onHostResume(null, null);

            flushPendingEvents();
        } else if (state == ActivityHandler.AppState.finish) {
            destroyEngine();
        }
    }

    /**
     * Sends queued events in HashMap iteration order, not in arrival order, then empties the
     * queue.
     */
    private void flushPendingEvents() {
        for (Map.Entry<String, WritableMap> event : pendingEvents.entrySet()) {
            sendEventToJs(event.getKey(), event.getValue());
        }
        pendingEvents.clear();
    }

    /**
     * Drops the event when the engine is not ready. While paused, the event is queued and replaces
     * any earlier payload with the same name; emit errors are logged and the event is lost.
     */
    public void sendEventToJs(String eventName, WritableMap map) {
        if (isEngineReady()) {
            if (paused) {
                pendingEvents.put(eventName, map);
            } else {
                try {
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, map);
                } catch (Throwable t) {
                    if (map != null) {
                        Logs.d("QBReactManager", " send pending message fail" +eventName);
                    } else {
                        Logs.d("QBReactManager", " send pending message fail" + eventName + " para is null");
                    }
                }

            }
        }
    }

    /**
     * Reads the module config JSON and, if it has a "debugBundle" field, shows a toast naming the
     * bundle: cases 1 and 2 have fixed texts, and other values show the number itself. A missing
     * field shows nothing, and bad JSON is printed and ignored.
     */
    void showDebugBundleToast(String bundleName) {
        String configContent = ReactBundleUtils.getConfig(bundleName);
        try {
            JSONObject configJson = new JSONObject(configContent);
            if (configJson.has("debugBundle")) {
                int debugBundle = configJson.getInt("debugBundle");
                switch (debugBundle) {
                    case 1:
                        MttToaster.show(bundleName + "模块在本地打的jsbunlde包", Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        MttToaster.show(bundleName + "模块在测试环境打的jsbunlde包", Toast.LENGTH_SHORT);
                        break;
                    default:
                        MttToaster.show(bundleName + "模块不是在正是环境打的包当前状态码为" + debugBundle, Toast.LENGTH_SHORT);
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Host-bound fields are cleared only when an instance exists. The state, the pending queue,
     * the module registry and the app-state listener are reset in every case, so startEngine can
     * run again.
     */
    private void destroyEngine() {
        if (host != null && host.hasInstance()) {
            host.getReactInstanceManager().removeReactInstanceEventListener(this);
            host.getReactInstanceManager().onHostDestroy();
            host.getReactInstanceManager().destroy();
            host = null;
            reactContext = null;
            pendingEvents.clear();

            loadedModules.clear();
        }
        state = EngineState.STATE_NULL;
        pendingModules.clear();
        LoadedModuleRegistry.getInstance().clear();
        ActivityHandler.getInstance().removeAppStateListener(this);
    }

    public ReactNativeHost getReactNativeHost() {
        return host;
    }

    /**
     * Prefers the held app context and falls back to the current activity's application context;
     * returns null when neither exists.
     */
    private Context getAppContext() {
        Context context = ContextHolder.getAppContext();
        if (context != null) {
            context = context.getApplicationContext();
        } else {
            ActivityHandler.ActivityRecord rec = ActivityHandler.getInstance().getCurrentRecord();
            if (rec != null && rec.getActivity() != null) {
                context = rec.getActivity().getApplicationContext();
            }
        }
        return context;
    }
}
