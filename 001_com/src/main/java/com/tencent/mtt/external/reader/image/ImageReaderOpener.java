package com.tencent.mtt.external.reader.image;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.data.FSFileInfo;
import com.tencent.common.http.MttMimeTypeMap;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.external.reader.image.facade.ReaderImageItem;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Shows the image chosen in a set: a web image in a new browser page, a local one in the viewer
 * the system has for pictures. The image is taken from its key (address or path); an index out of
 * the set shows the first. Returns the request or intent that opened it, null when nothing could.
 */
public class ImageReaderOpener implements IImageReaderOpen {

    /** The picture at absolutePath when that file exists, else the one at fileName's address. */
    @Override
    public Object openImage(String fileName, String absolutePath) {
        return show(absolutePath != null && new File(absolutePath).isFile() ? absolutePath : fileName);
    }

    @Override
    public Object openImageList(LinkedList<ReaderImageItem> imageList, int openIndex, ImageOpenParams oParams,
                                String closeUrl) {
        ReaderImageItem item = pick(imageList, openIndex);
        return item != null ? show(item.getKey()) : null;
    }

    @Override
    public Object openImageListAnimated(LinkedList<ReaderImageItem> imageList, int openIndex, ImageOpenParams oParams,
                                        String closeUrl, boolean bImageLister) {
        return openImageList(imageList, openIndex, oParams, closeUrl);
    }

    @Override
    public Object openBitmapMap(Map<String, Bitmap> bitmapMap, int openIndex, ImageOpenParams oParams, String closeUrl) {
        return bitmapMap == null ? null : show(pick(new ArrayList<String>(bitmapMap.keySet()), openIndex));
    }

    /** The image under key when the set has it, else the one at openIndex. */
    @Override
    public Object openBitmapMapWithKey(Map<String, Bitmap> bitmapMap, int openIndex, String key) {
        if (bitmapMap == null) {
            return null;
        }
        return show(key != null && bitmapMap.containsKey(key) ? key : pick(new ArrayList<String>(bitmapMap.keySet()), openIndex));
    }

    @Override
    public void openFileInfoList(ArrayList<FSFileInfo> imageList, int openIndex, boolean isFromOtherApp, boolean isFileUrl,
                                 ImageOpenParams oParams) {
        FSFileInfo info = pick(imageList, openIndex);
        if (info != null) {
            show(info.filePath);
        }
    }

    private static <T> T pick(List<T> list, int index) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Iterator<T> it = list.listIterator(index >= 0 && index < list.size() ? index : 0);
        return it.next();
    }

    static Object show(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        if (src.startsWith("/") || src.startsWith("file://")) {
            File file = new File(src.startsWith("file://") ? Uri.parse(src).getPath() : src);
            String mime = MttMimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExt(file.getName()));
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime != null ? mime : "image/*");
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ContextHolder.getAppContext().startActivity(view);
                return view;
            } catch (ActivityNotFoundException e) {
                MttToaster.show(R.string.download_open_failed, 0);
                return null;
            }
        }
        WindowRequest request = new WindowRequest(src).setOpenType(2);
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
        return request;
    }
}
