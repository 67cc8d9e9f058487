/*
 * Starts a download described by parameters in the query string of the intent's URL: download url,
 * file name, mime type, size and a forcedownload flag. handleIntent reads them on the calling
 * thread, then posts the decision to the main looper. There a DownloadInfo is built and one path
 * is chosen: play as video, start the download and open it in the file reader, open the file
 * online, or show the download window with the details. Setting forcedownload to 1 skips the first
 * three paths and goes straight to the download window.
 */
package com.tencent.mtt.browser.download.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IIntentCallExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.xiafan.R;

/**
 * Created anew per use and accepts every intent; all filtering happens in handleIntent.
 */
@ExtensionImpl(extension = IIntentCallExtension.class, createMethod = CreateMethod.NEW)
public class DownloadIntentcallExt implements IIntentCallExtension {
    @Override
    public boolean canHandleIntent(Intent intent, String iRefer, String fromPkg) {
        return true;
    }

    /**
     * Returns false in every case, including when a task was posted; the return statements inside
     * run only end that posted task. Nothing is posted when downloadurl is missing or the intent
     * URL is invalid.
     */
    @Override
    public boolean handleIntent(Intent intent, String iRefer, final String fromPkg) {
        String url = getUrlParam(intent, "downloadurl");
        LogUtils.d("DownloadIntentcallExt","url:" + url);

        // Only the presence of a cookie is logged; the cookie value is not used further here.
        LogUtils.d("DownloadIntentcallExt","cookie set:" + !TextUtils.isEmpty(getUrlParam(intent, "downloadcookie")));

        // Only the last path segment of the requested name is kept, so directory parts in the
        // parameter do not reach the stored file name.
        final String fileName = baseFileName(getUrlParam(intent, "downloadfilename"));
        LogUtils.d("DownloadIntentcallExt","url:" + fileName);

        final String mimeType = getUrlParam(intent, "downloadmimetype");
        LogUtils.d("DownloadIntentcallExt","url:" + mimeType);

        final String fileSizeString = getUrlParam(intent, "downloadfilesize");
        LogUtils.d("DownloadIntentcallExt","url:" + fileName);

        // getUrlIntParam returns -1 for a missing or non-numeric value, so only an explicit 1
        // forces the download.
        boolean forceDownload = (1 == getUrlIntParam(intent, "forcedownload"));
        LogUtils.d("DownloadIntentcallExt","url:" + forceDownload);

        if (!TextUtils.isEmpty(url)) {
            final String referer = iRefer;
            final boolean forceDownloadFinal = forceDownload;
            // Everything below runs later on the main looper; the locals are copied into finals so
            // the Runnable can capture them.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Without a recorded activity the request is dropped without any feedback.
                    if (ActivityHandler.getInstance().getRecordActivity() != null) {
                        DownloadInfo mDownloadInfo = new DownloadInfo();
                        mDownloadInfo.mChannelPkgName = intent.getStringExtra("ChannelID");
                        mDownloadInfo.mChannel = "110102";
                        mDownloadInfo.url = url;
                        mDownloadInfo.hasChooserDlg = false;
                        mDownloadInfo.referer = referer;
                        mDownloadInfo.fileName = fileName;
                        mDownloadInfo.mimeType = mimeType;
                        // finalFileName follows the name that may be rewritten for videos below,
                        // while fileName keeps the value from the URL.
                        String finalFileName = mDownloadInfo.fileName;
                        long size = 0;

                        // An absent or unparsable size falls back to 0, e.g. "12ab" gives 0. A
                        // size of 0 is then shown with the download_size_empty string instead of a
                        // formatted size.
                        try {
                            if (!TextUtils.isEmpty(fileSizeString))
                                size = Long.parseLong(fileSizeString);
                        } catch (Throwable t) {
                            size = 0;
                        }

                        String fileSize = StringUtils.getSizeString(size);

                        if (size == 0) {
                            fileSize = ResourceUtils.getString(R.string.download_size_empty);
                        }

                        boolean canOpenFile = false;

                        // Any of the three type checks marks the file as openable for the dialog;
                        // only video types are also renamed.
                        if (MimeTypeValidator.isVideoType(finalFileName, mDownloadInfo.mimeType) ||
                                MimeTypeValidator.isDownloadThenOpenType(finalFileName, null, mDownloadInfo.mimeType) ||
                                MimeTypeValidator.isOpenableFile(finalFileName)) {
                            StatManager.getInstance().statUserAction("N105");

                            if (MimeTypeValidator.isVideoType(finalFileName, mDownloadInfo.mimeType)) {
                                String tmpName = finalFileName;
                                // Unless renaming is forbidden, the download service picks the
                                // stored name from the file name, url, page title and mime type.
                                if (!mDownloadInfo.forbidRename)
                                    tmpName = QBContext.getInstance().getService(IBussinessDownloadService.class).getMediaFileName(mDownloadInfo.fileName,
                                            mDownloadInfo.url, mDownloadInfo.mWebTitle, 99, mDownloadInfo.mimeType);

                                // An m3u8 playlist is marked videoType 1 with size -1, and the
                                // displayed size is reformatted from that -1.
                                if (tmpName.toLowerCase().endsWith(".m3u8")) {
                                    mDownloadInfo.videoType = 1;
                                    mDownloadInfo.fileSize = -1;
                                    fileSize = StringUtils.getSizeString(mDownloadInfo.fileSize);
                                } else {
                                    mDownloadInfo.videoType = 0;

                                    if (mDownloadInfo.fileSize == 0) {
                                        mDownloadInfo.fileSize = -1;
                                        fileSize = StringUtils.getSizeString(mDownloadInfo.fileSize);
                                    }
                                }

                                finalFileName = tmpName;
                                mDownloadInfo.fileName = finalFileName;
                                mDownloadInfo.isPreDownload = false;
                            }

                            canOpenFile = true;
                        }

                        if (mDownloadInfo.fileName != null && mDownloadInfo.fileName.equals("com.tencent.android.qqdownloader")) {
                            mDownloadInfo.fileName = finalFileName;
                        }

                        PublicSettingManager2.getInstance().getPreferenceDownInt("YYBButtonShow", 2).intValue();
                        boolean hasNewVersionApk = true;

                        if (mDownloadInfo.hasNewVersionApk == 1)
                            hasNewVersionApk = true;
                        else
                            hasNewVersionApk = false;

                        //非强制下载的情况下，根据FileName及MimeType判断是否是视频
                        if (!forceDownloadFinal && MimeTypeValidator.isVideoType(fileName, mDownloadInfo != null ? mDownloadInfo.mimeType : null)) {
                            H5VideoInfo h5VideoInfo = new H5VideoInfo();
                            h5VideoInfo.mVideoUrl = mDownloadInfo.url;
                            h5VideoInfo.mWebTitle = mDownloadInfo.mWebTitle;
                            h5VideoInfo.mWebUrl = mDownloadInfo.mWebUrl;

                            // An empty page title falls back to the file name, and an empty page
                            // URL falls back to the referer.
                            if(TextUtils.isEmpty(h5VideoInfo.mWebTitle))
                                h5VideoInfo.mWebTitle = mDownloadInfo.fileName;

                            LogUtils.d("DownloadIntentcallExt","mDownloadInfo videoInfo.mWebUrl = " + h5VideoInfo.mWebUrl);

                            if (TextUtils.isEmpty(h5VideoInfo.mWebUrl))
                                h5VideoInfo.mWebUrl = mDownloadInfo.referer;

                            LogUtils.d("DownloadIntentcallExt","mDownloadInfo.referer = " + mDownloadInfo.referer);

                            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                            if (videoService != null)
                                videoService.playVideo(h5VideoInfo);
                        } else {
                            if (!forceDownloadFinal && MimeTypeValidator.isDownloadThenOpenType(fileName, null, mimeType)) { //非强制下载的情况下，根据FileName及MimeType判断是否下载后直接打开
                                // The download is started, and the file reader is asked at once to
                                // open the same url with the value 101; the posted task then ends.
                                QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(mDownloadInfo);

                                IFileOpenManager fileOpenManager = QBContext.getInstance().getService(IFileOpenManager.class);
                                if (fileOpenManager != null && fileOpenManager.getFileReaderProxy() != null) {
                                    fileOpenManager.getFileReaderProxy().openFile(101, mDownloadInfo.url, null, mDownloadInfo.fileName);

                                }

                                return;
                            } else {
                                //非强制下载的情况下，根据FileName及MimeType判断是否可在线打开
                                if (!forceDownloadFinal && MimeTypeValidator.isOnlineOpenType(fileName, mimeType)) {
                                    // Online opening hands only the url and referer to the file
                                    // open manager.
                                    IFileOpenManager fileOpenManager = QBContext.getInstance().getService(IFileOpenManager.class);
                                    if (fileOpenManager != null)
                                        fileOpenManager.openOnlineFile(mDownloadInfo.url, mDownloadInfo.referer);
                                } else {

                                    // dlgShowType becomes 1 when finalFileName is not of a type
                                    // DownloadFileTypeUtils recognises, and stays 0 otherwise.
                                    int dlgShowType = 0;
                                    if (!DownloadFileTypeUtils.isMatchedType(finalFileName))
                                        dlgShowType = 1;

                                    // The bundle carries what the download window needs: the
                                    // DownloadInfo itself, the formatted size, whether the file
                                    // can be opened and dialog options. hasWeiyunOffline is true
                                    // unless fromWhere is 5.
                                    Bundle b = new Bundle();
                                    b.putBoolean("canOpenFile", canOpenFile);
                                    b.putBoolean("hasWeiyunOffline", mDownloadInfo.fromWhere != 5);
                                    b.putBoolean("hasNotify", false);
                                    b.putInt("downloadBussinessType", 0);

                                    b.putBoolean("hasNewVersionApk", hasNewVersionApk);
                                    b.putString("strCheckBoxTips", "");
                                    b.putInt("dlgShowType", dlgShowType);
                                    b.putSerializable("info", mDownloadInfo);
                                    b.putString("fileSize", fileSize);

                                    // The "function/downloadtbs" window is loaded through the
                                    // framework delegate with window type 2 and the flag set.
                                    WindowRequest req = (new WindowRequest("function/downloadtbs")).setWindowType(2).setExtras(b).setFlag(true);

                                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(req);
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }

        return false;
    }

    public static String getUrlParam(Intent i, String name) {
        String intentUrl = com.tencent.mtt.businesscenter.facade.IntentUrlUtils.getIntentUrl(i);
        // An intent whose URL is not valid gives null for every parameter, which for downloadurl
        // means no task is posted.
        if (QBUrlUtils.isValidUrl(intentUrl))
            return QBUrlUtils.getUrlParamValue(intentUrl, name);

        return null;
    }

    private static String baseFileName(String name) {
        if (name == null)
            return null;
        // Both slash kinds count as separators, e.g. "a/b\\c.apk" gives idx 3 and base "c.apk".
        // With no separator idx is -1 and the whole name is kept.
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(idx + 1);
        if (base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    public static int getUrlIntParam(Intent i, String name) {
        // -1 is the result for an invalid URL, a missing parameter or a value that is not an
        // integer, since any parse exception resets it.
        int nValue = -1;
        String intentUrl = com.tencent.mtt.businesscenter.facade.IntentUrlUtils.getIntentUrl(i);
        try {
            if (QBUrlUtils.isValidUrl(intentUrl)) {
                String valueStr = QBUrlUtils.getUrlParamString(intentUrl, name);
                nValue = Integer.parseInt(valueStr);
            }
        } catch (Exception ex) {
            nValue = -1;
        }
        return nValue;
    }

}
