package com.tencent.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.imagecache.imagepipeline.core.ImagePipelineFactory;
import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.imagepipeline.request.ImageRequest;
import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.QBLruCache;
import com.tencent.common.imagecache.support.datasource.DataSource;
import com.tencent.common.imagecache.support.datasource.DataSubscriber;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The image cache: decoded images in memory (by url) over their encoded bytes on disk
 * (cache/image_cache/md5(url)), filled from the network through the image pipeline.
 */
public class QImageManagerBase {
    /** Told how a picture request ended. */
    public interface RequestPicListener {
        void onRequestSuccess(Bitmap bitmap, String url);

        void onRequestFail(Throwable error, String url);
    }

    private final QBLruCache<String, QImage> memory = new QBLruCache<String, QImage>(64);
    private final HashMap<String, ArrayList<RequestPicListener>> pending = new HashMap<String, ArrayList<RequestPicListener>>();

    protected File cacheDir() {
        Context c = ContextHolder.getAppContext();
        File dir = new File(c.getCacheDir(), "image_cache");
        dir.mkdirs();
        return dir;
    }

    protected File fileOf(String url) {
        String md5 = Md5Utils.getMD5(url);
        return new File(cacheDir(), md5 != null ? md5 : String.valueOf(url.hashCode()));
    }

    public boolean hasCached(String url) {
        return url != null && (memory.get(url) != null || fileOf(url).exists());
    }

    public byte[] getRawData(String url) {
        if (url == null) {
            return null;
        }
        QImage image = memory.get(url);
        if (image != null && image.getRawData() != null) {
            return image.getRawData();
        }
        File f = fileOf(url);
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            int off = 0;
            int n;
            while (off < b.length && (n = in.read(b, off, b.length - off)) > 0) {
                off += n;
            }
            return b;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public QImage get(String url) {
        return get(url, 0, 0);
    }

    /** The cached image, decoded to at least width x height when those are given (0: full size). */
    public QImage get(String url, int width, int height) {
        if (url == null) {
            return null;
        }
        QImage image = memory.get(url);
        if (image != null && image.getBitmap() != null && width <= 0 && height <= 0) {
            return image;
        }
        byte[] raw = getRawData(url);
        if (raw == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
        image = new QImage(url, raw, bitmap);
        if (width <= 0 && height <= 0) {
            memory.put(url, image);
        }
        return image;
    }

    public void put(String url, byte[] data) {
        if (url == null || data == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(url));
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        memory.remove(url);
    }

    public void rmCache(String url) {
        if (url != null) {
            memory.remove(url);
            fileOf(url).delete();
        }
    }

    public void clearAllCachesL2() {
        memory.trimToSize(0);
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** Loads a picture from the cache, else from the network (then caches it), and tells the listener. */
    public void fetchPicture(final String url, Context context, RequestPicListener listener) {
        QImage cached = get(url);
        if (cached != null && cached.getBitmap() != null) {
            if (listener != null) {
                listener.onRequestSuccess(cached.getBitmap(), url);
            }
            return;
        }
        synchronized (pending) {
            ArrayList<RequestPicListener> list = pending.get(url);
            if (list != null) {
                if (listener != null) {
                    list.add(listener);
                }
                return;
            }
            list = new ArrayList<RequestPicListener>();
            if (listener != null) {
                list.add(listener);
            }
            pending.put(url, list);
        }
        DataSource<CloseableReference<PooledByteBuffer>> source =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(url), null);
        source.subscribe(new DataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                CloseableReference<PooledByteBuffer> ref = ds.getResult();
                Bitmap bitmap = null;
                try {
                    PooledByteBuffer buf = ref.get();
                    byte[] bytes = new byte[buf.size()];
                    buf.read(0, bytes, 0, bytes.length);
                    put(url, bytes);
                    QImage image = get(url);
                    bitmap = image != null ? image.getBitmap() : null;
                } finally {
                    CloseableReference.closeSafely(ref);
                }
                finish(url, bitmap, bitmap == null ? new IllegalStateException("not an image") : null);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> ds) {
                finish(url, null, ds.getFailureCause());
            }
        }, null);
    }

    private void finish(String url, Bitmap bitmap, Throwable error) {
        ArrayList<RequestPicListener> list;
        synchronized (pending) {
            list = pending.remove(url);
        }
        if (list == null) {
            return;
        }
        for (RequestPicListener l : list) {
            if (bitmap != null) {
                l.onRequestSuccess(bitmap, url);
            } else {
                l.onRequestFail(error, url);
            }
        }
    }

    public void prefetchPicture(String url, RequestPicListener listener) {
        if (url != null && !hasCached(url)) {
            fetchPicture(url, null, listener);
        }
    }

    /** The caller no longer waits for the picture; its decoded copy may go from memory. */
    public void onReleaseRequestPicture(String url, Context context) {
        synchronized (pending) {
            pending.remove(url);
        }
        memory.remove(url);
    }
}
