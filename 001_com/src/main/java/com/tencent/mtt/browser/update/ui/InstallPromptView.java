package com.tencent.mtt.browser.update.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.MttDialog;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.xiafan.R;

import java.io.File;

/**
 * Prompts around a downloaded update package: install it (forced prompts can't be put off), or,
 * with no package yet, download it (button 100) or exit (101).
 */
public class InstallPromptView {
    private MttDialog dialog;

    public void showInstallPrompt(final String path, String title, String text, final boolean force) {
        dismiss();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        builder.addPositiveButton(MttResources.getString(R.string.install), 1);
        if (!force) {
            builder.addNegativeButton(MttResources.getString(R.string.later), 3);
        }
        dialog = builder.create();
        dialog.setContent(text);
        dialog.setCancelable(!force);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == 100) {
                    install(path);
                }
                // A forced prompt stays up: the old version may not be used any more.
                if (!force || v.getId() != 100) {
                    dismiss();
                }
            }
        });
        dialog.show();
    }

    public void showDownloadPrompt(View.OnClickListener listener) {
        dismiss();
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(MttResources.getString(R.string.install_prompt_title));
        builder.addPositiveButton(MttResources.getString(R.string.update_download), 1);
        builder.addNegativeButton(MttResources.getString(R.string.update_exit), 3);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(listener);
        dialog.show();
    }

    static void install(String path) {
        if (path == null || !new File(path).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHolder.getAppContext().startActivity(intent);
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
