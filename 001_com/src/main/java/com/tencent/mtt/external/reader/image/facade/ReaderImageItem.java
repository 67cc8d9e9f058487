/*
 * Pairs a string key with a bitmap for the image viewer; the constructor sets both and getKey
 * exposes the key.
 */
package com.tencent.mtt.external.reader.image.facade;

import android.graphics.Bitmap;

public class ReaderImageItem {
	private String key = null;
	private Bitmap bitmap = null;
	private String path = null;
	private String mimeType = null;
	private String caption = null;

	public ReaderImageItem(String keyIdx, Bitmap bitmapObj) {
		this.key = keyIdx;
		this.bitmap = bitmapObj;
	}

	public String getKey() {
		return key;
	}
}
