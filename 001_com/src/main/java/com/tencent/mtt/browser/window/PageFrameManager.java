package com.tencent.mtt.browser.window;

import android.app.Activity;
import android.view.View;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.xiafan.R;

/**
 * Page-frame chores of the browser window: refreshing the pages after a display change and the
 * first-use guide of volume-key paging.
 */
public class PageFrameManager {
    private static PageFrameManager sInstance;
    private boolean allPagesDirty = false;

    public static synchronized PageFrameManager getInstance() {
        if (sInstance == null) {
            sInstance = new PageFrameManager();
        }
        return sInstance;
    }

    /** all: the next refreshPages refreshes every page, not only the current one. */
    public void markPagesDirty(boolean all) {
        allPagesDirty = all;
    }

    public void refreshPages() {
        BrowserWindowManager.getInstance().refreshPages(false, allPagesDirty);
        allPagesDirty = false;
    }

    /**
     * Asks whether the volume keys should turn pages; the answer is stored as the setting, and
     * uiToggleListener hears the click.
     */
    public void showVolumeTurnPageGuide(final View.OnClickListener uiToggleListener) {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        final AlertDialog2 dialog = new DialogBuilder()
                .setMessage(ResourceUtils.getString(R.string.toolbarVolumeTurnPage))
                .setPositiveButton(ResourceUtils.getString(R.string.dialog_confirm), AlertDialog2.BUTTON_STYLE_MAIN)
                .setNegativeButton(ResourceUtils.getString(R.string.dialog_cancel), AlertDialog2.BUTTON_STYLE_SECONDARY)
                .create(activity);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingManager settings = UserSettingManager.getInstance();
                settings.setInt("key_volume_turn_page_mode", v.getId() == AlertDialog2.ID_POSITIVE ? 2 : 1);
                settings.setBoolean("key_volume_turn_page_setted", true);
                dialog.dismiss();
                if (uiToggleListener != null) {
                    uiToggleListener.onClick(v);
                }
            }
        });
        dialog.show();
    }
}
