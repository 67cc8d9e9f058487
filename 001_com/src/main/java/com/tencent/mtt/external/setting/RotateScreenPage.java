package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.external.setting.facade.SettingPage;

/**
 * Screen page (id 3): the rotation choice of page 27.
 */
final class RotateScreenPage extends SettingPage {
    public RotateScreenPage(Context context, Bundle data) {
        super(context);
        addView(new RotateScreenSettingView(context, data));
    }
}
