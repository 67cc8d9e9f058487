/*
 * Static helpers that read the system brightness and brightness mode through the application
 * context's ContentResolver, and that set or read a window's own brightness override.
 * getWindowBrightness reports brightness on a 0 to 100 scale, falling back to the system setting
 * when the window has no override.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;

import java.math.BigDecimal;

public abstract class ScreenBrightnessManager
{
  public static final int MIN_BRIGHTNESS_VALUE = 25;
  public static final int MAX_BRIGHTNESS_VALUE = 255;
  public static final int HALF_BRIGHTNESS_VALUE = 127;
  public static int mScreenBrightness = -1;
  public static int mScreenBrightnessMode = -1;
  private static final String TAG = "ScreenBrightnessManager";

  public static int getScreenBrightness()
  {
    // Falls back to the midpoint 127 when the setting is missing or the mode is automatic (mode
    // 1).
    int screenBrightness = 127;
    ContentResolver contentResolver = VideoManager.getInstance().getApplicationContext().getContentResolver();
    try
    {
      screenBrightness = Settings.System.getInt(contentResolver, "screen_brightness");
      if (getBrightnessMode() == 1)
        screenBrightness = 127;
    }
    catch (Settings.SettingNotFoundException e)
    {
      LogUtils.d("ScreenBrightnessManager", "SettingNotFoundException = " + e.getMessage());
    }
    return screenBrightness;
  }

  public static void setWindowBrightness(Window window, float value)
  {
    if (value != 0.0F)
    {
      if (value > 1.0F)
        value = 1.0F;
      LogUtils.d("ScreenBrightnessManager", "setWindowBrightness value = " + value);
      WindowManager.LayoutParams params = window.getAttributes();
      params.screenBrightness = value;
      window.setAttributes(params);
    }
  }

  public static int getWindowBrightness(Window window)
  {
    float currentGammaValue = 0;
    WindowManager.LayoutParams params = window.getAttributes();
    // Out-of-range values, such as the -1 of no override, fall back to the system value with
    // integer math: 127 gives 12700 / 255 = 49.
    if ((params.screenBrightness < 0.0F) || (params.screenBrightness > 1.0F))
      currentGammaValue = 100 * getScreenBrightness() / 255;
    else
      currentGammaValue = params.screenBrightness * 100.0F;
    BigDecimal b = new BigDecimal(currentGammaValue);
    // Rounding mode 4 is half-up, so an override of 0.456 gives 45.6 and returns 46.
    return b.setScale(0, 4).intValue();
  }

  public static int getBrightnessMode()
  {
    // Returns 0 when the mode setting cannot be found.
    int mode = 0;
    ContentResolver cr = VideoManager.getInstance().getApplicationContext().getContentResolver();
    try
    {
      mode = Settings.System.getInt(cr, "screen_brightness_mode");
    }
    catch (Settings.SettingNotFoundException e)
    {
      e.printStackTrace();
    }
    return mode;
  }

  public static void saveScreenStatus()
  {
    // Brightness is captured only in manual mode. In automatic mode, mScreenBrightness keeps its
    // earlier value, which is -1 by default.
    mScreenBrightnessMode = getBrightnessMode();
    if (mScreenBrightnessMode != 1)
      mScreenBrightness = getScreenBrightness();
  }

  public static void restoreScreenStatus(Window window)
  {
    // Passing -1 clears the window's override rather than reapplying a saved value.
    setWindowBrightness(window, -1.0F);
  }
}
