package com.tencent.mtt.external.setting.base;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.external.setting.SettingController;
import com.tencent.mtt.external.setting.inhost.ISettingFacade;

/**
 * The loaded settings code: each settings window gets its own controller.
 */
public class SettingFacade implements ISettingFacade {
    @Override
    public BusinessController getSettingController(Context context, BusinessContext window) {
        return new SettingController(context, window);
    }
}
