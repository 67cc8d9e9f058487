package com.tencent.mtt.external.setting;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * qb://setting[/page[/...]]: opens the settings window ("function/setting") on the page the path
 * names, above the main page; an unknown or missing name opens the main page.
 */
@ExtensionImpl(extension = IQBUrlProcessExtension.class, createMethod = CreateMethod.NEW, filters = "setting*")
public class SettingQBUrlExt implements IQBUrlProcessExtension {
    private static final String[] NAMES = {"clear", "screen", "skin", "defaultbrowser", "flow", "privacy", "push",
            "user", "defaultbrowserguide", "extension", "quality", "panel", "permission", "wifi", "rotate", "safety",
            "safetysetting", "notification", "toolbar", "language", "font", "homepage", "download", "pushcopyurl",
            "textsize", "message", "update", "notificationrepair", "tts", "theme", "adblock"};
    private static final int[] IDS = {2, 3, 5, 6, 7, 9, 10, 12, 13, 16, 17, 21, 25, 26, 27, 31, 32, 33, 39, 41, 44,
            45, 46, 48, 50, 51, 52, 59, 60, 61, 62};

    /** The page id a qb://setting url names, or 1 (the main page). */
    static int pageIdOf(String url) {
        String action = UrlUtils.getAction(url);
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(action)) {
                return IDS[i];
            }
        }
        return 1;
    }

    @Override
    public Boolean processUrl(String url, Intent intent) {
        int page = pageIdOf(url);
        Bundle bundle = new Bundle();
        bundle.putInt("ViewID", 1);
        if (page != 1) {
            bundle.putInt("showSecondView", page);
        }
        IFrameworkDelegate delegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        if (delegate == null) {
            return false;
        }
        delegate.doLoad(new WindowRequest("function/setting").setExtras(bundle).setNeedAnimation(true));
        return true;
    }
}
