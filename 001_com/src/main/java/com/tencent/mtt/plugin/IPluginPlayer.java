package com.tencent.mtt.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.tencent.mtt.extension.IPluginCallback;

/** A plugin's activity, driven by the stub activity that hosts it. */
public interface IPluginPlayer {
    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void init(String apkPath, Activity subActivity, ClassLoader dexClassLoader, PackageInfo packageInfo, IPluginCallback callback);

    String getPackageName();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration config);

    void setIntent(Intent intent);

    void onResume();

    void onScreenOff();

    void onScreenOn();

    void onRestart();

    void onStop();

    void onPause();

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onMenuOpened(int featureId, Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    Intent getIntent();

    Activity getStubActivity();

    Dialog onCreateDialog(int id);

    void onPrepareDialog(int id, Dialog dialog);

    void onSaveInstanceState(Bundle outState);

    void onAttachedToWindow();

    boolean onSearchRequested();

    boolean dispatchKeyEvent(KeyEvent event);

    void onShowInputMethod();

    void onHiddenInputMethod();

    void onInputMethodViewSizeChange(int nInputAreaWidth, int nInputAreaHeight, int oldInputAreaWidth, int oldInputAreaHeight);
}
