/*
 * Service contract for opening an image viewer from a single file path, a list of ReaderImageItem
 * entries, a map of bitmaps, or a list of FSFileInfo records. The list and map variants take
 * openIndex to choose the first image shown, and several also take ImageOpenParams and a closeUrl.
 * Every method except openFileInfoList returns an Object whose meaning is left to the
 * implementation.
 */
package com.tencent.mtt.external.reader.image.facade;

import android.graphics.Bitmap;

import com.tencent.common.data.FSFileInfo;
import com.tencent.common.manifest.annotation.Service;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

@Service
public interface IImageReaderOpen {

	public Object openImage(String fileName, String absolutePath);

	public Object openImageList(LinkedList<ReaderImageItem> imageList,
			int openIndex, ImageOpenParams oParams, String closeUrl);

	public Object openImageListAnimated(LinkedList<ReaderImageItem> imageList,
			int openIndex, ImageOpenParams oParams, String closeUrl, boolean bImageLister);

	public Object openBitmapMap(Map<String, Bitmap> bitmapMap, int openIndex,
			ImageOpenParams oParams, String closeUrl);

	public Object openBitmapMapWithKey(Map<String, Bitmap> bitmapMap,
			int openIndex, String key);

	/**
	 * Only variant with no return value; its two flags describe where the file list came from.
	 */
	public void openFileInfoList(ArrayList<FSFileInfo> imageList,
			int openIndex, boolean isFromOtherApp, boolean isFileUrl,
			ImageOpenParams oParams);
}
