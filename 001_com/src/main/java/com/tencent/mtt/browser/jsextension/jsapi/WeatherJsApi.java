/*
 * Exposes two weather actions to web pages after the domain check, both through the
 * WeatherProvider singleton. getWeatherInfo returns cached weather as a JSON string and also
 * requests fresh data, which is delivered later through callbackId. syncWeatherInfo only triggers
 * a refresh, and any other action returns null.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.weather.WeatherCallback;
import com.tencent.mtt.browser.weather.WeatherInfoData;
import com.tencent.mtt.browser.weather.WeatherProvider;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.logcontroller.facade.ILogService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * weather jsapi类
 * 
 */
public class WeatherJsApi extends JsApiBase {
  protected JsHelper jsExtension = null;
  String moduleName = "weather";
  private HashMap<String, String> actionMap = null;

  public WeatherJsApi(JsHelper mJS) {
    jsExtension = mJS;
    actionMap = new HashMap<String, String>();
    actionMap.put("getWeatherInfo", "weather.getWeatherInfo");
    actionMap.put("syncWeatherInfo", "weather.syncWeatherInfo");
  }

  @Override
  public String exec(String action, String callbackId, JSONObject argsJson) {
    JsHelper.statJsApiCall("WeatherJsApi", action);
    String method = actionMap.get(action);
    if(!TextUtils.isEmpty(method) && !jsExtension.checkCanJsApiVisit_QQDomain(method)) {
      JsHelper.statJsApiCheckDomainFail("WeatherJsApi", action);
      return null;
    }
    if ("getWeatherInfo".equals(action)) {
      return getWeatherInfo(callbackId, argsJson);
    } else if ("syncWeatherInfo".equals(action))
    {
      // The refresh has no callback, so the page gets null back and never receives a reply.
      WeatherProvider.getInstance().requestWeatherData(false,null,(byte) 3);
    }
    return null;
  }

  /**
   * 以jsonobject同步返回天气数据，并异步请求天气数据，通过callbackId返回
   */
  private String getWeatherInfo(final String callbackId, JSONObject argsJson) {
    JsHelper.statJsApiCall("WeatherJsApi");
    // Debug is on whenever the key "debug" is present in the arguments, whatever its value. It
    // adds logging, and the asynchronous reply also triggers a log upload.
    final boolean debug = argsJson.has("debug");// 判断是否开启调试
    // The cache is read before fresh data is requested, so the synchronous answer reflects the
    // cache as it was at call time.
    WeatherInfoData weatherData = WeatherProvider.getInstance().getCachedWeatherInfo(false);
    WeatherProvider.getInstance().requestWeatherData(true, new WeatherCallback() {
      @Override
      public void onCallBack(WeatherInfoData data, Bundle b) {
        try {
          // Any error while building or sending the asynchronous reply is only logged, so the page
          // just gets no callback.
          JSONObject newobj = data.toJSONObject(debug);// 以jsonobject格式输出异步天气数据
          jsExtension.sendSuccJsCallback(callbackId, newobj);
          if (debug) {
            Logs.d("WeatherJsApi", "callback=" + newobj.toString());
            ILogService pService = QBContext.getInstance().getService(ILogService.class);
            pService.uploadLog(System.currentTimeMillis(), "Weather");
          }
        } catch (Exception e) {
          Logs.d("WeatherJsApi", "jsGetWeatherInfo" + e);
        }
      }
    }, (byte) 3);
    try {
      JSONObject obj = weatherData.toJSONObject(debug);
      if (debug) {
        Logs.d("WeatherJsApi", "result=" + obj.toString());
      }
      return obj.toString();
    } catch (Exception e) {
      Logs.d("WeatherJsApi", "jsGetWeatherInfo" + e);
      JsHelper.statJsApiCallFail("WeatherJsApi");
      return null;
    }
  }

}
