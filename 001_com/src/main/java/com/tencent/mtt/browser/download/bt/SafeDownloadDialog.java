package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.xiafan.R;

/**
 * The download dialog for a file the security check vouches for: name, size and the check's
 * verdict, with "download" (from the safe URL when the check gave one) and "cancel".
 */
public class SafeDownloadDialog {
    final Context context;
    final String iconUrl;
    DownloadInfo downloadInfo;
    DownloadDialogManager.DownloadParams params;
    String fileName;
    String sizeText;
    /** Shown at once, without waiting for the checks (download mode 2). */
    public boolean directShow;
    public SecurityCheckResult securityResult;
    AlertDialog2 dialog;

    public SafeDownloadDialog(Context context, String iconUrl) {
        this.context = context;
        this.iconUrl = iconUrl;
    }

    public void setDownloadInfo(DownloadInfo info) {
        downloadInfo = info;
    }

    public void setParams(DownloadDialogManager.DownloadParams params) {
        this.params = params;
    }

    public void setFileName(String name) {
        fileName = name;
    }

    public void setSizeText(String size) {
        sizeText = size;
    }

    public void showDialog() {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(fileName);
        builder.setPositiveButton(ResourceUtils.getString(R.string.dl_download), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        dialog = builder.create();
        String verdict = ResourceUtils.getString(securityResult != null
                ? R.string.download_security_safe : R.string.download_security_unknown);
        dialog.setMessage(TextUtils.isEmpty(sizeText) ? verdict : sizeText + "  " + verdict);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == AlertDialog2.ID_POSITIVE) {
                    startDownload();
                }
            }
        });
        dialog.show();
    }

    /** Downloads under the shown name, from the safe URL when the check found one. */
    void startDownload() {
        if (downloadInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(fileName)) {
            downloadInfo.fileName = fileName;
        }
        if (!TextUtils.isEmpty(downloadInfo.safeUrl)) {
            downloadInfo.originalUrl = downloadInfo.url;
            downloadInfo.url = downloadInfo.safeUrl;
            if (downloadInfo.mSafeUrlFileSize > 0) {
                downloadInfo.fileSize = downloadInfo.mSafeUrlFileSize;
            }
        }
        downloadInfo.hasChooserDlg = false;
        DownloadTaskManager.getInstance().addDownloadInfo(downloadInfo, true, true);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
