package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Update page (id 52): whether new versions are fetched by themselves ("key_autoupdate_author").
 */
final class UpdatePage extends SettingPage {
    public UpdatePage(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.toggle(group, 1, ResourceUtils.getString(R.string.updateAutoSwitch),
                PublicSettingManager2.getInstance().getBoolean("key_autoupdate_author", true), new SwitchButton.OnSwitchListener() {
                    @Override
                    public void onSwitch(View view, boolean on) {
                        PublicSettingManager2.getInstance().setBoolean("key_autoupdate_author", on);
                    }
                });
    }
}
