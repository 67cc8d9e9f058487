package com.tencent.common.imagecache.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.imagecache.imagepipeline.image.CloseableImage;
import com.tencent.common.imagecache.imagepipeline.image.EncodedImage;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.ResourceReleaser;

/** Decodes encoded images into bitmaps. mUserData carries the image type when known (-1 if not). */
public class ImageDecoder {
    public int mUserData = -1;

    private static final ResourceReleaser<Bitmap> RECYCLER = new ResourceReleaser<Bitmap>() {
        @Override
        public void release(Bitmap value) {
            value.recycle();
        }
    };

    /** Decodes the first length bytes at the image's sample size; null when they are no image. */
    public CloseableImage decodeImage(EncodedImage image, int length) {
        CloseableReference<PooledByteBuffer> ref = image.getByteBufferRef();
        if (ref == null) {
            return null;
        }
        try {
            PooledByteBuffer buffer = ref.get();
            int n = Math.min(length, buffer.size());
            byte[] bytes = new byte[n];
            buffer.read(0, bytes, 0, n);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = image.getSampleSize();
            if (image.mEnableJPEGLowQualityMode) {
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, n, opts);
            return bitmap != null ? new CloseableImage(bitmap, RECYCLER) : null;
        } finally {
            ref.close();
        }
    }
}
