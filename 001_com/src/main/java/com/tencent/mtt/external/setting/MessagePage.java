package com.tencent.mtt.external.setting;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

/**
 * Message page (id 51): the ways to the push and notification bar pages.
 */
final class MessagePage extends SettingPage implements View.OnClickListener {
    public MessagePage(Context context) {
        super(context);
        QBLinearLayout group = createItemGroup(0);
        addView(group);
        SettingRows.link(group, 10, ResourceUtils.getString(R.string.pushSettingTitle), null, this);
        SettingRows.link(group, 33, ResourceUtils.getString(R.string.notificationSettingTitle), null, this);
    }

    @Override
    public void onClick(View v) {
        if (settingListener != null) {
            settingListener.showPage(v.getId(), null);
        }
    }
}
