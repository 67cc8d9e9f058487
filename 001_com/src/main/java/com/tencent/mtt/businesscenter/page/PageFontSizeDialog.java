package com.tencent.mtt.businesscenter.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

/**
 * Lets the user pick the page text size (percent of normal). The choice goes to the frame as
 * message 20, which hands it to the font size service as a user change.
 */
public class PageFontSizeDialog {
    static final int[] SIZES = {80, 90, 100, 110, 120, 150};

    private final AlertDialog dialog;

    public PageFontSizeDialog(Activity activity) {
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = SIZES[i] + "%";
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(R.string.fontSizeTitle))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        QBContext.getInstance().getService(IFrameworkDelegate.class)
                                .handleMttMessage(20, SIZES[which], 0, Boolean.TRUE, 0);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
