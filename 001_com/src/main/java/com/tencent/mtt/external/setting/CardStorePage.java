package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * Card store page (id 36): the way to the skin card store (35), under the store name the caller
 * gave ("card_store_name").
 */
final class CardStorePage extends SettingPage implements View.OnClickListener {
    private final String storeName;

    public CardStorePage(Context context, Bundle data) {
        super(context);
        storeName = data != null ? data.getString("card_store_name") : null;
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.link(group, 35, storeName != null ? storeName : ResourceUtils.getString(R.string.skinCardStoreTitle),
                null, this);
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            Bundle bundle = null;
            if (storeName != null) {
                bundle = new Bundle();
                bundle.putString("card_store_name", storeName);
            }
            settingListener.showPage(35, bundle);
        }
    }
}
