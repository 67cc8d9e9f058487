/*
 * Builds fixed-size thumbnails for local image and video files. loadThumbnail tries a
 * type-specific path first: the EXIF thumbnail or main JPEG, TIFF, WebP or video. If that yields
 * nothing, it falls back to a sampled decode through the supplied ImageDecoder, then scales and
 * center-crops the result to the exact requested width and height. Sample sizes come from
 * computeSampleSize, which reads bounds decoded with inJustDecodeBounds. The TIFF, video, WebP and
 * pre-Lollipop allocation hooks return null here, and a subclass supplies working versions. Pooled
 * buffers and encoded images are closed right after decoding, while the returned CloseableImage
 * owns the final bitmap.
 */
package com.tencent.common.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.tencent.common.imagecache.imagepipeline.bitmaps.X5BitmapUtilsBase;
import com.tencent.common.imagecache.imagepipeline.decoder.ImageDecoder;
import com.tencent.common.imagecache.imagepipeline.image.CloseableImage;
import com.tencent.common.imagecache.imagepipeline.image.EncodedImage;
import com.tencent.common.imagecache.imagepipeline.memory.GenerticBitmapPool;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBufferFactory;
import com.tencent.common.imagecache.imagepipeline.producers.ThumbnailLoader;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.ResourceReleaser;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 缩略图加载器
 */
public class ThumbnailLoaderBase implements ThumbnailLoader {

    protected Bitmap generateTIFFThumbnail(String filePath, int desWidth, int desHeight) {
        // tiff
        return null;
    }

    protected boolean isVideoFile(int imageType) {
        //图片加载时，如果图像类型是视频，需要生成视频的缩略图
        return false;
    }

    protected Bitmap generateVideoThumbnail(String filePath, int desWidth, int desHeight, int mediaId, int imageType) {
        // video
        return null;
    }

    protected Bitmap generateWebpThumbnail(byte[] data, int len, Bitmap.Config pixelConfig, float fScale) {
        return null;
    }

