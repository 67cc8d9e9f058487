package com.tencent.mtt.browser.weather;

import android.os.Bundle;

/** Gets the weather a request produced (its status says whether it is fresh). */
public interface WeatherCallback {
    void onCallBack(WeatherInfoData data, Bundle params);
}
