/*
 * Answers JS queries about installed apps, launches apps, and forwards package install and
 * uninstall broadcasts to JS as "ReactPkgStatusChanged" events. The first call to
 * getInstalledPackages, launchApp or getPackageInfo registers the broadcast receiver, at most once
 * per instance. destroy unregisters it and blocks any later registration. In every map sent to JS,
 * pkgStatus 1 goes with a found or newly added package and 2 with a missing or removed one, and
 * versionCode is a string.
 */
package com.tencent.mtt.react.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.PackageUtils2;

import java.util.List;

public class ReactPackageManager {
    private ReactContext reactContext;
    /**
     * Set by destroy, which stops registerPackageReceiver from registering again after teardown.
     */
    private boolean destroyed;
    /**
     * Non-null only while a registration has succeeded and not been undone; it also serves as the
     * already-registered check.
     */
    private PackageStatusReceiver receiver;
    
    public ReactPackageManager(ReactContext context) {
        this.reactContext = context;
        this.destroyed = false;
    }
    
    /**
     * When promise is null nothing happens, and the receiver is not registered either. Each
     * package becomes {pkgName, versionName, versionCode}; a package whose entry throws is
     * skipped, and the rest are still returned.
     */
    public void getInstalledPackages(Promise promise) {
        if (promise != null) {
            // 注册Receiver
            registerPackageReceiver();
            // 获取包名列表
            List<PackageInfo> installedPackages = PackageUtils2.getInstalledPackages(ContextHolder.getAppContext(),
                    PackageManager.GET_SIGNATURES);
            WritableArray pkgArray = new WritableNativeArray();
            if (installedPackages != null) {
                for (PackageInfo packageInfo : installedPackages) {
                    WritableMap pkgInfoMap = new WritableNativeMap();
                    try {
                        pkgInfoMap.putString("pkgName", packageInfo.packageName);
                        pkgInfoMap.putString("versionName", packageInfo.versionName);
                        pkgInfoMap.putString("versionCode", packageInfo.versionCode + "");
                        pkgArray.pushMap(pkgInfoMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            promise.resolve(pkgArray);
        }
    }
    
    /**
     * Registration happens before the name check, so even an empty name starts the listening. A
     * package with no launch intent is ignored, and failures are only printed.
     */
    public void launchApp(String pkgName) {
        // 注册Receiver
        registerPackageReceiver();
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                Context ctx = ContextHolder.getAppContext();
                PackageManager pm = ctx.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(pkgName);
                if (intent != null) {
                    ctx.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An empty name, a null lookup and a lookup that throws all end in the fallback below, so a
     * non-null promise is resolved in each of these cases.
     */
    public void getPackageInfo(String pkgName, Promise promise) {
        if (promise != null) {
            // 注册Receiver
            this.registerPackageReceiver();
            // 获取包信息
            boolean pkgValid = false;
            WritableNativeMap pkgInfoMap = new WritableNativeMap();
            try {
                Context context = ContextHolder.getAppContext();
                if (!TextUtils.isEmpty(pkgName)) {
                    PackageInfo packageInfo= PackageUtils2.getInstalledPackageInfo(pkgName,
                            context, PackageManager.GET_SIGNATURES);
                    if (packageInfo != null) {
                        try {
                            pkgInfoMap.putString("pkgName", packageInfo.packageName);
                            pkgInfoMap.putInt("pkgStatus", 1);
                            pkgInfoMap.putString("versionName", packageInfo.versionName);
                            pkgInfoMap.putString("versionCode", packageInfo.versionCode + "");
                            pkgValid = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fallback sets pkgStatus 2, an empty versionName and versionCode "0", overwriting
            // any entries written before a failure. pkgName echoes the argument, so it may be
            // null.
            if (!pkgValid) {
                pkgInfoMap.putString("pkgName", pkgName);
                pkgInfoMap.putInt("pkgStatus", 2);
                pkgInfoMap.putString("versionName", "");
                pkgInfoMap.putString("versionCode", "" + 0);
            }
            promise.resolve(pkgInfoMap);
        }
    }
    
    /**
     * Package broadcasts carry a package: URI as their data, so the filter needs the data scheme
     * to match them. If registration throws, receiver goes back to null and the next public call
     * tries again.
     */
    private void registerPackageReceiver() {
        // 只注册一次，销毁后不再注册
        if (!this.destroyed && this.receiver == null) {
            this.receiver = new PackageStatusReceiver(this.reactContext);
            IntentFilter intent = new IntentFilter();
            intent.addAction(Intent.ACTION_PACKAGE_ADDED);
            intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intent.addDataScheme("package");
            // 注册广播
            try {
                ContextHolder.getAppContext().registerReceiver(this.receiver, intent);
            } catch (Exception e) {
                e.printStackTrace();
                this.receiver = null;
            }
        }
    }
    
    /**
     * destroyed is set before unregistering, so no later call can register a second receiver even
     * if unregistering fails. receiver is cleared in finally either way.
     */
    public void destroy() {
        this.destroyed = true;
        if (this.receiver != null) {
            try {
                ContextHolder.getAppContext().unregisterReceiver(this.receiver);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.receiver = null;
            }
        }
    }
    
    // 广播
    private static class PackageStatusReceiver extends BroadcastReceiver {
        /**
         * Holds its own reference to the context passed at registration. The outer destroy does
         * not clear it, but an unregistered receiver gets no further broadcasts.
         */
        private ReactContext reactContext;
        
        public PackageStatusReceiver(ReactContext reactContext) {
            this.reactContext = reactContext;
        }
        
        /**
         * For ACTION_PACKAGE_ADDED it reports status 1 and adds the version fields only when the
         * package info can be read. For ACTION_PACKAGE_REMOVED it reports status 2 and the name
         * only. Any other action leaves map null and nothing is sent; emit failures are caught and
         * printed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            ActivityUtils.checkIntent(intent);
            WritableNativeMap map = null;
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 应用安装完成
                String packageName = PackageUtils2.getPackageNameFromIntent(intent);
                PackageInfo packageInfo = PackageUtils2.getInstalledPackageInfo(packageName,
                        context, PackageManager.GET_SIGNATURES);
                map = new WritableNativeMap();
                map.putInt("pkgStatus", 1);
                map.putString("pkgName", packageName);
                if (packageInfo != null) {
                    map.putString("versionName", packageInfo.versionName);
                    map.putString("versionCode", packageInfo.versionCode + "");
                }
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // 应用卸载
                String packageName = PackageUtils2.getPackageNameFromIntent(intent);
                map = new WritableNativeMap();
                map.putInt("pkgStatus", 2);
                map.putString("pkgName", packageName);
            }
            if (map != null && this.reactContext != null) {
                Log.d("ReactAppPackageManager", "PackageInstallReceiver: onReceive = " + map.toString());
                try {
                    this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("ReactPkgStatusChanged", map);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
