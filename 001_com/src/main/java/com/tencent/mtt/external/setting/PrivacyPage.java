package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Privacy page (id 9): whether pages may save passwords ("setting_key_save_password", 3 = never),
 * and the way to the clear data page.
 */
final class PrivacyPage extends SettingPage {
    public PrivacyPage(Context context, Bundle data) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.privacySavePassword),
                UserSettingManager.getInstance().getInt("setting_key_save_password", 4) != 3,
                new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        UserSettingManager.getInstance().setInt("setting_key_save_password", on ? 4 : 3);
                        BrowserWindowManager.getInstance().postSavePasswordChanged();
                    }
                });
        SettingRows.link(group, 2, ResourceUtils.getString(R.string.clearSettingTitle), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener != null) {
                    settingListener.showPage(2, null);
                }
            }
        });
    }
}
