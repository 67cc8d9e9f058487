package com.tencent.mtt.external.setting;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;

/**
 * Rows shared by the settings pages written here: a row that opens something, and a row with a
 * switch that stores its state through the given listener.
 */
final class SettingRows {
    private SettingRows() {
    }

    static SettingItemView link(ViewGroup parent, int id, String title, String subText, View.OnClickListener click) {
        SettingItemView item = new SettingItemView(parent.getContext(), 101, SettingItemConfig.getInstance());
        item.setId(id);
        item.setText(title);
        if (subText != null) {
            item.setTruncatedSubText(subText);
        }
        item.setOnClickListener(click);
        parent.addView(item);
        return item;
    }

    static SettingItemView toggle(ViewGroup parent, int id, String title, boolean on, SwitchButton.OnSwitchListener listener) {
        final SettingItemView item = new SettingItemView(parent.getContext(), 103, SettingItemConfig.getInstance());
        item.setId(id);
        item.setText(title);
        item.showSwitch(true, listener);
        item.setSwitchOn(on);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.toggleSwitch();
            }
        });
        parent.addView(item);
        return item;
    }
}
