package com.tencent.mtt.external.setting;

import android.content.Context;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Language page (ids 41 and 43): the chosen interface language, 0 following the system.
 */
final class LanguagePage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    public LanguagePage(Context context) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, ResourceUtils.getStringArray(R.array.settingLanguages));
        addView(group);
        group.setSelectedIndex(PublicSettingManager2.getInstance().getInt("key_setting_language", 0));
    }

    @Override
    public void onItemSelected(int index) {
        PublicSettingManager2.getInstance().setInt("key_setting_language", index);
    }
}
