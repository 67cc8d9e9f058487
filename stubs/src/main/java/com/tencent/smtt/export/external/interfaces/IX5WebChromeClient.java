package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's chrome client types used by the app. */
public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
