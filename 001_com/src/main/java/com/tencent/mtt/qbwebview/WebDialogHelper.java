package com.tencent.mtt.qbwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.xiafan.R;

/** The dialogs a web page asks for: location permission and form resubmission. */
public class WebDialogHelper {
    /** Hands the user's answer to the engine's geolocation callback (the answer is not kept). */
    public static class GeolocationCallbackAdapter {
        private final GeolocationPermissionsCallback callback;

        public GeolocationCallbackAdapter(GeolocationPermissionsCallback callback) {
            this.callback = callback;
        }

        public void invoke(String origin, boolean allow) {
            callback.invoke(origin, allow, false);
        }
    }

    /** Asks whether origin may know the location; without an activity it is refused. */
    public static void showGeolocationPrompt(Activity activity, final String origin, final GeolocationCallbackAdapter callback) {
        if (activity == null) {
            callback.invoke(origin, false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(String.format(ResourceUtils.getString(R.string.geolocation_prompt), origin))
                .setPositiveButton(ResourceUtils.getString(R.string.geolocation_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true);
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.geolocation_deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false);
                    }
                })
                .show();
    }

    /** Asks whether to send the form again: yes sends "resend", no or cancel sends "dontResend". */
    public static void showFormResubmission(final Message dontResend, final Message resend) {
        Activity activity = com.tencent.mtt.base.functionwindow.ActivityHandler.getInstance().getRecordActivity();
        if (activity == null) {
            dontResend.sendToTarget();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(ResourceUtils.getString(R.string.form_resubmit_message))
                .setPositiveButton(ResourceUtils.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resend.sendToTarget();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontResend.sendToTarget();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dontResend.sendToTarget();
                    }
                })
                .show();
    }
}
