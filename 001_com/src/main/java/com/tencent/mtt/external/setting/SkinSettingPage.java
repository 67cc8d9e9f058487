package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * Skin page (id 5): the ways to the skin list (28), the skins with rotation (29) and the card
 * store (36).
 */
final class SkinSettingPage extends SettingPage implements View.OnClickListener {
    public SkinSettingPage(Context context, BusinessContext window) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.link(group, 28, ResourceUtils.getString(R.string.skinListTitle), null, this);
        SettingRows.link(group, 29, ResourceUtils.getString(R.string.skinRotateScreenTitle), null, this);
        SettingRows.link(group, 36, ResourceUtils.getString(R.string.cardStoreTitle), null, this);
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            settingListener.showPage(v.getId(), null);
        }
    }
}
