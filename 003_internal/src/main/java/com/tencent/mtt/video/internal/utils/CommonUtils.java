/*
 * Static helpers for the video player that share no state of their own and read singletons such as
 * VideoManager and the domain-list providers at each call. Host checks fetch a numbered domain
 * list and match the URL's host against it. Cached M3U8 files are probed for their header and end
 * tag, summed for duration, saved through a temporary file and removed with their directory. The
 * directory that saveM3U8 and deleteM3u8File take is the one named by generateVideoCacheDir. Other
 * helpers resolve media-store paths, load and store Properties files, and set or reset immersive
 * system-UI flags on a view.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.utils.DomainMatcher;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.db.VideoFileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.m3u8.Element;
import com.tencent.mtt.video.internal.wc.m3u8.PlayList;
import com.tencent.tbs.common.baseinfo.DomainListDataProvider;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.baseinfo.TbsDomainListDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class CommonUtils {

    /**
     * 返回当前url是否在lite窗口不展示的域名名单里面
     */
    public static boolean isDisableShowLiteInPage(String url) {
        // The list is fetched and a fresh DomainMatcher is built on every call, so nothing is
        // cached between calls; a null or empty list makes the answer false without parsing the
        // URL.
        ArrayList<String> domainList = TbsDomainListDataProvider.getInstance(
                TbsBaseModuleShell.REQ_SRC_TBS).getDomainList(122);
        boolean bRet = false;
        if (domainList != null && domainList.size() > 0) {
            String host = UrlUtils.getHost(url);
            DomainMatcher domainMather = new DomainMatcher();
            domainMather.addDomainList(domainList);
            bRet = domainMather.isContainsDomain(host);
        }
        return bRet;
    }

    /**
     * 判断当前url是否在播放器配置的带refer请求的白名单里
     */
    public static boolean isUrlInReferWhiteList(String url) {
        // Same lookup as isDisableShowLiteInPage but against list 114.
        ArrayList<String> domainList = TbsDomainListDataProvider.getInstance(
                TbsBaseModuleShell.REQ_SRC_TBS).getDomainList(114);
        boolean bRet = false;
        if (domainList != null && domainList.size() > 0) {
            String host = UrlUtils.getHost(url);
            DomainMatcher domainMather = new DomainMatcher();
            domainMather.addDomainList(domainList);
            bRet = domainMather.isContainsDomain(host);
        }
        return bRet;
    }

    /**
     * 判断当前url的domain是否在直播FLV白名单内
     */
    public static boolean isUrlInLiveFlvWhiteList(String url) {
        // Same lookup pattern again, against list 166.
        ArrayList<String> domainList = TbsDomainListDataProvider.getInstance(
                TbsBaseModuleShell.REQ_SRC_TBS).getDomainList(166);
        boolean isInlist = false;
        if (domainList != null && domainList.size() > 0) {
            String host = UrlUtils.getHost(url);
            DomainMatcher domainMather = new DomainMatcher();
            domainMather.addDomainList(domainList);
            isInlist = domainMather.isContainsDomain(host);
        }
        return isInlist;
    }

    /**
     * 判断当前是不是ten video的url
     */
    public static boolean isUrlInTenVideoWhitelist(String url) {
        return true;
    }

    /**
     * Returns 1 when the file starts with #EXTM3U and the end-list tag is found near its end.
     * Returns -1 for an empty path, a file whose first read yields nothing, or a playlist without
     * the tag in that tail. Returns 0 for a missing file, a file without the header, or any
     * exception.
     */
    public static int checkIsM3U8(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }

        // read 30 bytes
        byte[] bytes = new byte[30];

        File fsrc = new File(path);
        if (!(fsrc != null && fsrc.exists()))
            return 0;
        InputStream ins = null;
        try
        {
            ins = new FileInputStream(fsrc);
            int readCount;
            readCount = ins.read(bytes);
            if (readCount <= 0)
                return -1;
            // Only the first 30 bytes are decoded; a shorter file leaves zero bytes after the
            // header text, which startsWith ignores.
            String headerString = new String(bytes,"UTF-8");
            if (headerString.startsWith("#EXTM3U"))
            {
                // check end list

                String endListTag = "#EXT-X-ENDLIST";

                // keeps the last full chunk read before the current one
                byte[] first = new byte[30];

                // Each pass saves the last full 30-byte chunk into first and reads the next; a
                // short read or end of stream (-1) stops the loop. For a 75-byte file: first read
                // 0-29, then 30-59 is read and kept, then 15 bytes (60-74) end the loop, so the
                // search window is bytes 30-74.
                while (readCount > 0)
                {
                    System.arraycopy(bytes,0,first,0,readCount);
                    // Zeroing before each read keeps a short final read from leaving stale bytes
                    // of the previous chunk in the buffer.
                    Arrays.fill(bytes, (byte) 0);
                    readCount = ins.read(bytes);
                    if (readCount < 30)
                    {
                        break;
                    }
                }

                String frontString = new String(first,"UTF-8");

                // End of stream came right after a full chunk (for example a 60-byte file), so
                // only the saved chunk is searched.
                if (readCount <= 0)
                {
                    frontString.trim();
                    if (frontString.indexOf(endListTag) >= 0)
                    {
                        return 1;
                    }
                    else
                        return -1;
                }

                String lastString = new String(bytes,"UTF-8");
                lastString.trim();
                // Joining the two chunks catches a tag that straddles the chunk boundary.
                String endString = frontString + lastString;
                if (endString.indexOf(endListTag) >= 0)
                {
                    return 1;
                }
                else
                    return -1;

            }
            // Header not found, so the file is not treated as a playlist.
            return 0;
        }
        catch (Exception e)
        {
        }
        finally
        {
            FileUtils.closeQuietly(ins);
        }

        return 0;
    }

    // M3U8
    public static long getM3U8TotalDuration(String m3u8file) {
        // An empty path gives -1, the same as a playlist with no segments.
        if (TextUtils.isEmpty(m3u8file))
            return -1L;
        double dTotalDuration = 0;
        InputStream ins = null;
        Reader reader = null;
        try {
            ins = new FileInputStream(new File(m3u8file));
            reader = new InputStreamReader(ins, "UTF-8");

            // If opening or parsing throws, the exception is swallowed and the sum stays 0, so the
            // method returns 0 rather than -1.
            PlayList playList = PlayList.parse(reader);
            if (playList == null || playList.elements == null || playList.elements.size() <= 0) {
                return -1L;
            }
            List<Element> listElements = playList.elements;
            for (Element element : listElements) {
                dTotalDuration += element.duration;
            }
        } catch (Exception e) {

        } finally {
            FileUtils.closeQuietly(ins);
        }

        // Rounding happens before the multiply, so segments of 9.6, 10.0 and 4.7 sum to 24.3,
        // round to 24 and give 24000.
        long newDuration = Math.round(dTotalDuration);

        return newDuration * 1000L;
    }

    /**
     * Builds a single line of toString followed by every stack frame, each prefixed with two
     * spaces; any throwable while building it, including a null argument, yields an empty string.
     */
    public static String getErrorDes(Throwable e) {
        String des = "";
        try {
            des = e.toString();
            StackTraceElement[] arrStack = e.getStackTrace();
            for (StackTraceElement s : arrStack) {
                des += "  " + s.toString();
            }
        } catch (Throwable te) {
            des = "";
        }

        return des;
    }

    /**
     * The new Throwable carries only the text: name, colon, toString, then the message again when
     * it is non-empty. Throwable.toString already includes the message, so it appears twice. The
     * original stack trace and cause are not kept.
     */
    public static Throwable convertException(Throwable t, String name) {
        String msg = t.getMessage();
        String des = name + ":" + t.toString();
        if (!TextUtils.isEmpty(msg)) {
            des += msg;
        }
        return new Throwable(des);
    }

    public static boolean isCacheError(int what) {
        // Both bounds are exclusive: -21998 through -20001.
        return what > -21999 && what < -20000;
    }

    public static boolean isHttpStatusErrorCode(int what) {
        // -20998 through -20000 inclusive; every code in -20998 to -20001 also passes
        // isCacheError.
        return what > -20999 && what <= -20000;
    }

    /**
     * Tries a strict parse first and escapes only on failure. For example, a space in the URL
     * makes URI.create throw; encodeSpacialChar turns it into "+" and the second parse succeeds.
     * Null is returned only if the escaped form also fails.
     */
    public static URI getM3U8Uri(String strM3U8Url) {
        URI mHostUri;

        try {
            mHostUri = URI.create(strM3U8Url);
        } catch (IllegalArgumentException e) {
            try {
                String m3u8Url = encodeSpacialChar(strM3U8Url);
                mHostUri = URI.create(m3u8Url);
            } catch (Exception exception) {
                mHostUri = null;
            }
        }

        return mHostUri;
    }

    public static String encodeSpacialChar(String orgUrl) {
        // '%' is kept so escapes already in the URL are not encoded a second time.
        String excluedChars = ":/=?&%.";
        StringBuffer sb = new StringBuffer();
        char ch;
        for (int index = 0; index < orgUrl.length(); ++index) {
            ch = orgUrl.charAt(index);
            if ((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                    || (excluedChars.indexOf(ch) >= 0)) {
                sb.append(ch);
            } else {
                try {
                    // Each character is encoded on its own as UTF-8, for example "é" becomes
                    // "%C3%A9". URLEncoder turns a space into "+" and '#' into "%23", while '-',
                    // '_' and '*' pass through unchanged.
                    String urlEncoded = URLEncoder.encode(ch + "", "utf-8");
                    sb.append(urlEncoded);
                } catch (UnsupportedEncodingException e) {
                    sb.append(ch);
                }
            }

        }

        return sb.toString();
    }

    // 获取m3u8, mp4下载保存目录名
    public static String generateVideoCacheDir(String url) {
        // The dot prefix makes a hidden directory per URL, and the MD5 makes the same URL always
        // map to the same directory.
        return VideoManager.getInstance().getWonderCacheManager().getMediaDirPath() + "/." + Md5Utils.getMD5(url);
    }

    public static void deleteM3u8File(String videocachefilepath) {
        File fcachedir = new File(videocachefilepath);
        // A plain file at this path is left in place; only a directory is removed, with all of its
        // contents.
        if (fcachedir.exists() && fcachedir.isDirectory()) {
            FileUtils.deleteQuietly(fcachedir);
        }
    }

    /**
     * An existing target file is never overwritten. Data goes to temp.m3u8 in the same directory
     * and is renamed afterwards, so the target name does not exist while the write is in progress.
     * Write errors propagate as IOException after the stream is closed.
     */
    public static void saveM3U8(String videocachefilepath, String filename, byte[] data)
            throws IOException {
        File fcachedir = new File(videocachefilepath);
        if (!fcachedir.exists()) {
            fcachedir.mkdirs();
        }

        File desfile = new File(fcachedir, filename);
        FileOutputStream fos = null;
        if (!desfile.exists()) {
            // save to temp file first
            File tempcacheFile = new File(fcachedir, "temp.m3u8");

            try {
                if (tempcacheFile.exists()) {
                    tempcacheFile.delete();
                }

                fos = new FileOutputStream(tempcacheFile);
                fos.write(data);
                fos.flush();
                fos.close();
                // Clearing the reference stops the finally block from closing the stream a second
                // time.
                fos = null;

                // rename to m3u8
                tempcacheFile.renameTo(desfile);
            } finally {
                FileUtils.closeQuietly(fos);
            }

        }
    }

    public static boolean checkIsMainThread() {
        try {
            // myLooper is null on a thread without a looper, so such threads report false.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /*
     * 获取本地视频实际路径
     */
    public static String getPath(String strFilePath) {
        String path = null;
        if (TextUtils.isEmpty(strFilePath)) {
            return path;
        }
        Uri uri = Uri.parse(strFilePath);

        // Document ids from this provider have the form "type:id". For example "video:42" queries
        // the external video table with selection "_id=?" and argument "42".
        if (isMediaDocument(uri) && DeviceUtils.getSdkVersion() >= 19) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (docId != null) {
                String[] split = docId.split(":");
                if (split != null && split.length > 1) {
                    String id = split[1];
                    String selection = MediaStore.Video.Media._ID + "=?";
                    String[] selectionArgs = {
                            id
                    };
                    path = getMideaStoreUrl(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            VideoManager.getInstance().getApplicationContext(), selection, selectionArgs);
                }
            }
        }

        // Covers ordinary content URIs and any media-document lookup that found nothing, by
        // querying the URI itself for its data column.
        if (TextUtils.isEmpty(path)) {
            path = getMideaStoreUrl(uri, VideoManager.getInstance().getApplicationContext(), null, null);
        }
        return path;
    }

    /**
     * Reads the data column of the first row only. An empty value, a missing column or any query
     * exception leaves the result null, and the cursor is always closed.
     */
    public static String getMideaStoreUrl(Uri uri, Context context, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        String[] projection = new String[] {
                MediaStore.Video.Media.DATA
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                String strRet = cursor.getString(column_index);
                if (!TextUtils.isEmpty(strRet)) {
                    path = strRet;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static boolean isTextContentType(String contentType) {
        // Exact match only, so "text/html" and null both give false.
        return TextUtils.equals(contentType, "text");
    }

    public static void saveConfig(String filePath, Properties files) {
        FileOutputStream fileOut = null;
        try {
            // The file is truncated and rewritten; failures are only printed, so callers cannot
            // tell whether the save happened.
            fileOut = new FileOutputStream(filePath, false);
            files.store(fileOut, "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * A null or missing file and any load error all give null. A partly loaded Properties is
     * discarded rather than returned, while an empty file gives an empty Properties.
     */
    public static Properties getConfigFile(File file) {
        Properties result = null;
        if (file == null) {
            return result;
        }
        result = new Properties();
        boolean loadFileErr = false;
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            result.load(fis);
        } catch (UnsupportedEncodingException e) {
            loadFileErr = true;
            e.printStackTrace();
        } catch (IOException e) {
            loadFileErr = true;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            loadFileErr = true;
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return loadFileErr ? null : result;
    }

    public static void hideVideoSystemNavigationBar(View view) {
        int systemUiVisibility;
        if (DeviceUtils.getSdkVersion() >= 19 && view != null) {
            // SYSTEM_UI_FLAG_VISIBLE is 0, so the value starts empty and the following flags hide
            // both system bars and lay the content out beneath them.
            systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;

            if (DeviceUtils.getSdkVersion() >= 19) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            setVideoUiVisibility(view, systemUiVisibility);
        }
    }

    public static void clearVideoSystemVisibilityIfNeeded(View view) {
        if (DeviceUtils.getSdkVersion() >= 19 && view != null) {
            int oldSystemVisibility = View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

            // If any of the hide or layout flags set by hideVideoSystemNavigationBar is still
            // present, all flags are reset to visible. This also drops unrelated flags the view
            // carried; a view holding only the immersive-sticky flag is left unchanged.
            int nowSystemVisibility = view.getSystemUiVisibility();

            if ((nowSystemVisibility & oldSystemVisibility) != 0) {
                setVideoUiVisibility(view, View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private static void setVideoUiVisibility(View view, int visibility) {
        if (view != null) {
            try {
                // Exceptions from the view are printed and not rethrown, so callers in both show
                // and hide paths continue.
                view.setSystemUiVisibility(visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteVideoPicFile(final ArrayList<String> arrUrl) {
        if (arrUrl != null && !arrUrl.isEmpty()) {
            // Deletion runs on a new thread per call and iterates the caller's list after this
            // method returns, so the list must not be changed meanwhile. Each picture file is
            // named by the MD5 of its URL, and a failure on one entry does not stop the rest.
            new Thread("deleteVideoPicFile") {
                public void run() {
                    for (String url : arrUrl) {
                        try {
                            File file = new File(VideoFileUtils
                                    .getVideoPicRootDir(), Md5Utils.getMD5(url));
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Throwable t) {
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 支持内螺的视频地址获取高清和急速
     */
    public static boolean isSupportTvkAdv(String videoUrl) {

        // Local paths (a leading "/" or a "file" prefix) and URLs containing the fixed host text,
        // matched case-insensitively, pass without consulting list 209.
        if (videoUrl != null && (videoUrl.startsWith("/") || videoUrl.startsWith("file"))
                || (videoUrl != null && videoUrl.toLowerCase().contains("v.qq.com")))
            return true;

        return DomainListDataProvider.getInstance().isUrlInDomainList(TbsBaseModuleShell.REQ_SRC_TBS,
                209, videoUrl);

    }

    public static boolean isDisableDownload(String videoUrl) {
        // Decided entirely by whether the URL is in list 235.
        return DomainListDataProvider.getInstance().isUrlInDomainList(TbsBaseModuleShell.REQ_SRC_TBS,
                235, videoUrl);
    }

    public static String removeSuffix(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Requiring an index of at least 1 keeps names like ".nomedia" whole; "a.b.mp4"
            // becomes "a.b", and null or empty input is returned as given.
            int idx = str.lastIndexOf(".");
            if (idx >= 1)
                return str.substring(0, idx);
        }
        return str;
    }
}
