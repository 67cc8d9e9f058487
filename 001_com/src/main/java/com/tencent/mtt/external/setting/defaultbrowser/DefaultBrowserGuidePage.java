package com.tencent.mtt.external.setting.defaultbrowser;

import android.content.Context;
import android.os.Bundle;

/**
 * Default browser guide (page 13): the default browser view, opened by the callers that ask the
 * user to make this browser the default ("showSecondView" 100 for the other-browser hint).
 */
public class DefaultBrowserGuidePage extends DefaultBrowserSettingView {
    public DefaultBrowserGuidePage(Context context, Bundle data) {
        super(context, data);
    }
}
