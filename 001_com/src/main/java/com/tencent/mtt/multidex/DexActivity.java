package com.tencent.mtt.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * Runs in the ":dex" process while the main process waits: cuts the secondary dex files out of
 * the APK, then deletes the marker file the main process polls ("files dir" + multidex_check.rc)
 * and ends its process.
 */
public class DexActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MultiDexHelper.extractDex(DexActivity.this);
				} catch (Throwable e) {
					Log.d("multidex", "extract failed: " + e);
				}
				new File(getFilesDir() + "multidex_check.rc").delete();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).start();
	}
}
