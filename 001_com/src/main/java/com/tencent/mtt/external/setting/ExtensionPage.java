package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.ISettingviewExtension;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * Extensions page (id 16): a row for each settings page another module supplies (king card 54,
 * QB coin 55, extension settings 56); modules that supply none get no row.
 */
final class ExtensionPage extends SettingPage implements View.OnClickListener {
    private static final int[][] PAGES = {{54, R.string.kingCardTitle}, {55, R.string.qbCoinTitle},
            {56, R.string.extensionSettingTitle}};

    public ExtensionPage(Context context, Bundle data) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        for (int[] page : PAGES) {
            ISettingviewExtension[] ex = AppManifest.getInstance().queryExtensions(ISettingviewExtension.class, page[0]);
            if (ex != null && ex.length > 0) {
                SettingRows.link(group, page[0], ResourceUtils.getString(page[1]), null, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            settingListener.showPage(v.getId(), null);
        }
    }
}
