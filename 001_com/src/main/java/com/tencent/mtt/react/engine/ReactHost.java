/*
 * Configures the shared React Native engine. The main JS bundle file is the "feeds" module path
 * resolved by ReactEngineManager, packages are MainReactPackage plus QBReactPackage, and UI comes
 * from QBUIImplementationProvider. The built ReactNativeConfigs routes emoji, statistics, shared
 * preferences, current activity, skin and DB work to the app's singleton services. Developer
 * support is off here; DevReactHost turns it on.
 */
package com.tencent.mtt.react.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.view.View;

import com.facebook.react.ReactNativeConfigs;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.extconfig.ReactActivityExtension;
import com.facebook.react.extconfig.ReactEmojiExtension;
import com.facebook.react.extconfig.ReactSharedPreferencesExtension;
import com.facebook.react.extconfig.ReactSkinExtension;
import com.facebook.react.extconfig.ReactStatisticExtension;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.react.inhost.ReactViewTreeHelper;
import com.tencent.mtt.react.stat.ReactEngineStatistics;
import com.tencent.mtt.react.uimanager.QBUIImplementationProvider;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.comment.EmojiManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class ReactHost extends ReactNativeHost {

    /**
     * When null, getMainJSBundleFile falls back to the parent's choice.
     */
    private ReactEngineManager engineManager;

    protected ReactHost(Application application, ReactEngineManager engineManager) {
        super(application);
        this.engineManager = engineManager;
    }

    @Override
    protected String getBundleAssetName() {
        return "bundles/common/index.android.jsbundle";
    }

    @Override
    protected String getMainJSBundleFile() {
        // The "feeds" module is the main bundle. Resolving it can extract the asset zip on first
        // use, and it returns null when extraction fails.
        return engineManager != null ? engineManager.resolveModulePath("feeds") : super.getMainJSBundleFile();
    }

    @Override
    protected NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
        // Without developer support, native call exceptions go to ReactExceptionHandler; with it,
        // the parent's handler is kept.
        if (!getUseDeveloperSupport()) {
            return new ReactExceptionHandler();
        }
        return super.getNativeModuleCallExceptionHandler();

    }

    @Override
    protected String getJSMainModuleName() {
        return super.getJSMainModuleName();
    }

    @Override
    protected UIImplementationProvider getUIImplementationProvider() {
        return new QBUIImplementationProvider();
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        // QBReactPackage is listed after MainReactPackage.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new QBReactPackage()
        );
    }

    @Override
    protected ReactNativeConfigs getReactNativeConfigs() {
        // Each extension forwards to a singleton service, and each is built anew whenever this
        // method runs.
        return ReactNativeConfigs.builder()
                .setReactEmojiExtension(new ReactEmojiExtension() {
                    @Override
                    public void handleEmojiTextForReactNative(String feature, int resourceSize, Spannable builder) {
                        // ensureLoaded runs before every replace, both for drawing and for
                        // measuring, so emoji data is present on first use.
                        EmojiManager.getInstance().ensureLoaded();
                        EmojiManager.getInstance().replaceEmoji(feature, ResourceUtils.getDimensionPixelSize(resourceSize), builder);
                    }

                    @Override
                    public String handleEmojiTextForMeasureHeight(String emoji) {
                        EmojiManager.getInstance().ensureLoaded();
                        return EmojiManager.getInstance().replaceEmojiForMeasure(emoji);
                    }
                })
                .setReactStatisticExtension(new ReactStatisticExtension() {
                    @Override
                    public void userBehaviorStatistics(String behaviorID) {
                        StatManager.getInstance().userBehaviorStatistics(behaviorID);
                    }

                    @Override
                    public void statBeaconCommonEvent(String event, Map<String, String> params) {
                        StatManager.getInstance().statBeaconEvent(event, params);
                    }

                    @Override
                    public void addEngineEvent(String event) {
                        ReactEngineStatistics.getInstance().addEvent(event);
                    }

                    @Override
                    public void addLoadModuleEvent(String event) {
                    }

                    @Override
                    public void catchEngineCrash(String errMsg, Throwable e) {
                        // Only the throwable is reported; the message is dropped.
                        ReactEngineStatistics.getInstance().reportException(e);
                    }
                })
                .setReactSharedPreferences(new ReactSharedPreferencesExtension() {
                    @Override
                    public SharedPreferences getCustomSharedPreferences(Context context, String s, int i) {
                        // Opens preferences through QBSharedPreferences with the same name and
                        // mode.
                        return QBSharedPreferences.getSharedPreferences(context, s, i);
                    }
                })
                .setReactActivityExtension(new ReactActivityExtension() {
                    @Override
                    public Activity getCurrentActivity() {
                        return QBUIAppEngine.getInstance().getCurrentActivity();
                    }
                })
                .setReactSkinExtension(new ReactSkinExtension() {
                    @Override
                    public int getSkinType() {
                        return SkinManager.getInstance().getCurrentSkinType();
                    }

                    @Override
                    public void traversalViewTreeWithPurpose(View view, int purpose) {
                        // Purpose 100 traverses the view tree and 101 applies the skin to it; any
                        // other purpose does nothing.
                        switch(purpose) {
                            case 100:
                                ReactViewTreeHelper.getInstance().traverseViewTree(view);
                                break;
                            case 101:
                                ReactViewTreeHelper.getInstance().applySkinToViewTree(view);
                                break;
                        }
                    }
                })
                .setDBExecutor(BrowserExecutorSupplier.forDbTasks())
                .build();

    }

}
