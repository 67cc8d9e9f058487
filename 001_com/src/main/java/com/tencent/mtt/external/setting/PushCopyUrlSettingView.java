/*
 * Shows one switch item and a description that control the push_copy_url_enable setting in
 * PublicSettingManager, which stays on until the user turns it off.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

final class PushCopyUrlSettingView extends SettingPage {
    public PushCopyUrlSettingView(Context context) {
        super(context);
        initItems();
    }

    void initItems() {
        setPadding(0, payState, 0, 0);
        final SettingItemView item = new SettingItemView(getContext(), 103, itemStyle);
        // A click on the row toggles the switch as well.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.toggleSwitch();
            }
        });
        item.showSwitch(true, new QBSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isChecked) {
                // Each change is written at once; a toggle does nothing else.
                PublicSettingManager.getInstance().setBoolean("push_copy_url_enable", isChecked);
            }
        });
        item.setText(ResourceUtils.getString(R.string.pushCopyUrlSetting));
        // The switch starts from the stored value, and it is on when the key has never been
        // stored.
        item.setSwitchOn(PublicSettingManager.getInstance().getBoolean("push_copy_url_enable", true));
        addView(item);
        QBTextView desc = createDescriptionView();
        desc.setText(ResourceUtils.getString(R.string.pushCopyUrlSettingDescription));
        addView(desc);
    }
}
