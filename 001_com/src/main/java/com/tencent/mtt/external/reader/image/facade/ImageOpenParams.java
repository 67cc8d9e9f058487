package com.tencent.mtt.external.reader.image.facade;

import android.os.Bundle;

/**
 * How the image viewer opens a set of images: whether images can be deleted (and the delete
 * button shows), the viewer style, extra data, and who hears of a deletion.
 */
public class ImageOpenParams {
	/** Told of each image the user deletes in the viewer. */
	public interface DeleteListener {
		void deleteAction(String path, int position);
	}

	public boolean withDeleteMode = false;
	public boolean deleteEnabled = false;
	public boolean showOptions = true;
	public int style = 0;
	public Bundle extra = null;
	public DeleteListener deleteListener = null;
}
