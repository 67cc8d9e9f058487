package com.tencent.mtt.external.setting;

import android.content.Context;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Download page (id 46): where downloads are stored, 0 the internal card, 1 the other card.
 */
final class DownloadPage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    public DownloadPage(Context context) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, ResourceUtils.getString(R.string.storage_location_default),
                ResourceUtils.getString(R.string.storage_location_other));
        addView(group);
        group.setSelectedIndex(UserSettingManager.getInstance().getDownloadSdcardType() == 0 ? 0 : 1);
    }

    @Override
    public void onItemSelected(int index) {
        UserSettingManager.getInstance().setInt("key_download_sdcard_type", index);
        UserSettingManager.getInstance().setInt("key_download_storage_type", index);
    }
}
