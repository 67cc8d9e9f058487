package com.tencent.mtt.external.setting.facade;

import android.app.Activity;

/**
 * Orientation requests per activity, and the "rotate" setting applied when no request holds.
 * A null activity means the activity on record.
 */
public interface IRotateScreenManagerService {
    void setForbidRotate(boolean forbid);

    ActivityRotateMeta getMeta(Activity activity);

    void removeMeta(Activity activity);

    boolean requestRotate(Activity activity, int request);

    boolean requestRotate(Activity activity, int request, int level);

    void cancelRotate(Activity activity, int request, int level);

    void syncUserSetting(Activity activity);

    void notifySettingChanged();

    int getCurrentRequest();

    void addScreenChangeListener(ScreenChangeListener listener);

    void removeScreenChangeListener(ScreenChangeListener listener);

    void onScreenChange(Activity activity, int orientation);
}
