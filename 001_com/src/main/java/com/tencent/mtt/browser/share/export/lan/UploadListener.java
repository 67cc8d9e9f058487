/*
 * Callbacks for an upload: success with the file name and URL, percentage progress, or failure.
 */
package com.tencent.mtt.browser.share.export.lan;

public interface UploadListener {
	/**
	 * 上传成功
	 */
	void onSuccess(Object object, String fileName, String fileUrl);

	/**
	 * 上传进度
	 */
	void onProgress(Object object, int progress);

	/**
	 * 上传失败
	 */
	void onFailure(Object object, String fileName);
}
