package com.tencent.mtt.base.webview;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.internal.interfaces.DownloadListenerExtension;
import com.tencent.smtt.sdk.DownloadListener;

public class DownloadHandler
  implements DownloadListenerExtension, DownloadListener
{
  private final DownloadInfo2 info = new DownloadInfo2();
  
  public DownloadHandler(WebViewProxy paramWebViewProxy)
  {
    this.info.webView = paramWebViewProxy;
  }
  
  public void setPrivateMode(boolean paramBoolean)
  {
    this.info.privateMode = paramBoolean;
  }
  
  public void onDownloadListenerStart(String paramString1, byte[] paramArrayOfByte, String paramString2, String paramString3)
  {
    this.info.url = paramString1;
    this.info.postData = paramArrayOfByte;
    this.info.mimeType = paramString2;
    this.info.contentDisposition = paramString3;
  }
  
  public void onDownloadVideo(String paramString, long paramLong, int paramInt) {}
  
  public void onSafeDownload(String paramString1, int paramInt1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, int paramInt2, int paramInt3, String paramString8, String paramString9, long paramLong) {}
  
  public void onDownloadStart(String paramString1, String paramString2, String paramString3, String paramString4, long paramLong)
  {
    WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (localWebExtension != null) {
      localWebExtension.onQBWebviewDownloadStart(this.info, paramString1, paramString2, paramString3, paramString4, paramLong);
    }
  }
  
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
