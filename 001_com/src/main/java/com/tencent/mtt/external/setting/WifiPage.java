package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Network page (id 26): load images on mobile data, and on wifi.
 */
final class WifiPage extends SettingPage {
    public WifiPage(Context context, Bundle data) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.wifiLoadImage),
                PublicSettingManager2.getInstance().isLoadImage(), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        PublicSettingManager2.getInstance().setLoadImage(on);
                        BrowserWindowManager.getInstance().onImageConfigChanged();
                    }
                });
        SettingRows.toggle(group, 2, ResourceUtils.getString(R.string.wifiLoadWifiImage),
                PublicSettingManager2.getInstance().isLoadWifiImage(), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        PublicSettingManager2.getInstance().setLoadWifiImage(on);
                        BrowserWindowManager.getInstance().onImageConfigChanged();
                    }
                });
    }
}
