package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.xiafan.R;

/**
 * Page font size (id 44): five sizes, index i is size i + 1; the font size service tells the open
 * pages.
 */
final class FontSizePage extends SettingPage implements QBSingleChoiceGroup.OnItemSelectedListener {
    public FontSizePage(Context context, Bundle data, BusinessContext window) {
        super(context);
        QBRadioGroup group = createRadioGroup(this, ResourceUtils.getStringArray(R.array.settingFontSizes));
        addView(group);
        IFontSizeService service = QBContext.getInstance().getService(IFontSizeService.class);
        if (service != null) {
            group.setSelectedIndex(service.getFontSize() - 1);
        }
    }

    @Override
    public void onItemSelected(int index) {
        IFontSizeService service = QBContext.getInstance().getService(IFontSizeService.class);
        if (service != null) {
            service.changeFontSize(true, index + 1, 0);
        }
    }
}
