package com.tencent.mtt.browser.file.facade;

import android.graphics.Bitmap;

import com.tencent.mtt.uifw2.base.ui.widget.SizeHolder;

/** Thumbnails of local files. */
public interface IFileThumbnailLoader {
    Bitmap loadThumbnail(String path, SizeHolder size);
}
