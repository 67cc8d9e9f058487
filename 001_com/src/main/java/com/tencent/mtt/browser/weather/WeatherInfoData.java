package com.tencent.mtt.browser.weather;

import MTT.WeatherInfo2;
import MTT.WeatherInfoExV2;
import MTT.WebWeatherWarningInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A weather answer: its status (0 fresh, 1 no GUID, 2 expired, 4 request failed, 5 nothing
 * cached, 6 invalid data), the server's code and data, and when it was saved.
 */
public class WeatherInfoData {
    public int status = 0;
    public Integer retCode;
    public String errorMsg;
    public WeatherInfoExV2 weatherInfo;
    public HashMap<String, String> extInfo;
    public long saveTime;

    /** Server codes that mean "no weather for that place" rather than a failure. */
    public static boolean isKnownErrorCode(int code) {
        return code == 1 || code == 2 || code == 3;
    }

    /** The answer as JSON for pages; debug adds the status details. */
    public JSONObject toJSONObject(boolean debug) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", status);
            if (debug) {
                obj.put("retCode", retCode);
                obj.put("errorMsg", errorMsg);
                obj.put("saveTime", saveTime);
            }
            if (weatherInfo != null) {
                obj.put("city", weatherInfo.sCityName);
                obj.put("updateTime", weatherInfo.lUpdateTime);
                obj.put("url", weatherInfo.sUrl);
                if (weatherInfo.stAirQuality != null) {
                    obj.put("quality", weatherInfo.stAirQuality.sQuality);
                }
                JSONArray days = new JSONArray();
                if (weatherInfo.weathers != null) {
                    for (WeatherInfo2 day : weatherInfo.weathers) {
                        JSONObject d = new JSONObject();
                        d.put("weather", day.sDweather);
                        d.put("temperature", day.nCurrentT);
                        d.put("icon", day.iIconIdx);
                        days.put(d);
                    }
                }
                obj.put("weathers", days);
                JSONArray warnings = new JSONArray();
                if (weatherInfo.vWarnings != null) {
                    for (WebWeatherWarningInfo w : weatherInfo.vWarnings) {
                        JSONObject d = new JSONObject();
                        d.put("name", w.sName);
                        d.put("level", w.sLevel);
                        warnings.put(d);
                    }
                }
                obj.put("warnings", warnings);
            }
            if (extInfo != null) {
                JSONObject ext = new JSONObject();
                for (Map.Entry<String, String> e : extInfo.entrySet()) {
                    ext.put(e.getKey(), e.getValue());
                }
                obj.put("ext", ext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
