package com.tencent.mtt.browser.account.usercenter.realname.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(extension = IQBUrlPageExtension.class, filters = {"qb://realname*"}, createMethod = CreateMethod.GET)
public class RealNameExtension implements IQBUrlPageExtension {
    private static RealNameExtension sInstance;

    // Created on the first call; the second null check inside the lock stops two threads that race
    // on the first call from both constructing it.
    public static RealNameExtension getInstance() {
        if (sInstance == null) {
            synchronized (RealNameExtension.class) {
                if (sInstance == null) {
                    sInstance = new RealNameExtension();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Bitmap pageIcon(String s) {
        // No icon is supplied for these pages.
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest windowRequest, BrowserWindow2 browserWindow2, String s, NativeFrameParams nativeFrameParams) {
        // Each call makes a fresh container. Only the page it builds is returned; the container is
        // not kept here.
        return new RealNameEntryPage(context, browserWindow2).buildEntryPage(windowRequest);
    }
}
