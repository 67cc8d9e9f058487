/*
 * Keeps one shared helper that builds a RechargeDialog from JSON on the activity recorded by
 * ActivityHandler and shows it. dismiss closes the dialog shown last.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import android.content.DialogInterface;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.view.RechargeDialog;

import org.json.JSONObject;

public class RechargeDialogHelper {
    private static RechargeDialogHelper instance = null;
    private RechargeDialog dialog = null;

    /**
     * The helper is created on the first call and reused after that.
     */
    public static RechargeDialogHelper getInstance() {
        if (instance == null) {
            instance = new RechargeDialogHelper();
        }
        return instance;
    }


    public void show(JSONObject json, ValueCallback<RechargeDialogResult> callback, int startType) {

        // Each call builds a new dialog and overwrites the field, so dismiss acts only on the
        // newest dialog.
        dialog = new RechargeDialog(ActivityHandler.getInstance().getRecordActivity(), json,
                callback);
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void dismiss() {
        // Does nothing if show was never called.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
