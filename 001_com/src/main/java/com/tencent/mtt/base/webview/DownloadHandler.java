/*
 * Collects download details for one WebViewProxy and hands them to the registered WebExtension.
 * onDownloadListenerStart and setPrivateMode fill a shared DownloadInfo2, and onDownloadStart
 * passes that object along with the download's own arguments. The video and safe-download
 * callbacks do nothing.
 */
package com.tencent.mtt.base.webview;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.internal.interfaces.DownloadListenerExtension;
import com.tencent.smtt.sdk.DownloadListener;

public class DownloadHandler
  implements DownloadListenerExtension, DownloadListener
{
  /**
   * One instance lives as long as the handler, so fields a later download does not overwrite keep
   * earlier values, and the extension receives this same object each time.
   */
  private final DownloadInfo2 info = new DownloadInfo2();
  
  public DownloadHandler(WebViewProxy webView)
  {
    this.info.webView = webView;
  }
  
  public void setPrivateMode(boolean privateMode)
  {
    this.info.privateMode = privateMode;
  }
  
  public void onDownloadListenerStart(String url, byte[] postData, String mimeType, String contentDisposition)
  {
    this.info.url = url;
    this.info.postData = postData;
    this.info.mimeType = mimeType;
    this.info.contentDisposition = contentDisposition;
  }
  
  public void onDownloadVideo(String paramString, long paramLong, int paramInt) {}
  
  public void onSafeDownload(String paramString1, int paramInt1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, int paramInt2, int paramInt3, String paramString8, String paramString9, long paramLong) {}
  
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
  {
    // Without a registered extension the download is dropped silently.
    WebExtension webExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (webExtension != null) {
      webExtension.onQBWebviewDownloadStart(this.info, url, userAgent, contentDisposition, mimeType, contentLength);
    }
  }
  
  /**
   * Plain mutable holder; privateMode stays false until setPrivateMode changes it.
   */
  public static class DownloadInfo2
  {
    public String contentDisposition;
    public String mimeType;
    public boolean privateMode = false;
    public byte[] postData;
    public String url;
    public WebViewProxy webView;
  }
}
