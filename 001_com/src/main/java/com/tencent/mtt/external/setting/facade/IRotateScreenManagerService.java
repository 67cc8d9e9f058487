package com.tencent.mtt.external.setting.facade;

import android.app.Activity;
import android.view.View;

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

    /** A hover window (the tool button) shown in place of the toolbar while landscape hides it. */
    void addRotateWindow(View window);

    void removeRotateWindow(View window);
}
