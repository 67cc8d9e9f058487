package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityAppListener;
import com.tencent.mtt.browser.security.facade.state.InstallState;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

/**
 * Deep defence overview (page 31): a scan header, whether the security app protects the browser,
 * and the way to the deep defence settings (page 32). It follows the security app while shown.
 */
public class SafetyDeepDefensePage extends SettingPage implements SecurityAppListener, View.OnClickListener {
    private final SafetyScanView scanView;
    private final SafetyTipView stateView;

    public SafetyDeepDefensePage(Context context, Bundle data) {
        super(context);
        scanView = new SafetyScanView(context);
        addView(scanView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.setting_example_image_height)));
        stateView = new SafetyTipView(context);
        addView(stateView);
        SettingItemView settings = new SettingItemView(context, 101, SettingItemConfig.getInstance());
        settings.setText(ResourceUtils.getString(R.string.safetyDeepDefenseSettingTitle));
        settings.setOnClickListener(this);
        addView(settings);
        updateState();
    }

    void updateState() {
        ISecurityManager manager = QBContext.getInstance().getService(ISecurityManager.class);
        InstallState state = manager != null ? manager.getInstallState() : InstallState.INSTALL_UNKNOWN;
        boolean on = state == InstallState.INSTALL_ON;
        stateView.bindData(on ? 0 : 1, ResourceUtils.getString(R.string.safetyDeepDefenseTitle),
                ResourceUtils.getString(on ? R.string.safetyDeepDefenseOn : R.string.safetyDeepDefenseOff), "");
    }

    @Override
    public void active() {
        updateState();
        scanView.startScan();
        ISecurityManager manager = QBContext.getInstance().getService(ISecurityManager.class);
        if (manager != null) {
            manager.addListener(this);
        }
    }

    @Override
    public void deactive() {
        ISecurityManager manager = QBContext.getInstance().getService(ISecurityManager.class);
        if (manager != null) {
            manager.removeListener(this);
        }
    }

    @Override
    public void onSecurityAppAdded() {
        updateState();
    }

    @Override
    public void onSecurityAppRemoved() {
        updateState();
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            settingListener.showPage(32, null);
        }
    }
}
