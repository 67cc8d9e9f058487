/*
 * Registered as the URL handler for the qb sharpp filter, it drives a manual test of SharpP image
 * decoding and also serves as the image filter that stamps decoded bitmaps. A decode path installs
 * this object as SharpP.sImageFilter, sets the decoder preference, enables SharpP for a test image
 * and shows a dialog. Its button disables SharpP and shows a second dialog of the same image. A
 * pref path passes a value to the decoder preference, and a debug/ path installs or removes the
 * filter. receiveBitmap returns a mutable copy labelled with the text "SharpP".
 */
package com.tencent.mtt.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.imagepipeline.bitmaps.QBSharpPDecoder;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.image.SharpP;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;

import java.net.URLDecoder;
import java.util.Map;
import com.tencent.xiafan.R;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IUrlDispatherExtension.class, filters = { "qb://sharpp/*" })
public class QBSharpPTestAssist implements SharpP.SharpPImageFilter, IUrlDispatherExtension {

    // Created lazily on the first bitmap and reused for all later ones.
    Paint paint = null;

    @Override
    public Bitmap receiveBitmap(Bitmap org_bitmap, String url) {
        if (org_bitmap != null) {
            // A mutable copy is needed because Canvas draws only into mutable bitmaps. The
            // original is recycled, so callers must not touch org_bitmap afterwards.
            Bitmap bmp = org_bitmap.copy(org_bitmap.getConfig(), true);
            org_bitmap.recycle();
            if (paint == null) {
                paint = new Paint();
            }
            // Text size scales with width: a 200-pixel-wide bitmap gets the plain dimension size,
            // a 400-pixel one twice that.
            paint.setTextSize(ResourceUtils.getDimension(R.dimen.labelTextSize) * bmp.getWidth() / 200);
            Canvas c = new Canvas(bmp);
            paint.setColor(Color.GREEN);
            // Green is drawn at (4, h-8) and red over it at (2, h-10), so the red text sits on a
            // green copy offset by two pixels.
            c.drawText("SharpP", 4, bmp.getHeight() - 8, paint);
            paint.setColor(Color.RED);
            c.drawText("SharpP", 2, bmp.getHeight() - 10, paint);
            return bmp;
        }
        // A null bitmap is passed through unchanged.
        return org_bitmap;
    }

    @Override
    public boolean handleUrl(String url, boolean pageOpen, Bundle extra) {
        // With a null path nothing is done, but the URL is still reported as handled.
        String path = UrlUtils.getPath(url);
        if (path != null) {
            Map<String, String> params = UrlUtils.getUrlParam(url);
            if (path.startsWith("decode")) {

                SharpP.sImageFilter = this;
                // Sets the decoder preference to "1" for the test, the same call the pref path
                // makes with a caller-supplied value.
                QBSharpPDecoder.receivePreference("1");
                String url2test = params.get("url");
                try {
                    // A missing url parameter makes decode throw; the exception is caught and
                    // printed, leaving null for the fallback below.
                    url2test = URLDecoder.decode(url2test, "UTF-8");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(url2test)) {
                    // Default test image used when the parameter is missing or empty.
                    url2test = "http://images.example/test/256.png";
                }
                SharpP.enable(url2test);
                final String testUrl = url2test;
                // The listener runs only for the button handled by showWithClickAction. It
                // disables SharpP for the same URL and opens a second dialog of that image, which
                // is reloaded because the constructor clears its cache entry.
                new SharpPTestDialog(ActivityHandler.getInstance().getRecordActivity(), url2test, "\u7ee7\u7eed").showWithClickAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharpP.disable(testUrl);
                        new SharpPTestDialog(ActivityHandler.getInstance().getRecordActivity(), testUrl, "\u7ed3\u675f").show();
                    }
                });
            } else if (path.startsWith("pref")) {
                QBSharpPDecoder.receivePreference(params.get("value"));
            } else if (path.startsWith("debug/")) {
            	// substring(6) drops "debug/". "true" in any letter case installs this object as
            	// the filter; anything else clears it.
            	String str = path.substring(6);
                SharpP.sImageFilter = str.toLowerCase().equals("true") ? this : null;
            }
        }
        // Every path, known or not, is reported as handled.
        return true;
    }

    static class SharpPTestDialog extends AlertDialog2 {
        public SharpPTestDialog(Context context, String url, String btn0) {
            super(context, "SharpP Test", btn0, "Fin");
            // Removing the cache entry makes the view below load and decode the image again
            // instead of reusing a cached copy.
            ImageCacheManager.getInstance().rmCache(url);
            AsyncImageView iv = new AsyncImageView(context);
            iv.setUrl(url);
            iv.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
            setCustomView(iv);
        }

        public void showWithClickAction(final View.OnClickListener listener) {
            setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a click on the view with id 100 reaches the caller's listener; other
                    // button clicks do nothing here.
                    if (v.getId() == 100) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                }
            });
            super.show();
        }
    }
}
