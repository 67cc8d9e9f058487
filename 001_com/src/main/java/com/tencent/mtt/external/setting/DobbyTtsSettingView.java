/*
 * Shows one switch item and a description that turn a TTS feature on or off. The choice is saved
 * under a PublicSettingManager2 boolean key that defaults to on, and every switch change is
 * reported as a user-action stat.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

final class DobbyTtsSettingView extends SettingPage {
    public DobbyTtsSettingView(Context context) {
        super(context);
        initItems();
    }

    void initItems() {
        setPadding(0, payState, 0, 0);
        final SettingItemView item = new SettingItemView(getContext(), 103, itemStyle);
        // A click anywhere on the row toggles the switch, not only a tap on the switch itself.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.toggleSwitch();
            }
        });
        item.showSwitch(true, new QBSwitch.OnSwitchListener() {
            @Override
            public void onSwitch(View v, boolean isChecked) {
                // Switching off also stops any TTS running on the current page. If the window
                // manager or the current page is null, nothing is stopped, but the setting is
                // still saved.
                if (!isChecked) {
                    BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
                    if (windowManager != null) {
                        PageFrame complexPageFrame = windowManager.getCurrentPage();
                        if (complexPageFrame != null) {
                            complexPageFrame.getBussinessProxy().stopTts();
                        }
                    }
                }
                PublicSettingManager2.getInstance().setBoolean("key_explorer_dobby_tts_enable", isChecked);
                int statEntry;
                // The stat value is 1 for on and 2 for off, sent under the same action name the
                // log line shows.
                if (isChecked) {
                    statEntry = 1;
                } else {
                    //close
                    statEntry = 2;
                }
                StatManager.getInstance().statUserActionWithValue("BPZS25", statEntry);
                LogUtils.d("DobbyExplorerStat", "StaticBPZS=BPZS25=" + statEntry);
            }
        });
        item.setText(ResourceUtils.getString(R.string.dobbyTtsSetting));
        // The switch starts from the stored value, and it is on when the key has never been
        // stored.
        item.setSwitchOn(PublicSettingManager2.getInstance().getBoolean("key_explorer_dobby_tts_enable", true));
        addView(item);
        QBTextView desc = createDescriptionView();
        desc.setText(ResourceUtils.getString(R.string.dobbyTtsSettingDescription));
        addView(desc);
    }
}
