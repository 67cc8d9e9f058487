package com.tencent.mtt.external.setting.facade;

/**
 * Image loading settings: no-image mode and image quality.
 */
public interface IImgLoadService {
    boolean isImageLoadEnabled();

    boolean isNoImageMode();

    void setNoImageMode(boolean noImage);

    /** Tells the open pages that the image settings changed. */
    void notifyImageModeChanged(boolean reload);

    /** 0 low, 1 normal (default), 2 high. */
    int getImageQuality();

    /** 0 load images, 1 only on wifi, 2 no images. */
    int getImageLoadOption();

    int getImageDisplayOption();
}
