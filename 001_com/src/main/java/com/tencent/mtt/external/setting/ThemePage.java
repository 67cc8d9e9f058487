package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Theme page (id 61): night mode on, or back to the last day skin, and the way to the skins.
 */
final class ThemePage extends SettingPage implements View.OnClickListener {
    public ThemePage(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.themeNightMode),
                SkinManager.getInstance().isNightMode(), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        SkinManager.getInstance().resetSkin(on);
                    }
                });
        SettingRows.link(group, 5, ResourceUtils.getString(R.string.skinSettingTitle), null, this);
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            settingListener.showPage(v.getId(), null);
        }
    }
}
