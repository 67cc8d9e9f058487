package com.tencent.mtt.base.webview;

/** A chrome client with the browser's dialogs. */
public class QBWebChromeClient extends WebChromeClientProxy {
}
