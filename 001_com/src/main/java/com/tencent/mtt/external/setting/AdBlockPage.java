package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Ad block page (id 62): the ad filter switch, told to the open pages, and whether a toast says
 * that ads were blocked.
 */
final class AdBlockPage extends SettingPage {
    public AdBlockPage(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.adBlockSwitch),
                UserSettingManager.getInstance().isAdFilterEnabled(), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        UserSettingManager.getInstance().setAdFilterEnabled(on);
                        BrowserWindowManager.getInstance().postAdBlockChanged(on);
                    }
                });
        SettingRows.toggle(group, 2, ResourceUtils.getString(R.string.adBlockToastSwitch),
                UserSettingManager.getInstance().isAdBlockToastEnabled(), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        UserSettingManager.getInstance().setBoolean("mKey4AdBlockToast", on);
                    }
                });
    }
}
