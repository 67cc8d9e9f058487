package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * The main settings page (id 1): one row per settings page; a row's id is the page id it opens.
 */
final class ContentPage extends SettingPage implements View.OnClickListener {
    /** Page id and title, in display order; 0 starts a new group. */
    private static final int[][] ROWS = {
            {12, R.string.userSettingTitle}, {2, R.string.clearSettingTitle}, {9, R.string.privacyTitle},
            {25, R.string.permissionTitle}, {0, 0},
            {7, R.string.flow_section_title}, {17, R.string.qualitySelectTitle}, {26, R.string.wifiTitle},
            {62, R.string.adBlockTitle}, {0, 0},
            {10, R.string.pushSettingTitle}, {33, R.string.notificationSettingTitle}, {59, R.string.notificationRepairTitle},
            {48, R.string.pushCopyUrlTitle}, {51, R.string.messageTitle}, {0, 0},
            {44, R.string.fontSizeTitle}, {50, R.string.textSizeTitle}, {27, R.string.rotateScreenSettingTitle},
            {5, R.string.skinSettingTitle}, {61, R.string.settingThemeTitle}, {39, R.string.toolbarTitle},
            {41, R.string.languageTitle}, {0, 0},
            {45, R.string.homePageTitle}, {46, R.string.downloadTitle}, {60, R.string.ttsSettingTitle},
            {32, R.string.safetyDeepDefenseSettingTitle}, {6, R.string.defaultBrowserTitle}, {16, R.string.extensionTitle},
            {52, R.string.updateTitle}};

    public ContentPage(Context context, Bundle data, BusinessContext window) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        QBLinearLayout list = new QBLinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        QBLinearLayout group = createItemGroup(0);
        list.addView(group);
        for (int[] row : ROWS) {
            if (row[0] == 0) {
                group = createItemGroup(1);
                list.addView(group);
            } else {
                SettingRows.link(group, row[0], ResourceUtils.getString(row[1]), null, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (settingListener == null || now - mLastClickTime < 300) {
            return;
        }
        mLastClickTime = now;
        settingListener.showPage(v.getId(), null);
    }
}
