/*
 * Answers script with one map of device and app identifiers, gathered at call time from
 * GuidManager, the config and host services, ScreenUtils and AppInfoHolder, plus a network label
 * from getApnType. Nothing is cached, so each call queries every source again.
 */
package com.tencent.mtt.react.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.common.http.Apn;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.qbcontext.core.QBContext;

@ReactModule(name = DeviceModule.REACT_CLASS)
public class DeviceModule extends ReactContextBaseJavaModule {

    protected static final String REACT_CLASS = "DeviceModule";

    public DeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void getDeviceInfo(Promise promise){
        WritableMap map = Arguments.createMap();
        map.putString("guid", GuidManager.getInstance().getGuidHex());
        map.putString("qua", QBContext.getInstance().getService(IConfigService.class).getQUA());
        map.putString("qua2", QBContext.getInstance().getService(IConfigService.class).getQUA2_V3());
        map.putString("macAddress", ScreenUtils.getMacAddress());
        map.putString("networkType", getApnType());
        map.putString("id", ScreenUtils.getDeviceId(ContextHolder.getAppContext()));
        map.putString("brand", ScreenUtils.getBrand());
        map.putString("qimei", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QIMEI));
        // The density is sent as a string, like every other value here, so script receives a map
        // of strings only.
        map.putString("dpi", String.valueOf(ScreenUtils.getDensityDpi()));
        map.putString("ua", QBContext.getInstance().getService(IHostService.class).getUAString());
        promise.resolve(map);
    }

    /**
     * Checks wifi, 2g, 3g, 4g and then isCharge in that order, and the first true check sets the
     * label; if none is true the result is "". For example, on wifi it returns "wifi" whatever the
     * mobile checks would say.
     */
    private static String getApnType() {
        String type = "";
        if (Apn.isWifiMode()) {
            type = "wifi";
        } else if (Apn.is2GMode()) {
            type = "2g";
        } else if (Apn.is3GMode()) {
            type = "3g";
        } else if (Apn.is4GMode()) {
            type = "4g";
        } else if (Apn.isCharge()) {
            type = "mobile";
        }
        return type;
    }
}
