/*
 * Fetches current weather over a wup request or takes it from push data, validates it, stores a
 * compact snapshot and the full record through WeatherDataStore, and notifies listeners.
 * requestWeatherData posts a background task that builds the request with createWupRequest. The
 * reply comes back to onWUPTaskSuccess or onWUPTaskFail, which pass results to an optional weakly
 * held callback. The request time in the fast store is set when a request is built and cleared to
 * 0 on either reply, which throttles callback-less requests. The single instance also listens for
 * location changes and asks for fresh data when one arrives.
 */
package com.tencent.mtt.browser.weather;

import MTT.ReqWeatherInfoExV2;
import MTT.RspWeatherInfoExV2;
import MTT.WeatherInfo2;
import MTT.WeatherInfoExV2;
import MTT.WebWeatherWarningInfo;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherProvider implements IWUPRequestCallBack, GeolocationManager.LbsChangeListener {

    /**
     * Latest validated snapshot. saveFastData overwrites it from both the network and push paths,
     * every reported event carries it, and toDebugJson reads it.
     */
    final FastWeatherData fastData;
    private static WeatherProvider instance = null;
    private static final Object LOCK = new Object();

    /**
     * Double-checked locking on LOCK, so concurrent first calls construct and register only one
     * provider.
     */
    public static WeatherProvider getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new WeatherProvider();
                }
            }
        }
        return instance;
    }

    private WeatherProvider() {
        this.fastData = new FastWeatherData();
        // Registering under "weather" makes onPushLbsChange fire for this instance; this happens
        // once because construction only goes through getInstance.
        GeolocationManager.getInstance().addListener("weather", this);
    }

    /**
     * Returns the stored record with its status adjusted for staleness, or a fresh record with
     * status 5 when nothing is stored. A stored record with status 0 but no weather body is also
     * marked 5 and is not checked for age. Otherwise the status becomes 2 once the save time is
     * older than the chosen window.
     */
    public WeatherInfoData getCachedWeatherInfo(boolean showLocalOnlyAfter24Hours) {
        WeatherInfoData localData = WeatherDataStore.loadWeatherInfo();
        WeatherInfoData weatherData;
        if (localData != null) {
            weatherData = localData;
            if (weatherData.status == 0 && weatherData.weatherInfo == null) {
                weatherData.status = 5;
            } else {
                // cached data expires after 24 hours or after 70 minutes
                long time = showLocalOnlyAfter24Hours ? 86400000 : 4200000;
                // Example: with the 4,200,000 ms window, a record saved 80 minutes (4,800,000 ms)
                // ago is marked 2, while one saved 60 minutes ago keeps its stored status.
                if (System.currentTimeMillis() - weatherData.saveTime > time) {
                    weatherData.status = 2;
                }
            }
        } else {
            weatherData = new WeatherInfoData();
            weatherData.status = 5;
        }
        return weatherData;
    }

    /**
     * A caller with a callback always gets a request, while callback-less calls such as location
     * changes are dropped when throttled. The work runs on a background executor, so in the
     * guid-error case the callback is invoked from that task rather than the calling thread.
     */
    public void requestWeatherData(final boolean allCity, final WeatherCallback callback, final byte fromType) {
        LogUtils.t("WeatherProvider", "doWupRequestWeatherData()");
        if (!isWupRequestThrottled() || callback != null) {
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    RawWupRequest request = createWupRequest(allCity, fromType);
                    // A null request means the guid is not yet valid, so the callback gets status
                    // 1 at once instead of waiting for a reply that will never come.
                    if (request == null) {
                        if (callback != null) {
                            WeatherInfoData weatherData = new WeatherInfoData();
                            weatherData.status = 1;
                            weatherData.errorMsg = "guid error";
                            callback.onCallBack(weatherData, Bundle.EMPTY);
                        }
                        return;
                    }
                    if (callback != null) {
                        // Only a weak reference travels with the request, so a pending request
                        // does not keep the caller alive. If the caller has been collected when
                        // the reply arrives, the result is dropped.
                        request.setBindObject(new WeakCallback(callback));
                    }
                    WUPTaskProxy.send(request);
                }
            });
        }
    }

    // a request sent within the last minute suppresses a new one
    private boolean isWupRequestThrottled() {
        // createWupRequest sets this time and both reply handlers reset it to 0, so the throttle
        // works only while a request is outstanding and under a minute old. A stored 0 leaves the
        // difference at the full current time, which never throttles. Example: a request built at
        // T skips a callback-less call at T+30 s, but a call at T+61 s, or any call after the
        // reply, goes ahead.
        long lastReqTime = WeatherDataStore.fastStore.getLastWupRequestTime();
        if (System.currentTimeMillis() - lastReqTime < 60000) {
            return true;
        }
        return false;
    }

    /**
     * Wrapper bound to the request object; onWUPTaskSuccess and onWUPTaskFail recognise the
     * caller's callback only in this wrapped form.
     */
    private static final class WeakCallback implements WeatherCallback {

        WeakReference<WeatherCallback> callbackRef;

        public WeakCallback(WeatherCallback cb) {
            this.callbackRef = new WeakReference<>(cb);
        }

        @Override
        public void onCallBack(WeatherInfoData data, Bundle params) {
            WeatherCallback cb = callbackRef.get();
            if (cb != null) {
                cb.onCallBack(data, params);
            }
        }

    }

    /**
     * Returns null without touching the throttle when the guid is invalid. Otherwise it stamps the
     * request time first, so the throttle applies even before the request is sent. It then fills
     * the request from the guid, app info, cell info and wifi MACs.
     */
    public RawWupRequest createWupRequest(boolean allCity, byte fromType) {
        LogUtils.startTiming("createWupRequestWeatherData");
        LogUtils.t("WeatherProvider", "createWupRequestWeatherData allCity=" + allCity + ",fromType=" + fromType);
        if (!GuidManager.getInstance().isGuidValid()) {
            LogUtils.t("WeatherProvider", "createWupRequestWeatherData() return null");
            return null;
        } else {
            WeatherDataStore.fastStore.setLastWupRequestTime(System.currentTimeMillis());
            ReqWeatherInfoExV2 req = new ReqWeatherInfoExV2();
            req.sGuid = GuidManager.getInstance().getGuidHex();
            req.sQUA2 = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA2_3);
            req.sCell = GeolocationManager.getInstance().getCellInfo(true, true);
            req.vMacs = GeolocationManager.getInstance().getWifiMacs();
            req.iAllCity = (allCity ? 1 : 0);
            LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData init", "createWupRequestWeatherData");
            LogUtils.t("WeatherProvider", "req.sGuid : " + req.sGuid);
            LogUtils.t("WeatherProvider", "req.sQUA2 : " + req.sQUA2);
            LogUtils.t("WeatherProvider", "req.sCell" + req.sCell);
            // A request with neither cell data nor wifi MACs is still built and returned; the only
            // difference is that an event is reported.
            if (TextUtils.isEmpty(req.sCell) && (req.vMacs == null || req.vMacs.size() == 0)) {
                WeatherDataStore.reportEvent("wup_req", false, null, "sCell and vMacs = null", this.fastData, null, null);
            } else {
                StatManager.getInstance().statUserAction("BVATQ01");
            }
            req.iReqType = 0;
            req.iForecastDays = 5;
            // These last-sent values feed toDebugJson. The MAC list is copied so that later
            // changes to the request's list leave the snapshot as it was.
            WeatherDataStore.lastCell = req.sCell;
            if (req.vMacs != null) {
                WeatherDataStore.lastWifiMacs = new ArrayList<>(req.vMacs);
            }
            WeatherDataStore.lastFromType = fromType;
            RawWupRequest request = new RawWupRequest();
            request.setServerName("w");
            request.setFuncName("getWeatherExV2");
            request.put("req", req);
            // Registering this provider as the request callback routes the reply to
            // onWUPTaskSuccess or onWUPTaskFail.
            request.setRequestCallBack(this);
            StatManager.getInstance().statUserAction("BVATQ03");
            LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData return", "createWupRequestWeatherData");
            return request;
        }
    }

    @Override
    public void onPushLbsChange(int iMcc) {
        LogUtils.t("WeatherProvider", "onPushLbsChange " + iMcc);
        // Location changes ask for single-city data with from type 6 and no callback, so the
        // one-minute throttle applies to them.
        requestWeatherData(false, null, (byte) 6);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        LogUtils.startTiming("RspWeatherInfoExV2");
        // Reset first, so a new request is allowed however this reply is handled below.
        WeatherDataStore.fastStore.setLastWupRequestTime(0);
        Integer retCode = wupResponse.getReturnCode();
        WeatherCallback callback = null;
        if (!(wupRequest.getBindObject() == null || !(wupRequest.getBindObject() instanceof WeakCallback))) {
            callback = (WeakCallback) wupRequest.getBindObject();
        }
        WeatherInfoData weatherData = new WeatherInfoData();
        weatherData.retCode = retCode;
        if (retCode != null) {
            LogUtils.t("WeatherProvider", "retCode : " + retCode);
            if (retCode.intValue() == 0) {
                Object res = wupResponse.getResponseData("res");
                if (res == null || !(res instanceof RspWeatherInfoExV2)) {
                    WeatherDataStore.reportEvent("wup_res_fai", false, retCode, "getResponseData null ", this.fastData, null, null);
                } else {
                    RspWeatherInfoExV2 rspWeatherInfoExV2 = (RspWeatherInfoExV2) res;
                    LogUtils.t("WeatherProvider", "handleWupWeatherData");
                    if (rspWeatherInfoExV2.stWeatherInfo != null) {
                        // The inner result code maps to a status: 0 gives status 0, a code that
                        // WeatherInfoData recognises gives 3, and any other code gives 6. When
                        // stWeatherInfo is null, no status is assigned here.
                        if (rspWeatherInfoExV2.stWeatherInfo.iRetCode == 0) {
                            weatherData.status = 0;
                        } else if (WeatherInfoData.isKnownErrorCode(rspWeatherInfoExV2.stWeatherInfo.iRetCode)) {
                            weatherData.status = 3;
                        } else {
                            weatherData.status = 6;
                        }
                    }
                    weatherData.weatherInfo = rspWeatherInfoExV2.stWeatherInfo;
                    weatherData.extInfo = rspWeatherInfoExV2.extInfo;
                }
            } else {
                LogUtils.t("WeatherProvider", "retCode failed " + retCode);
                WeatherDataStore.reportEvent("wup_res_fai", false, retCode, "retCode failed ", this.fastData, null, null);
            }
        } else {
            WeatherDataStore.reportEvent("wup_res_fai", false, null, "retCode is null", this.fastData, null, null);
        }
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData rsp", "RspWeatherInfoExV2");
        // Only status 0 goes on to validation; any other status is broadcast through
        // notifyRequestStatus.
        if (weatherData.status != 0) {
            WeatherDataStore.notifyRequestStatus(weatherData.status);
            StatManager.getInstance().statUserAction("BVATQ06");
        } else if (checkWeatherInfoExV2(weatherData.weatherInfo)) {
            // The snapshot is saved before the full record, and listeners hear of the change only
            // if the full record is saved.
            saveFastData(weatherData.weatherInfo);
            LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData rsp saveFastData", "RspWeatherInfoExV2");
            if (WeatherDataStore.saveWeatherInfo(weatherData, false)) {
                LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData rsp saveWeatherInfo", "RspWeatherInfoExV2");
                WeatherDataStore.notifyWeatherChanged(this.fastData);
            }
            StatManager.getInstance().statUserAction("BVATQ04");
        } else {
            // Data that fails checkWeatherInfoExV2 is broadcast as status 6, while the callback
            // below still receives weatherData with its status unchanged.
            WeatherDataStore.reportEvent("wup_res_suc", false, retCode, "checkWeatherInfoExV2 failed ", this.fastData, weatherData.weatherInfo, null);
            WeatherDataStore.notifyRequestStatus(6);
            StatManager.getInstance().statUserAction("BVATQ06");
        }
        // Every branch above reaches the callback, which receives whatever status and body
        // weatherData ended with.
        if (callback != null) {
            callback.onCallBack(weatherData, Bundle.EMPTY);
        }
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "createWupRequestWeatherData rsp end", "RspWeatherInfoExV2");
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequest) {
        LogUtils.t("WeatherProvider", "onWUPTaskFail" + wupRequest.getErrorCode());
        WeatherDataStore.fastStore.setLastWupRequestTime(0);
        WeatherDataStore.notifyRequestStatus(4);
        WeatherDataStore.reportEvent("wup_res_fai", false, Integer.valueOf(wupRequest.getErrorCode()), "onWUPTaskFail", this.fastData, null, null);
        WeatherCallback callback = null;
        if (!(wupRequest.getBindObject() == null || !(wupRequest.getBindObject() instanceof WeakCallback))) {
            callback = (WeakCallback) wupRequest.getBindObject();
        }
        if (callback != null) {
            WeatherInfoData weatherData = new WeatherInfoData();
            weatherData.status = 4;
            callback.onCallBack(weatherData, Bundle.EMPTY);
        }
        StatManager.getInstance().statUserAction("BVATQ06");
    }

    /**
     * Checks run in this order: non-null body, non-empty city name, inner result code 0, at least
     * one entry in weathers, then for the first entry a current temperature other than -1000 and a
     * non-empty description. Passing the city and description checks means saveFastWeatherData
     * will not reject the snapshot for those fields. The BVATQ02 stat is counted once the city
     * check passes, even if a later check fails.
     */
    public boolean checkWeatherInfoExV2(WeatherInfoExV2 weatherInfoExV2) {
        if (weatherInfoExV2 == null) {
            LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2 == null");
            return false;
        } else if (TextUtils.isEmpty(weatherInfoExV2.sCityName)) {
            LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2.sCityName == null");
            return false;
        } else {
            StatManager.getInstance().statUserAction("BVATQ02");
            if (weatherInfoExV2.iRetCode != 0) {
                LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2.iRetCode =" + weatherInfoExV2.iRetCode);
                return false;
            } else if (weatherInfoExV2.weathers == null || weatherInfoExV2.weathers.size() == 0) {
                LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2.weathers = null");
                return false;
            } else {
                WeatherInfo2 weatherInfo = weatherInfoExV2.weathers.get(0);
                if (weatherInfo.nCurrentT == -1000) {
                    LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2.nCurrentT = -1000");
                    return false;
                } else if (TextUtils.isEmpty(weatherInfo.sDweather)) {
                    LogUtils.t("WeatherProvider", "checkWeatherInfoExV2 weatherInfoExV2.sDweather = null");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Copies the first day's values and the header fields into fastData, then persists it through
     * the fast store. A failed save is only reported, and nothing is rolled back.
     */
    private void saveFastData(WeatherInfoExV2 weatherInfoExV2) {
        if (weatherInfoExV2 != null && weatherInfoExV2.weathers != null && weatherInfoExV2.weathers.size() > 0) {
            WeatherInfo2 weatherInfo = weatherInfoExV2.weathers.get(0);
            if (!(weatherInfoExV2.stAirQuality == null || TextUtils.isEmpty(weatherInfoExV2.stAirQuality.sQuality))) {
                this.fastData.quality = weatherInfoExV2.stAirQuality.sQuality;
            } else if (!TextUtils.equals(this.fastData.city, weatherInfoExV2.sCityName)) {
                this.fastData.quality = null;
            }
            // Only the first warning is used. Without a named warning, the level resets to 0 and
            // the name to empty; a level string that cannot be parsed also gives 0.
            if (weatherInfoExV2.vWarnings == null || weatherInfoExV2.vWarnings.size() <= 0 || TextUtils.isEmpty(weatherInfoExV2.vWarnings.get(0).sName)) {
                this.fastData.warningLevel = 0;
                this.fastData.warningName = "";
            } else {
                WebWeatherWarningInfo webWeatherWarningInfo = weatherInfoExV2.vWarnings.get(0);
                this.fastData.warningLevel = StringUtils.parseInt(webWeatherWarningInfo.sLevel, 0);
                this.fastData.warningName = webWeatherWarningInfo.sName;
            }
            this.fastData.iconIdx = weatherInfo.iIconIdx;
            this.fastData.weatherName = weatherInfo.sDweather;
            this.fastData.value = weatherInfo.nCurrentT;
            this.fastData.updateTime = weatherInfoExV2.lUpdateTime;
            this.fastData.city = weatherInfoExV2.sCityName;
            this.fastData.url = weatherInfoExV2.sUrl;
            if (!WeatherDataStore.fastStore.saveFastWeatherData(this.fastData)) {
                WeatherDataStore.reportEvent("save_fast", false, null, "saveData failed", this.fastData, null, null);
            }
        }
    }

    /**
     * Follows the same validate, snapshot, store and notify order as a successful reply, but uses
     * parsed push bytes. It has no callback and leaves the throttle alone, and invalid data is
     * dropped with no status broadcast.
     */
    public void handlePushWeatherData(byte[] byData) {
        LogUtils.t("WeatherProvider", "handlePushWeatherData");
        WeatherInfoExV2 weatherInfoExV2 = WeatherDataStore.parseWeatherInfo(byData);
        if (checkWeatherInfoExV2(weatherInfoExV2)) {
            saveFastData(weatherInfoExV2);
            if (WeatherDataStore.savePushWeatherInfo(weatherInfoExV2)) {
                WeatherDataStore.notifyWeatherChanged(this.fastData);
            }
            StatManager.getInstance().statUserAction("BVATQ05");
        }
    }

    public JSONObject toDebugJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("last_cell", WeatherDataStore.lastCell);
        ArrayList<Long> wifiMacs = WeatherDataStore.lastWifiMacs;
        if (wifiMacs == null || wifiMacs.size() <= 0) {
            obj.put("last_wifimac", "");
        } else {
            // Each MAC is followed by a comma, so a list of 1 and 2 becomes "1,2,".
            StringBuilder items = new StringBuilder();
            for (Long value : wifiMacs) {
                items.append(value).append(",");
            }
            obj.put("last_wifimac", items.toString());
        }
        obj.put("last_from", WeatherDataStore.lastFromType);
        obj.put("fast_value", this.fastData.value);
        obj.put("fast_city", this.fastData.city);
        obj.put("fast_weatherName", this.fastData.weatherName);
        obj.put("fast_iconIdx", this.fastData.iconIdx);
        obj.put("fast_updateTime", this.fastData.updateTime);
        obj.put("fast_saveTime", this.fastData.saveTime);
        obj.put("fast_quality", this.fastData.quality);
        // Written as a string; 0 means no request is outstanding.
        obj.put("wup_request_time", String.valueOf(WeatherDataStore.fastStore.getLastWupRequestTime()));
        return obj;
    }
}
