/*
 * Persists a compact snapshot of current weather, plus the time of the last outgoing weather
 * request, in the preferences file "weather_fast_data". saveFastWeatherData writes every field
 * through one editor and commits synchronously. The request-time getter and setter are read and
 * written by WeatherProvider to throttle requests.
 */
package com.tencent.mtt.browser.weather;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.multiproc.QBSharedPreferences;

public class FastWeatherStore {
    SharedPreferences prefs;

    public FastWeatherStore() {
        this.prefs = QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(), "weather_fast_data", 4);
    }

    public boolean saveFastWeatherData(FastWeatherData fastData) {
        // Snapshots without a city or weather name are rejected, and nothing is written when prefs
        // is null; the false result lets the caller report the failure.
        if (TextUtils.isEmpty(fastData.city) || TextUtils.isEmpty(fastData.weatherName) || this.prefs == null) {
            return false;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("key_weather_icon_idx", fastData.iconIdx);
        editor.putInt("key_weather_value", fastData.value);
        editor.putString("key_weather_city", fastData.city);
        editor.putString("key_weather_name", fastData.weatherName);
        editor.putString("key_weather_quality", fastData.quality);
        editor.putLong("key_weather_update_time", fastData.updateTime);
        // The save time is the local write time, separate from the server's update time stored
        // above.
        editor.putLong("key_weather_save_time", System.currentTimeMillis());
        editor.putString("key_weather_url", fastData.url);
        editor.putInt("key_weather_warning_level", fastData.warningLevel);
        editor.putString("key_weather_warning_name", fastData.warningName);
        editor.commit();
        return true;
    }

    public long getLastWupRequestTime() {
        if (this.prefs != null) {
            // A result of 0, whether never set or prefs is missing, makes the throttle let
            // requests through.
            return this.prefs.getLong("key_send_wup_request_time", 0);
        }
        return 0;
    }

    public void setLastWupRequestTime(long time) {
        if (this.prefs != null) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("key_send_wup_request_time", time);
            editor.commit();
        }
    }

}
