package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Home page (id 45): how the home feeds update ("key_home_feeds_update_mode" 1 to 3).
 */
final class HomePagePage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    public HomePagePage(Context context, Bundle data, BusinessContext window) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, ResourceUtils.getStringArray(R.array.settingFeedsUpdateModes));
        addView(group);
        group.setSelectedIndex(PublicSettingManager2.getInstance().getInt("key_home_feeds_update_mode", 1) - 1);
    }

    @Override
    public void onItemSelected(int index) {
        PublicSettingManager2.getInstance().setInt("key_home_feeds_update_mode", index + 1);
    }
}
