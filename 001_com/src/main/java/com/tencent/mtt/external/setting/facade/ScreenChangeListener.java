package com.tencent.mtt.external.setting.facade;

import android.app.Activity;

/**
 * Told by the rotation service when an activity's orientation changed.
 */
public interface ScreenChangeListener {
    void onScreenChange(Activity activity, int orientation);
}
