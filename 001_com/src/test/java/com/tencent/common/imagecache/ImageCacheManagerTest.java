package com.tencent.common.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.ResourceReleaser;
import com.tencent.mtt.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/** The image cache the app reaches through ImageCacheManager: encoded bytes in, decoded images out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheManagerTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void cachedBytesComeBackDecodedAndSampled() {
        ImageCacheManager cache = ImageCacheManager.getInstance();
        String url = "http://img.test/a.png";
        assertFalse(cache.hasCached(url));
        assertNull(cache.get(url));
        byte[] bytes = png(64, 32);
        cache.put(url, bytes);
        assertTrue(cache.hasCached(url));
        QImage image = cache.get(url);
        assertEquals(64, image.getBitmap().getWidth());
        assertEquals(bytes.length, image.getRawData().length);
        // Asked for at least 16x8: sampled down by 4, not below the size asked for.
        assertEquals(16, cache.get(url, 16, 8).getBitmap().getWidth());
        cache.rmCache(url);
        assertFalse(cache.hasCached(url));
    }

    @Test
    public void sharedReferenceReleasesOnLastClose() {
        final int[] released = {0};
        CloseableReference<String> first = CloseableReference.of("x", new ResourceReleaser<String>() {
            @Override
            public void release(String value) {
                released[0]++;
            }
        });
        CloseableReference<String> second = first.clone();
        first.close();
        first.close();
        assertEquals(0, released[0]);
        assertEquals("x", second.get());
        second.close();
        assertEquals(1, released[0]);
    }
}
