/*
 * Exposes a downloader type byte and accepts the HTTP downloader currently in use.
 */
package com.tencent.mtt.video.internal.wc;

public interface IDownloaderTypeHolder
{
	public byte getDownloaderType();
	public void setHttpDownloader(IHttpDownloader downloader);
}
