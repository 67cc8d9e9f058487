package com.tencent.mtt.external.setting.defaultbrowser;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

/**
 * Default browser guide when the accessibility service may set the default itself: a switch for
 * that ("key_accessibility_auto_set_default_browser") and the way to the system's accessibility
 * settings.
 */
public class AccessibilityDefaultBrowserView extends SettingPage implements View.OnClickListener {
    public AccessibilityDefaultBrowserView(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        final SettingItemView auto = new SettingItemView(context, 103, SettingItemConfig.getInstance());
        auto.setText(ResourceUtils.getString(R.string.defaultBrowserAutoSet));
        auto.showSwitch(true, new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitch(View view, boolean on) {
                PublicSettingManager2.getInstance().setBoolean("key_accessibility_auto_set_default_browser", on);
            }
        });
        auto.setSwitchOn(PublicSettingManager2.getInstance().getBoolean("key_accessibility_auto_set_default_browser", true));
        group.addView(auto);
        SettingItemView open = new SettingItemView(context, 101, SettingItemConfig.getInstance());
        open.setText(ResourceUtils.getString(R.string.defaultBrowserOpenAccessibility));
        open.setOnClickListener(this);
        group.addView(open);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
