/*
 * Shows non-cancelable dialogs for the video alert-window case: showWithGuide offers an
 * open-settings button that forwards to the IAlertSettingListener given at construction, while
 * showWithoutGuide shows only an acknowledgement button. Both build through DialogBuilder, turn
 * auto-dismiss off and close the dialog from their own click handler, so each handled button id
 * must call dismiss itself.
 */
package com.tencent.mtt.browser.video.external.controller;

import android.os.Build;
import android.view.View;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.video.browser.export.player.ui.IAlertSettingListener;
import com.tencent.mtt.video.browser.export.player.ui.IAlertWndHinter;
import com.tencent.xiafan.R;

public class AlertHinter implements IAlertWndHinter
{
    /**
     * May be null; the settings click checks it before calling onPositive.
     */
    IAlertSettingListener listener;
    public AlertHinter(IAlertSettingListener listener)
    {
        this.listener = listener;
    }
    
    public void showWithGuide()
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(ResourceUtils.getString(R.string.video_alert_wnd_open_setting), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        final AlertDialog2 dialog = builder.create();
        dialog.setCancelable(false);

        dialog.setOnButtonClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Id 100 runs the listener first and then closes the dialog, id 101 only closes
                // it, and any other id leaves the dialog open.
                switch (v.getId()) {
                    case 100:
                        if (listener != null) {
                            listener.onPositive();
                        }
                        dialog.dismiss();
                        break;
                    case 101:
                        dialog.dismiss();
                }
            }
        });

        dialog.setTipsText(ResourceUtils.getString(R.string.video_alert_wnd_tip), true);
        dialog.setAutoDismiss(false);
        dialog.show();
    }

    public void showWithoutGuide()
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setNegativeButton(ResourceUtils.getString(R.string.ok), 3);
        final AlertDialog2 dialog = builder.create();
        dialog.setCancelable(false);

        dialog.setOnButtonClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only id 101 is handled; other ids leave the dialog showing because auto-dismiss
                // is off.
                switch (v.getId()) {
                    case 101:
                        dialog.dismiss();
                }
            }
        });

        // API level 23 gets its own tip text; every other level shares the tip used by
        // showWithGuide.
        if (Build.VERSION.SDK_INT == 23) {
            dialog.setTipsText(ResourceUtils.getString(R.string.video_alert_wnd_tip_m), true);
        } else {
            dialog.setTipsText(ResourceUtils.getString(R.string.video_alert_wnd_tip), true);
        }

        dialog.setAutoDismiss(false);
        dialog.show();
    }
}
