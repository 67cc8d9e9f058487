package com.tencent.mtt.external.setting;

import android.content.Context;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Reading mode text size (id 50): five sizes stored as 1 to 5 under the reading mode's key.
 */
final class TextSizePage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    static final String KEY = "KEY_WXREAD_FONT_SIZE";

    public TextSizePage(Context context) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, ResourceUtils.getStringArray(R.array.settingFontSizes));
        addView(group);
        group.setSelectedIndex(UserSettingManager.getInstance().getInt(KEY, 3) - 1);
    }

    @Override
    public void onItemSelected(int index) {
        UserSettingManager.getInstance().setInt(KEY, index + 1);
    }
}
