/*
 * Offers three screen-rotation choices in a radio group and maps each to the "rotate" value in
 * BaseSettings: index 0 to 1, index 1 to 2 and index 2 to 3. initViews turns the stored value into
 * the selected index, and onItemSelected writes the matching value back and then notifies
 * IRotateScreenManagerService when one is registered.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.xiafan.R;

final class RotateScreenSettingView extends SettingPage implements QBRadioGroup.OnItemSelectedListener {

    public RotateScreenSettingView(Context context, Bundle param) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        //初始化旋转屏幕模块
        QBRadioGroup RotateScreenSettingView = createRadioGroup(this, ResourceUtils.getString(R.string.rotate_screen_follow_system),
                ResourceUtils.getString(R.string.rotate_screen_lock_portrait), ResourceUtils.getString(R.string.rotate_screen_landscape));
        addView(RotateScreenSettingView);

        // The default is 1, and any value other than 2 or 3 selects index 0; a stored 5, for
        // example, shows the first choice without rewriting the setting.
        int cur = BaseSettings.getInstance().getInt("rotate", 1);
        int id = 0;
        switch (cur) {
            case 2:
                id = 1;
                break;
            case 3:
                id = 2;
                break;
            case 1:
            default:
                id = 0;
                break;
        }

        RotateScreenSettingView.setSelectedIndex(id);
    }

    @Override
    public void onItemSelected(int id) {
        // Each index stores its own rotate value; an index outside 0 to 2 writes nothing but still
        // notifies the service.
        if (id == 0) {
            BaseSettings.getInstance().setInt("rotate", 1);
        } else if (id == 1) {
            BaseSettings.getInstance().setInt("rotate", 2);
        } else if (id == 2) {
            BaseSettings.getInstance().setInt("rotate", 3);
            // Only tablets get a toast when the third choice is picked.
            if (ScreenUtils.isTabletDevice()) {
                MttToaster.show(ResourceUtils.getString(R.string.rotate_screen_lock_tip), 1);
            }
        }
        // The service is looked up on every selection and only called when present; the setting is
        // already saved either way.
        IRotateScreenManagerService rotateScreenService = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateScreenService != null) {
            rotateScreenService.notifySettingChanged();
        }
    }
}
