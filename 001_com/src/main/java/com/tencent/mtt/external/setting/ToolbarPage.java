package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Toolbar and keys page (id 39): volume keys turn pages ("key_volume_turn_page_mode" 2 on, 1 off).
 */
final class ToolbarPage extends SettingPage {
    public ToolbarPage(Context context, Bundle data) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.toolbarVolumeTurnPage),
                UserSettingManager.getInstance().getVolumeTurnPageMode() == 2, new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        UserSettingManager.getInstance().setInt("key_volume_turn_page_mode", on ? 2 : 1);
                        UserSettingManager.getInstance().setBoolean("key_volume_turn_page_setted", true);
                    }
                });
    }
}
