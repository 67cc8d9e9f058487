package com.tencent.mtt.browser.share.export.devicebind;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.share.export.lan.TransferDialog;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.xiafan.R;

/**
 * Shows how a share to a bound device goes: upload progress (-1 failed), then sent or failed.
 * Cancelling the progress goes to the callback. Ending a share frees the one-share slot.
 */
public class ShareStatusController {
    private final DeviceGroupBindController owner;
    private ProgressDialog progress;
    private TransferDialog.Callback callback;

    public ShareStatusController(DeviceGroupBindController owner) {
        this.owner = owner;
    }

    public void attach(Activity activity, ShareMessage message) {
        dismiss();
        progress = new ProgressDialog(activity);
        progress.setTitle(message == null ? null : message.title);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        progress.show();
    }

    public void setCallback(TransferDialog.Callback callback) {
        this.callback = callback;
    }

    public void updateProgress(int percent, String text) {
        if (progress == null) {
            return;
        }
        if (percent < 0) {
            MttToaster.show(ResourceUtils.getString(R.string.share_failed), Toast.LENGTH_SHORT);
            dismiss();
            return;
        }
        progress.setProgress(percent);
        if (text != null) {
            progress.setMessage(text);
        }
    }

    public void onSendSuccess(Bundle data) {
        dismiss();
        DeviceBindRequestManager.getInstance().finishShare();
    }

    public void onSendFail(Bundle data, boolean showTip) {
        dismiss();
        DeviceBindRequestManager.getInstance().finishShare();
        if (showTip) {
            MttToaster.show(ResourceUtils.getString(R.string.share_failed), Toast.LENGTH_SHORT);
        }
    }

    public void dismiss() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }
}
