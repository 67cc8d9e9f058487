/*
 * Supplies the platform hooks that the base thumbnail loader leaves empty. TIFF decoding runs when
 * the UI engine reports TIFF support, video thumbnails come from the engine's video decoder, WebP
 * goes through BitmapDecoder, and pre-Lollipop bitmaps come from the configured platform bitmap
 * factory. Image type 3 is the only type this loader treats as video.
 */
package com.tencent.common.imagecache;

import android.graphics.Bitmap;

import com.tencent.common.imagecache.imagepipeline.bitmaps.BitmapDecoder;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.smtt.image.tiff.TiffDecoder;

/**
 * 缩略图加载器
 */
public class PlatformThumbnailLoader extends ThumbnailLoaderBase{
    /**
     * Returns null when TIFF is unsupported, so the base loader falls through to its generic
     * sampled decode of the file.
     */
    @Override
    protected Bitmap generateTIFFThumbnail(String filePath, int desWidth, int desHeight) {
        // tiff
        if (QBUIAppEngine.getInstance().getTiffCheckInterface().isTiffSupported()) {
            TiffDecoder decoder = new TiffDecoder(null, filePath, null);
            Bitmap bitmap = decoder.a(desWidth, desHeight);
            decoder.i();

            return bitmap;
        }
        return null;
    }

    @Override
    protected  boolean isVideoFile(int imageType ) {
        if (imageType == 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the engine has no video decoder, which likewise leaves the generic decode
     * fallback to the base loader.
     */
    @Override
    protected Bitmap generateVideoThumbnail(String filePath, int desWidth, int desHeight, int mediaId, int imageType) {
        // video
        return  QBUIAppEngine.getInstance().getVideoDecoder() != null ?
                QBUIAppEngine.getInstance().getVideoDecoder().createThumbnail(filePath, desWidth, desHeight, mediaId, imageType):null;
    }

    @Override
    protected Bitmap generateWebpThumbnail(byte[] data, int len, Bitmap.Config pixelConfig, float fScale) {
        return BitmapDecoder.decodeWebp(data, len, pixelConfig, fScale);
    }

    @Override
    protected CloseableReference<Bitmap> loadBitmapForDalvikPlatform(short width, short height, Bitmap.Config pixelConfig) {
        return ImageCacheManager.getInstance().getConfig().getPlatformBitmapFactory().mDalvikBitmapFactory.createBitmap(
                width, height, pixelConfig);
    }
}
