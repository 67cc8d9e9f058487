/*
 * Decodes images through the X5Graphics library and decides which image URLs that decoder should
 * handle. The static initializer loads the native side once and sets the shared initialized flag.
 * support checks that flag, a remote switch stored in settings, and the URL shape through
 * isImageUrl and matchesImageSuffix. decode forwards BitmapFactory options to X5Graphics and
 * copies the results back; a native link failure there clears the flag, so support and enabled
 * report false from then on. receivePreference writes the switch that support reads.
 */
package com.tencent.common.imagecache.imagepipeline.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.QBSoLoader;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.image.SharpP;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.export.external.X5Graphics.X5Graphics;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ServiceImpl(createMethod = CreateMethod.NEW, service = SharpP.ISharpDecorder.class)
public class QBSharpPDecoder implements SharpP.ISharpDecorder {

    /**
     * One Matcher per thread, because a Matcher holds match state and must not be shared; the
     * pattern is compiled on a thread's first call and reused through reset afterwards.
     */
    static final ThreadLocal<Matcher> matcherCache = new ThreadLocal<Matcher>();
    /**
     * Starts true so the initializer attempts loading; it becomes false if init returns false or
     * anything is thrown, and decode can clear it later.
     */
    static boolean initialized = true;
    static {
        try {
            if (initialized) {
                File tbsCoreShareDir = FileUtils.getTesCoreShareDir(ContextHolder.getAppContext());
                // The SoThinker callback prefers a path from QBSoLoader and falls back to the
                // requested name when that is empty; the beacon callback reports every event under
                // one fixed event name, ignoring the event string.
                initialized = X5Graphics.init(ContextHolder.getAppContext(), tbsCoreShareDir.getAbsolutePath(), new X5Graphics.SoThinker() {
                    @Override
                    public String path(final String s) {
                        String path = QBSoLoader.tinkerSoLoadPath(s);
                        if (!TextUtils.isEmpty(path)) {
                            return path;
                        }
                        return s;
                    }
                }, new X5Graphics.IBeacon() {
                    @Override
                    public void report(String event, HashMap<String, String> params) {
                        StatManager.getInstance().reportBeacon("QB_SHARPP_SO_LOAD", params);
                    }
                });
                // EN records the load outcome, 1 for success and 2 for failure, the same codes the
                // catch branch and decode use.
                SharpP.acc("EN", initialized ? "1" : "2");
            }
        } catch (Throwable t) {
            t.printStackTrace();
            SharpP.acc("EN", "2");
            initialized = false;
            try {
                // Builds a diagnostic such as
                // webp=/dir/libwebp_base.so*1*size&other.so=/dir/other.so*2, where *1 and *2 mark
                // whether the canonical file exists; the webp file itself is left out of the
                // listing.
                StringBuilder stringBuilder = new StringBuilder();
                File tbsCoreShareDir = FileUtils.getTesCoreShareDir(ContextHolder.getAppContext());

                if (tbsCoreShareDir != null && tbsCoreShareDir.exists() && tbsCoreShareDir.isDirectory()) {
                    File f = new File(tbsCoreShareDir, "libwebp_base.so");
                    if (!f.exists()) {
                        stringBuilder.append("webp=none");
                    } else {
                        File canonical = f.getCanonicalFile();
                        stringBuilder.append("webp=").append(canonical.getAbsolutePath()).append('*').append(canonical.exists() ? '1' : '2');
                        if (canonical.exists()) {
                            stringBuilder.append('*').append(canonical.length());
                        }
                        File[] files = tbsCoreShareDir.listFiles();
                        for (File file: files) {
                            final String name = file.getName();
                            if ((name.endsWith(".so") || name.endsWith(".jar") || name.endsWith(".dex")) && !name.equals(f.getName())) {
                                File canonicalFile = file.getCanonicalFile();
                                stringBuilder.append('&').append(file.getName()).append('=')
                                        .append(canonicalFile.getAbsolutePath()).append('*').append(canonicalFile.exists() ? '1' : '2');
                            }
                        }
                    }
                } else {
                    stringBuilder.append("tbs=none");
                }

                String encoded = stringBuilder.toString();
                try {
                    encoded = URLEncoder.encode(encoded, "UTF-8");
                } catch (Throwable encodeT) {
                    encodeT.printStackTrace();
                }
                // Cut after URL encoding, so at most 1024 characters are reported, even if that
                // splits an escape sequence.
                if (encoded.length() > 1024) {
                    encoded = encoded.substring(0, 1024);
                }
                SharpP.report("6", "", "listFiles", encoded);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean enabled() {
        return initialized;
    }

    boolean matchesImageSuffix(String key) {
        Matcher matcher = matcherCache.get();
        if (matcher == null) {
            // Matches a key ending in .jpg, .png or .jpeg, optionally followed by a slash, literal
            // or encoded as %2F, and digits; a.png%2F640 and b.jpg/0 match, while c.gif and
            // d.jpg?x=1 do not.
            matcher = Pattern.compile("\\.(?:jpg|png|jpeg)(?:(?:/|%2F)\\d+)?$").matcher(key);
            matcherCache.set(matcher);
        } else {
            matcher.reset(key);
        }
        return matcher.find();
    }

    /**
     * When decode is set, a URL that fails to decode is checked as given; only http and https URLs
     * can pass.
     */
    boolean isImageUrl(String url, boolean extendCheck, boolean decode) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (decode) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        if (UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url)) {
            String host = UrlUtils.getPath(url);
            if (!TextUtils.isEmpty(host)) {
                if (matchesImageSuffix(host)) {
                    return true;
                } else if (extendCheck){
                    HashMap<String, String> params = UrlUtils.getUrlParam(url);
                    if (params != null && !params.isEmpty()) {
                        if (host.equals("pic") && isImageUrl(params.get("picurl"), false, true)) {
                            return true;
                        }
                        if (host.equals("image") && isImageUrl(params.get("imageUrl"), false, true)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean support(String uri) {
        if (!initialized || TextUtils.isEmpty(uri)) {
            return false;
        }
        // The switch defaults to 0, so the decoder stays off until a positive value is stored, for
        // example by receivePreference.
        if (PublicSettingManager2.getInstance().getInt("key_sharpp_enable", 0) <= 0) {
            return false;
        }
        return isImageUrl(uri, true, false);
    }

    @Override
    public Bitmap decode(byte[] bytes, int start, int byteCount, final BitmapFactory.Options opts) {
        long t0 = SystemClock.elapsedRealtime();
        // Only inJustDecodeBounds, inPreferredConfig and inBitmap are copied into the X5 options.
        final com.tencent.smtt.export.external.X5Graphics.BitmapFactory.Options x5Opts = new com.tencent.smtt.export.external.X5Graphics.BitmapFactory.Options();
        x5Opts.inJustDecodeBounds = opts.inJustDecodeBounds;
        x5Opts.inPreferredConfig = opts.inPreferredConfig;
        x5Opts.inBitmap = opts.inBitmap;
        Bitmap result = null;
        try {
            result = com.tencent.smtt.export.external.X5Graphics.BitmapFactory.decodeByteArray(bytes, start, byteCount, x5Opts);
            // Out fields are copied back only when the call returns normally, so bounds-only
            // callers can read the size from opts.
            opts.outWidth = x5Opts.outWidth;
            opts.outHeight = x5Opts.outHeight;
            opts.outMimeType = x5Opts.outMimeType;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            initialized = false;
            SharpP.acc("EN", "2");
        }
        long t1 = SystemClock.elapsedRealtime();
        // Cost is reported only when a bitmap came back; DE is counted on every call, 1 for
        // bounds-only and 2 for full decodes.
        if (result != null) {
            SharpP.report("4", "",
                    "cost_time", "" + (t1 - t0),
                    "full_decode", opts.inJustDecodeBounds ? "0" : "1"
            );
        }
        SharpP.acc("DE", opts.inJustDecodeBounds ? "1" : "2");
        return result;
    }

    public static void receivePreference(String newPreference) {
        Logs.d("QBSharpPDecoder", "receivePreference: " + newPreference);
        if (newPreference.length() > 0) {
            try {
                // Only the first character is parsed, so "1xyz" stores 1 and "0" turns support
                // off; a non-digit first character throws and is swallowed, and an empty string
                // changes nothing.
                int newValue = Integer.valueOf(newPreference.substring(0, 1));
                PublicSettingManager2.getInstance().setInt("key_sharpp_enable", newValue);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
