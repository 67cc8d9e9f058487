package com.tencent.mtt.businesscenter.facade;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import android.app.Activity;

/** Dispatches intents, qb:// commands and URLs inside the browser. */
public interface IInternalDispatchServer {
    void dispathIntent(Activity activity, Intent intent);

    String getUrlFrom(Intent intent);

    String getSearchKeyFrom(Intent intent);

    int getIntentFromWhere(Intent intent);

    String getCallerChannelID(Intent intent);

    String getCallerPosID(Intent intent);

    int getCallFunctionType(Intent intent);

    boolean needOpenInLightWindow(Intent intent);

    boolean isFunctionActivity(String url);

    Intent buildBrowserServiceIntent();

    boolean doHandleQBUrl(String url);

    boolean doHandleQBUrl(String url, Intent intent);

    void startAppByUrl(String url);

    boolean lunchCustomUrl(String url, boolean fromPage);

    String preProcessUrl(String url);

    String processUrl(String url);

    String processUrl(String url, boolean pageOpen, Bundle extra);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean dispatchKeyEvent(KeyEvent event);
}
