package com.tencent.mtt.external.setting.inhost;

import com.tencent.common.imagecache.ImageCacheModuleConfig;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * Image loading: no-image mode (the public "load image" settings) and the image quality the user
 * chose ("KeyImageQualityOption"); it also keeps the image cache on.
 */
@ServiceImpl(service = IImgLoadService.class, createMethod = CreateMethod.GET)
@ExtensionImpl(extension = ImageCacheModuleConfig.class, createMethod = CreateMethod.GET)
public class ImageLoadManager implements IImgLoadService, ImageCacheModuleConfig {
    private static ImageLoadManager instance;

    public static synchronized ImageLoadManager getInstance() {
        if (instance == null) {
            instance = new ImageLoadManager();
        }
        return instance;
    }

    @Override
    public boolean isImageLoadEnabled() {
        return PublicSettingManager2.getInstance().isLoadImage();
    }

    @Override
    public boolean isNoImageMode() {
        return !isImageLoadEnabled();
    }

    @Override
    public void setNoImageMode(boolean noImage) {
        PublicSettingManager2.getInstance().setLoadImage(!noImage);
        notifyImageModeChanged(false);
    }

    @Override
    public void notifyImageModeChanged(boolean reload) {
        if (BrowserWindowManager.hasInstances()) {
            BrowserWindowManager.getInstance().onImageConfigChanged();
        }
    }

    @Override
    public int getImageQuality() {
        return UserSettingManager.getInstance().getInt("KeyImageQualityOption", 1);
    }

    @Override
    public int getImageLoadOption() {
        if (PublicSettingManager2.getInstance().isLoadImage()) {
            return 0;
        }
        return PublicSettingManager2.getInstance().isLoadWifiImage() ? 1 : 2;
    }

    @Override
    public int getImageDisplayOption() {
        return getImageQuality();
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public boolean isDecodeEnabled() {
        return true;
    }
}
