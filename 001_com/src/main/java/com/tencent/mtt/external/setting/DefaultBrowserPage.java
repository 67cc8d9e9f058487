package com.tencent.mtt.external.setting;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.external.setting.defaultbrowser.DefaultBrowserSettingView;

/**
 * Default browser page (id 6): the default browser state and how to change it.
 */
final class DefaultBrowserPage extends DefaultBrowserSettingView {
    public DefaultBrowserPage(Context context, Bundle data) {
        super(context, data);
    }
}
