package com.tencent.mtt.browser.weather;

import MTT.WeatherInfoExV2;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Keeps the last weather answer (the Jce data in the "weather.dat" file of the app's data folder),
 * the summary store, what the last request was made from, and tells listeners (events
 * "browser.weather.changed" and "browser.weather.status") what happened.
 */
class WeatherDataStore {
    static final FastWeatherStore fastStore = new FastWeatherStore();
    static String lastCell;
    static ArrayList<Long> lastWifiMacs;
    static byte lastFromType;

    private static File file() {
        return new File(FileUtils.getDataDir(), "weather.dat");
    }

    /** The saved answer, its save time being the file's; null without one. */
    static WeatherInfoData loadWeatherInfo() {
        File f = file();
        if (!f.exists()) {
            return null;
        }
        ByteBuffer buffer = FileUtils.read(f);
        if (buffer == null || buffer.position() == 0) {
            return null;
        }
        byte[] bytes = Arrays.copyOf(buffer.array(), buffer.position());
        WeatherInfoData data = new WeatherInfoData();
        data.weatherInfo = parseWeatherInfo(bytes);
        data.saveTime = f.lastModified();
        return data;
    }

    static WeatherInfoExV2 parseWeatherInfo(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            JceInputStream in = new JceInputStream(bytes);
            in.setServerEncoding("UTF-8");
            WeatherInfoExV2 info = new WeatherInfoExV2();
            info.readFrom(in);
            return info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean saveWeatherInfo(WeatherInfoData data, boolean fromPush) {
        if (data == null || data.weatherInfo == null) {
            return false;
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding("UTF-8");
        data.weatherInfo.writeTo(out);
        boolean saved = FileUtils.save(file(), out.toByteArray());
        if (saved) {
            data.saveTime = System.currentTimeMillis();
        }
        return saved;
    }

    static boolean savePushWeatherInfo(WeatherInfoExV2 info) {
        WeatherInfoData data = new WeatherInfoData();
        data.weatherInfo = info;
        return saveWeatherInfo(data, true);
    }

    static void notifyWeatherChanged(FastWeatherData fastData) {
        EventEmiter.getDefault().emit(new EventMessage("browser.weather.changed", fastData));
    }

    static void notifyRequestStatus(int status) {
        EventEmiter.getDefault().emit(new EventMessage("browser.weather.status", Integer.valueOf(status)));
    }

    /** A statistics event of the weather requests. */
    static void reportEvent(String action, boolean fromPush, Integer retCode, String message, FastWeatherData fastData,
                            WeatherInfoExV2 info, String extra) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("push", fromPush ? "1" : "0");
        params.put("ret", String.valueOf(retCode));
        params.put("msg", message);
        params.put("city", fastData == null ? "" : String.valueOf(fastData.city));
        params.put("from", String.valueOf(lastFromType));
        if (extra != null) {
            params.put("extra", extra);
        }
        StatManager.getInstance().statEvent("MTT_WEATHER_REQUEST", params);
    }
}
