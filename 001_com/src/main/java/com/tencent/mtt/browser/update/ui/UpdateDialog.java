package com.tencent.mtt.browser.update.ui;

import MTT.UpgradeRsp;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.MttDialog;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.xiafan.R;

/**
 * The full-update dialogs: the offer (button 100 install, 101 cancel) and the forced download's
 * progress (button 101 exits).
 */
public class UpdateDialog {
    /** Set by the offer's owner when install was chosen, read when the dialog goes away. */
    public boolean installRequested = false;

    private MttDialog dialog;

    public void show(UpgradeRsp rsp, View.OnClickListener clickListener,
                     DialogInterface.OnDismissListener dismissListener) {
        dismiss();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(rsp.title);
        builder.addPositiveButton(MttResources.getString(R.string.install), 1);
        builder.addNegativeButton(MttResources.getString(R.string.cancel), 3);
        dialog = builder.create();
        dialog.setContent(rsp.description);
        dialog.setOnButtonClickListener(clickListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public void cancel() {
        dismiss();
    }

    public void showDownloading(DownloadTask task, View.OnClickListener exitListener) {
        dismiss();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(MttResources.getString(R.string.downloading));
        builder.addNegativeButton(MttResources.getString(R.string.update_exit), 3);
        dialog = builder.create();
        dialog.setContent(String.format(MttResources.getString(R.string.update_progress), task.getProgress()));
        dialog.setOnButtonClickListener(exitListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setProgress(int progress) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setContent(String.format(MttResources.getString(R.string.update_progress), progress));
        }
    }

    public void showDownloadFailed() {
        dismiss();
        MttToaster.show(MttResources.getString(R.string.update_download_failed), 0);
    }

    public void showTaskCreateFailed() {
        MttToaster.show(MttResources.getString(R.string.update_task_create_failed), 0);
    }

    public void showNoSdcard() {
        MttToaster.show(MttResources.getString(R.string.no_sdcard), 0);
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
