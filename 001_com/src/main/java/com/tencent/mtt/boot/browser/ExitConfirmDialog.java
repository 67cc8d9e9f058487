/*
 * Shows a non-cancelable exit notice only on x86 devices, where canShowExitDialog returns false.
 * Its single confirm button finishes the given activity and kills the process, and one shared
 * instance keeps the last activity passed in.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.xiafan.R;

public class ExitConfirmDialog implements DialogInterface.OnClickListener {

    private static ExitConfirmDialog INSTANCE = null;

    Activity activity;

    public static synchronized ExitConfirmDialog getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExitConfirmDialog();
        }
        return INSTANCE;
    }

    /**
     * 返回 true 时不显示退出提示.
     */
    public boolean canShowExitDialog() {
        return !BaseSettings.getInstance().isX86();
    }

    /**
     * canShowExitDialog 返回 false 且 activity 非空时显示提示, 确认后结束进程.
     */
    public void showExitDialog(Activity activity) {
        // On non-x86 devices nothing is shown, and a null activity also shows nothing.
        if (!canShowExitDialog()) {
            if (activity != null) {
                this.activity = activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setCancelable(false);
                builder.setMessage(
                        ResourceUtils.getString(R.string.exit_dialog_message));
                builder.setPositiveButton(
                        ResourceUtils.getString(R.string.exit_dialog_confirm), this);
                builder.show();
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored because the only button is the positive one; the stored
        // activity finishes first, then the current process is killed.
        if (activity != null) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
