package com.tencent.mtt.external.setting.inhost;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;

/**
 * Builds the settings window's controller once the settings code is loaded.
 */
public interface ISettingFacade {
    BusinessController getSettingController(Context context, BusinessContext window);
}
