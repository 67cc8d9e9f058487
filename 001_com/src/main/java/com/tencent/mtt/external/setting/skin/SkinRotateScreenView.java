package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;

/**
 * Quick skin choice (page 29): every installed skin; the title bar's button leads to the full skin
 * list.
 */
public class SkinRotateScreenView extends SkinChoiceView {
    public SkinRotateScreenView(Context context, Bundle data, BusinessContext window) {
        super(context);
        load();
    }

    @Override
    boolean accepts(SkinDownloadRecord skin) {
        return true;
    }
}
