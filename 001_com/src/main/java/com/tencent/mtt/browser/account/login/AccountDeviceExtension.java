package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IQBUrlPageExtension.class, filters = {"qb://accountdevice",})
public class AccountDeviceExtension implements IQBUrlPageExtension {
    public static AccountDeviceExtension getInstance() {
        // The holder class is initialised on first access, creating the instance lazily and once.
        return InstanceHolder.instance;
    }

    private AccountDeviceExtension() {
    }

    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }

    // url and params are ignored; each call returns a new AccountDevicePage inside its own new
    // container.
    @Override
    public WebPage buildContainer(Context context, WindowRequest req, BrowserWindow2 p, String url,
            NativeFrameParams params) {
        AccountDeviceNativeContainer container = new AccountDeviceNativeContainer(context, p);
        return container.buildEntryPage(req);
    }

    private static class InstanceHolder {
        public static AccountDeviceExtension instance = new AccountDeviceExtension();
    }
}
