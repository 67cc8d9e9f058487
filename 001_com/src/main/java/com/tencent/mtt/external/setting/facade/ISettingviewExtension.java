package com.tencent.mtt.external.setting.facade;

import android.content.Context;
import android.os.Bundle;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.base.functionwindow.BusinessContext;

/**
 * A settings page supplied by another module, found in the registry under its page id.
 */
@Extension
public interface ISettingviewExtension {
    SettingPage createSettingView(int pageID, Context context, Bundle data, BusinessContext window);
}
