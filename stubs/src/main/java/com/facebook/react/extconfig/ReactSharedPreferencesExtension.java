package com.facebook.react.extconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the engine fork's hook that supplies the host's shared preferences.
 */
public interface ReactSharedPreferencesExtension {
    SharedPreferences getCustomSharedPreferences(Context context, String name, int mode);
}