    @Override
    public CloseableImage loadThumbnail(final String filename, final int width, final int height,
                                        final PooledByteBufferFactory pooledByteBufferFactory,
                                        GenerticBitmapPool generticBitmapPool, ImageDecoder imageDecoder) {
        // The image type below comes from the decoder's user data, or from a lookup by file name
        // when that value is -1.
        Bitmap bitmap = null;
        CloseableImage closeableImage = null;

        // 从userdata中取出图片类型
        final int imageType = (imageDecoder.mUserData == -1) ? BitmapUtils.getImageType(filename) : imageDecoder.mUserData;
        // Sampling targets the shorter requested side; for example, a 200x120 request samples
        // toward 120.
        final int desSize = Math.min(width, height);

        // Wraps bitmaps that this method returns without a decoder-made CloseableImage, recycling
        // them when the image is released.
        ResourceReleaser<Bitmap> releaser = new ResourceReleaser<Bitmap>() {
            @Override
            public void release(Bitmap recyclable) {
                recycle(recyclable);
            }

            public void recycle(Bitmap bmp) {
                bmp.recycle();
            }
        };

        // Only type 1, the JPEG path, tries the EXIF thumbnail; its CloseableImage is kept so it
        // can be returned as is or closed after scaling.
        if (imageType == 1) {
            // 加载EXIF中的缩略图或JPEG主图
            closeableImage = decodeThumbnailFromExifOrFile(filename, desSize, pooledByteBufferFactory, imageDecoder);
            if (closeableImage != null) {
                bitmap = closeableImage.getUnderlyingBitmap();
            }
        } else if (imageType == 5) {
            // tiff
            bitmap = generateTIFFThumbnail(filename, width, height);
        } else if (imageType == 2) {
            // webp
            FileInputStream fis = null;
            // The WebP path always returns from inside this block, so it never reaches the generic
            // fallback or the crop below; the whole file is decoded at scale 1 and handed to
            // BitmapUtils.createScaleBitmap with the requested size.
            try {
                fis = new FileInputStream(new File(filename));
                int len = fis.available();
                byte[] data = new byte[len];
                fis.read(data);
                Bitmap webpBitmap = generateWebpThumbnail(data, len, Bitmap.Config.ARGB_8888, 1.0f);
                Bitmap scaledBitmap = BitmapUtils.createScaleBitmap(webpBitmap, width, height, 0);
                closeableImage = new CloseableImage(scaledBitmap, releaser);
                // The intermediate is recycled only when createScaleBitmap returned a different
                // bitmap; recycling the same instance would recycle the thumbnail itself.
                if (webpBitmap != scaledBitmap) {
                    webpBitmap.recycle();
                }
                return closeableImage;
            } catch (Exception e) {
                Log.d("ThumbnailLoaderBase", e == null ? "" : e.getMessage());  //$NON-NLS-1$
                closeableImage = null;
                return closeableImage;
            } catch (OutOfMemoryError oom) {
                return closeableImage;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogUtils.e("ThumbnailLoaderBase", e);
                    }
                }
            }
        } else if (isVideoFile(imageType)) {
            // video
            bitmap = generateVideoThumbnail(filename, width, height, 1, imageType);
        }

        // 上面获得不了缩略图，就自己想办法获取
        if (bitmap == null && imageType != 0) {

            // Generic fallback for any nonzero type whose own path produced no bitmap, including a
            // failed JPEG path or null from the TIFF or video hooks.
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filename);
                final FileDescriptor fd = fis.getFD();

                //解析图片时先看图片的原始尺寸，据此计算采样倍率
                final BitmapFactory.Options fullSizeOptions = new BitmapFactory.Options();
                fullSizeOptions.inSampleSize = 1;
                fullSizeOptions.inJustDecodeBounds = true;  //不加载图片，仅获取尺寸信息
                // A bounds-only decode fills outWidth and outHeight without allocating pixels;
                // they are -1 when the data can't be decoded, and the check below turns that into
                // a null result.
                BitmapFactory.decodeFileDescriptor(fd, null, fullSizeOptions);
                if (fullSizeOptions.mCancel ||
                        (fullSizeOptions.outWidth == -1) ||
                        (fullSizeOptions.outHeight == -1)) {
                    return null;
                }
                // For example, a 4000x3000 file with desSize 120 gives ratio min(33, 25) = 25,
                // rounded up to a multiple of 8, so the sample size is 32 and the decode is about
                // 125x93.
                fullSizeOptions.inSampleSize = computeSampleSize(fullSizeOptions, desSize);

                final PooledByteBuffer pooledByteBuffer = pooledByteBufferFactory.newByteBuffer(fis);
                final EncodedImage encodedImage = new EncodedImage(CloseableReference.of(pooledByteBuffer));
                // The encoded image and pooled buffer are closed in finally whether or not
                // decoding throws; only closeableImage and its bitmap are kept past this block.
                try {
                    //把inSampleSize告诉解码器
                    encodedImage.setInSampleSize(fullSizeOptions.inSampleSize);
                    closeableImage = imageDecoder.decodeImage(encodedImage, pooledByteBuffer.size());
                    bitmap = closeableImage.getUnderlyingBitmap();
                } finally {
                    encodedImage.close();
                    pooledByteBuffer.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                //图片尺寸太大导致无法解析当前尺寸的缩略图
                Log.e("ThumbnailLoaderBase", "Unable to decode file " + filename + ". OutOfMemoryError.", e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Log.e("ThumbnailLoaderBase", "", e);
                    }
                }
            }
        }

        // From here on, every path must end in an image of exactly width by height; with no
        // bitmap, the result is null.
        if (bitmap == null) {
            return null;
        }

        // 生成固定大小的缩略图
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            // The bitmap already has the exact size, so the decoder's image is returned as is, or
            // a hook-made bitmap is wrapped with the recycling releaser.
            if (closeableImage != null) {
                return closeableImage;
            } else {
                return new CloseableImage(bitmap, releaser);
            }
        }
        // Any other size goes through scaleToSize, which crops to the requested box and closes the
        // decoder's image afterwards.
        return scaleToSize(closeableImage, generticBitmapPool, bitmap, width, height);
    }

    /**
     * 缩放图片到指定尺寸，会自动回收原有的图片
     *
     * @param closeableImage           原始的CloseableImage
     * @param generticBitmapPool
     * @param bitmap                   原始的Bitmap
     * @param width
     * @param height
     * @return 缩放截取的CloseableImage
     */
    private CloseableImage scaleToSize(CloseableImage closeableImage, GenerticBitmapPool generticBitmapPool, Bitmap bitmap, int width, int height) {
        // The scale set here fits the shorter side; for example, a 300x400 bitmap for 100x100
        // gives 100/300. scaleAndCropBitmap then resets this matrix or drops it, based on both
        // aspect ratios.
        if (bitmap == null) return null;

        float scale;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            scale = (float) width / (float) bitmap.getWidth();
        } else {
            scale = (float) height / (float) bitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The new image is built before finally closes the old one, because the old image's bitmap
        // is the drawing source.
        try {
            return new CloseableImage(scaleAndCropBitmap(generticBitmapPool, matrix, bitmap, width, height));
        } finally {
            if (closeableImage != null) {
                closeableImage.close();
            }
        }
    }

    /**
     * 按比例缩放并裁剪图片
     *
     * @param generticBitmapPool
     * @param matrix
     * @param source
     * @param destWidth
     * @param destHeight
     * @return
     */
    private CloseableReference<Bitmap> scaleAndCropBitmap(GenerticBitmapPool generticBitmapPool,
                                                          Matrix matrix, Bitmap source, int destWidth, int destHeight) {
        final float sourceWidth = source.getWidth();
        final float sourceHeight = source.getHeight();
        Matrix targetMatrix = matrix;
        float heightScale, widthScale, scale;

        // The aspect ratios pick the side that must fit exactly: a source wider than the target is
        // scaled to the target height, and any other source to the target width, so the other side
        // overflows and is cropped.
        final float sourceAspect = sourceWidth / sourceHeight;
        final float desAspect = (float) destWidth / (float) destHeight;
        if (sourceAspect > desAspect) {
            heightScale = destHeight / sourceHeight;
            // Scales from 0.9 to 1 skip resampling, so the source is copied at full size and only
            // cropped. For example, 105x110 to 100x100 takes the width branch with scale about
            // 0.95, and a 100x100 window at (2, 5) is cut from the unscaled copy.
            if (heightScale < 0.9f || heightScale > 1f) {
                scale = heightScale;
                targetMatrix.setScale(scale, scale);
            } else {
                targetMatrix = null;
            }
        } else {
            widthScale = destWidth / sourceWidth;
            if (widthScale < 0.9f || widthScale > 1f) {
                scale = widthScale;
                targetMatrix.setScale(scale, scale);
            } else {
                targetMatrix = null;
            }
        }

        // The first pass draws the whole source through the matrix into a new bitmap; for example,
        // 400x300 to 100x100 scales by 1/3 to about 133x100.
        CloseableReference<Bitmap> bitmap = drawBitmapWithMatrix(generticBitmapPool,
                source, 0, 0, source.getWidth(), source.getHeight(), targetMatrix, true);
        try {
            final Bitmap midBitmap = bitmap.get();
            // The second pass center-crops: in that example dx is 33, so the 100x100 window starts
            // at x 16. Offsets are clamped to zero when the intermediate is not larger than the
            // target.
            final int dx = Math.max(0, midBitmap.getWidth() - destWidth);
            final int dy = Math.max(0, midBitmap.getHeight() - destHeight);
            return drawBitmapWithMatrix(generticBitmapPool, midBitmap, dx / 2, dy / 2, destWidth, destHeight,
                    null, true);
        } finally {
            // The intermediate is released once the cropped copy exists; the returned reference
            // belongs to the caller.
            bitmap.close();
        }
    }

    protected CloseableReference<Bitmap> loadBitmapForDalvikPlatform(short width, short height, Bitmap.Config pixelConfig) {
        return null;
    }

    private CloseableReference<Bitmap> createBitmapFromPool(GenerticBitmapPool bitmapPool, int width, int height,
                                                            Bitmap.Config pixelConfig) {
        // A null config, which Bitmap.getConfig can return, defaults to RGB_565.
        if (pixelConfig == null) {
            pixelConfig = Bitmap.Config.RGB_565;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0及以上系统版本里，直接改变位图尺寸
            Bitmap bitmap = android.graphics.Bitmap.createBitmap(1, width * height, pixelConfig);
            BitmapUtils.reConfigureBitmap(bitmap, width, height, pixelConfig);
            return CloseableReference.of(bitmap, new ResourceReleaser<Bitmap>() {
                @Override
                public void release(Bitmap recyclable) {
                    recycle(recyclable);
                }

                public void recycle(Bitmap bmp) {
                    if (bmp != null) {
                        bmp.recycle();
                    }
                }
            });
        } else {
            // Older releases delegate to the subclass hook, which returns null in this base class;
            // sizes are narrowed to short for it.
            return loadBitmapForDalvikPlatform((short)width, (short)height, pixelConfig);
        }
    }

    /**
     * 按指定矩阵缩放图片
     *
     * @param generticBitmapPool
     * @param bitmap
     * @param x
     * @param y
     * @param width
     * @param height
     * @param matrix
     * @param filter
     * @return 缩放后的CloseableReference<Bitmap>对象，不要忘记要回收此对象
     */
    private CloseableReference<Bitmap> drawBitmapWithMatrix(GenerticBitmapPool generticBitmapPool,
                                                            Bitmap bitmap,
                                                            int x, int y, int width, int height,
                                                            Matrix matrix, boolean filter) {
        // The source window must lie inside the bitmap on the right and bottom; the callers in
        // this class only pass x and y that are zero or positive.
        if (x + width > bitmap.getWidth()) {
            throw new IllegalArgumentException("x + width must be <= bitmap.width()");
        }

        if (y + height > bitmap.getHeight()) {
            throw new IllegalArgumentException("y + height must be <= bitmap.height()");
        }

        CloseableReference<Bitmap> bitmapRef;
        final Canvas canvas = new Canvas();
        final Rect srcRect = new Rect(x, y, x + width, y + height);
        final RectF dstRect = new RectF(0, 0, width, height);
        Paint paint = null;
        Bitmap targetBitmap;
        // An identity matrix counts as no transform and takes the plain copy path.
        final boolean transformed = matrix != null && !matrix.isIdentity();
        if (transformed) {
            // Anti-aliasing is turned on only when the matrix does not map rectangles to
            // rectangles, such as under rotation by a non-right angle or skew.
            boolean needsAntiAlias = !matrix.rectStaysRect();
            RectF deviceRect = new RectF();
            // The target is sized to the destination rect mapped by the matrix, and the canvas is
            // shifted by that rect's top-left corner so the mapped content starts at the origin.
            matrix.mapRect(deviceRect, dstRect);
            bitmapRef = createBitmapFromPool(generticBitmapPool, Math.round(deviceRect.width()),
                    Math.round(deviceRect.height()), bitmap.getConfig());
            targetBitmap = bitmapRef.get();
            canvas.translate(-deviceRect.left, -deviceRect.top);
            canvas.concat(matrix);
            paint = new Paint();
            paint.setFilterBitmap(filter);
            if (needsAntiAlias) {
                paint.setAntiAlias(true);
            }
        } else {
            // Without a transform, the target is exactly width by height and the source window is
            // copied to its origin, which is how the crop pass works.
            bitmapRef = createBitmapFromPool(generticBitmapPool, width, height, bitmap.getConfig());
            targetBitmap = bitmapRef.get();
        }

        canvas.setBitmap(targetBitmap);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        return bitmapRef;
    }

    private static int calculateSampleRatio(BitmapFactory.Options options, int desSize) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Each side is divided by desSize and floored, then the smaller result is taken; for
        // example, 1000x800 with desSize 100 gives min(10, 8) = 8, and sides smaller than desSize
        // give 0.
        return (int) Math.min(Math.floor(w / desSize), Math.floor(h / desSize));
    }

    private static CloseableImage decodeThumbnailFromExifOrFile(String filename, final int desSize,
                                                                final PooledByteBufferFactory pooledByteBufferFactory,
                                                                final ImageDecoder imageDecoder) {
        //腾讯压缩的功能，不生成EXIF缩略图
        CloseableImage closeableImage = null;
        // A null name, or a file flagged by the imported compression check, returns null at once,
        // so loadThumbnail falls back to its generic decode.
        if (filename == null || X5BitmapUtilsBase.isImageCompressWithQQ(filename)) {
            // 保护逻辑
            return null;
        }

        byte[] exifThumbnail = null;
        // Any failure to read EXIF, including a file with no embedded thumbnail, leaves
        // exifThumbnail null and the main image as the only candidate.
        try {
            ExifInterface exif = new ExifInterface(filename);
            exifThumbnail = exif.getThumbnail();
        } catch (Throwable throwable) {
            // 保护逻辑
        }

        // 查找更适合于指定的缩略图，先查找EXIF中的，最后才查找主图
        final BitmapFactory.Options jpegDec_options = new BitmapFactory.Options();
        final BitmapFactory.Options exifDec_options = new BitmapFactory.Options();

        // exifWidth is the width after sampling. A failed bounds decode leaves outWidth at -1,
        // giving a width of -1 that loses to any main image whose bounds decode.
        int exifWidth = 0;
        //1、先从EXIF中找
        //  1.1从EXIF中找到缩略图后，依然有可能被选择为最终的采样大小
        if (null != exifThumbnail) {
            exifDec_options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(exifThumbnail, 0, exifThumbnail.length, exifDec_options);
            exifDec_options.inSampleSize = computeSampleSize(exifDec_options, desSize);
            exifWidth = exifDec_options.outWidth / exifDec_options.inSampleSize;
        }

        //2、再从主图中找
        jpegDec_options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, jpegDec_options);
        jpegDec_options.inSampleSize = computeSampleSize(jpegDec_options, desSize);
        final int jpegWidth = jpegDec_options.outWidth / jpegDec_options.inSampleSize;

        // 加载缩略图指定采样大小
        if (exifThumbnail != null && exifWidth >= jpegWidth) {
            final PooledByteBuffer pooledByteBuffer =
                    pooledByteBufferFactory.newByteBuffer(exifThumbnail);
            final EncodedImage encodedImage =
                    new EncodedImage(CloseableReference.of(pooledByteBuffer));
            try {
                encodedImage.setInSampleSize(exifDec_options.inSampleSize);
                closeableImage = imageDecoder.decodeImage(encodedImage, pooledByteBuffer.size());
            } finally {
                encodedImage.close();
                pooledByteBuffer.close();
            }
            return closeableImage;
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(new File(filename));
                final PooledByteBuffer pooledByteBuffer = pooledByteBufferFactory.newByteBuffer(fis);
                final EncodedImage encodedImage =
                        new EncodedImage(CloseableReference.of(pooledByteBuffer));
                try {
                    encodedImage.setInSampleSize(jpegDec_options.inSampleSize);
                    closeableImage = imageDecoder.decodeImage(encodedImage, pooledByteBuffer.size());
                } finally {
                    encodedImage.close();
                    pooledByteBuffer.close();
                }
                return closeableImage;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return closeableImage;
    }

    /**
     * 根据文件的实际尺寸和期望的尺寸来获取缩略图的合适的采样倍率
     *
     * @param options
     * @param desSize
     * @return
     */
    private static int computeSampleSize(BitmapFactory.Options options, int desSize) {
        int sampleRatio = calculateSampleRatio(options, desSize);
        int sampleSize = 1;

        // 不超过8时取2的幂，否则取8的倍数
        if (sampleRatio <= 8) {
            while (sampleSize < sampleRatio) {
                sampleSize = sampleSize << 1;
            }
        } else {
            sampleSize = ((sampleRatio + 7) / 8) * 8;
        }
        return sampleSize;
    }
}
