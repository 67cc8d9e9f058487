/*
 * Sends the user from a floating-window permission hint to a settings screen, picking the target
 * activity through a chain of device checks. setAlertHinter fetches the hinter from a holder and
 * passes this object along as the listener argument. showAlertLiteWindowHint then asks
 * isDeviceAvailable whether the chosen activity resolves, and shows the hint with or without a
 * guide. onPositive launches the same activity chain that isDeviceAvailable probes, so the two
 * branch orders must stay in step. onNegative instead asks the media controller to switch screen
 * mode.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.player.ui.IAlertSettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertWndHinter;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

public class H5VideoAlertWndHintController implements IAlertSettingListener{
    /**
     * Used to read the package name, query the package manager and start activities, so it must be
     * non-null for onPositive and isDeviceAvailable.
     */
    private Context mContext;
    /**
     * Stays null until setAlertHinter gets a non-null holder; showAlertLiteWindowHint does nothing
     * while it is null.
     */
    private IAlertWndHinter mAlertHinter;
    private H5VideoMediaController mMediaController;

    public H5VideoAlertWndHintController(H5VideoMediaController mediaController, Context context){
        mContext = context;
        mMediaController = mediaController;
    }

    @Override
    public void onNegative() {
        // With no media controller the negative choice does nothing.
        if(mMediaController != null){
            // Passes the fixed code 103 to switchScreen; its meaning is defined by the media
            // controller.
            mMediaController.switchScreen(103);
        }
    }

    @Override
    public void onPositive() {
        // Every branch targets an explicit component. If that component is absent, startActivity
        // throws, and the catch below ignores the exception, so the callback returns without
        // opening anything.
        try {
            if (DeviceUtils.checkMIUIV5()) {
                Intent intent = new Intent("android.intent.action.MAIN");
                // NO_HISTORY keeps the settings activity out of the history stack once the user
                // leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop");
                // The package URI selects this app's own detail page.
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                mContext.startActivity(intent);

                LogUtils.d("videodev", "onPositive V5");
            } else if (DeviceUtils.checkMIUIV6()) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                // The extra carries this app's package name so the permission editor opens on it.
                intent.putExtra("extra_pkgname", mContext.getPackageName());
                mContext.startActivity(intent);

                LogUtils.d("videodev", "onPositive V6");
            } else if (DeviceUtils.checkMIUIV7()) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", mContext.getPackageName());
                mContext.startActivity(intent);

                LogUtils.d("videodev", "onPositive V7");
            } else if (DeviceUtils.getDeviceName().contains("HUAWEIP7") || DeviceUtils.getDeviceName().contains("PE-TL10")) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
                mContext.startActivity(intent);

            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
                mContext.startActivity(intent);


            }
        } catch (Exception e) {
        }
    }

    public void showAlertLiteWindowHint() {
        if (mAlertHinter != null) {
            // Shows the guide only when the settings activity actually resolves on this device.
            if (isDeviceAvailable()) {
                mAlertHinter.showWithGuide();
            } else {
                mAlertHinter.showWithoutGuide();
            }
        }
    }

    public void setAlertHinter(IVideoExtraAbilityControllerHolder  holder){
        if(holder != null){
             // The cast assumes the holder returns an IAlertWndHinter for this class key. A null
             // holder leaves any earlier hinter in place.
             mAlertHinter = (IAlertWndHinter)holder.getExtraAbility(IAlertWndHinter.class,this);
        }
    }

    /**
     * Builds the same explicit intent that onPositive launches, without flags, and reports whether
     * any activity resolves it. For example, a device that fails the three version checks and
     * whose name contains "PE-TL10" probes the notification management activity.
     */
    public boolean isDeviceAvailable() {
        Intent intent = new Intent();

        if (DeviceUtils.checkMIUIV5()) {
            intent.setAction("android.intent.action.MAIN");

            intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop");
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));

        } else if (DeviceUtils.checkMIUIV6()) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", mContext.getPackageName());

        } else if (DeviceUtils.checkMIUIV7()) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", mContext.getPackageName());

        } else if (DeviceUtils.getDeviceName().contains("HUAWEIP7") || DeviceUtils.getDeviceName().contains("PE-TL10")) {
            intent.setAction("android.intent.action.MAIN");
            intent.setClassName("com.huawei.systemmanager","com.huawei.notificationmanager.ui.NotificationManagmentActivity");
            return isIntentAvailable(mContext, intent);
        } else {
            intent.setAction("android.intent.action.MAIN");
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            return isIntentAvailable(mContext, intent);
        }
        return isIntentAvailable(mContext, intent);
    }


    /**
     * True when at least one activity matches the intent and false for a null intent. The context
     * must be non-null.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent != null) {
            return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
        } else {
            return false;
        }
    }
}
