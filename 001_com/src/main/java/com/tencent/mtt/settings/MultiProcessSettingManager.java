/*
 * Provides one shared instance of the "multi_proc_public_settings" store, created lazily under a
 * class lock with the application context. On creation, if an older "settings.db" database exists,
 * SettingsDbMigrator moves its contents in on the calling thread, and the file is then deleted on
 * a background thread.
 */
package com.tencent.mtt.settings;

import android.content.Context;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;

public class MultiProcessSettingManager extends PreferenceStore{

	private static volatile MultiProcessSettingManager instance = null;

	public static MultiProcessSettingManager getInstance() {
		if (instance == null) {
			synchronized (MultiProcessSettingManager.class) {
				if (instance == null) {
					instance = new MultiProcessSettingManager(ContextHolder.getAppContext());
		    	}
			}
		}
		return instance;
	}

	Context appContext = null;

	private MultiProcessSettingManager(Context context) {
		super("multi_proc_public_settings", 4, true, true);
		appContext = context;
		
        final File dbFile = appContext.getDatabasePath( "settings.db" );

        // import the old settings database once, then delete it
        if ( dbFile != null && dbFile.exists() ) {
        	// If the delete does not happen, the next construction finds the file and migrates it
        	// again.
        	new SettingsDbMigrator( appContext ,this).migrate();
        	
        	BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					try {
						LogUtils.d("MultiProcessSettingManager", "delete db file...");
						dbFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
        }
	}

	public void putBoolean(String key, boolean value) {
		setBoolean(key, value);
	}

	public void putLong(String key, long value) {
		setLong(key, value);
	}
}
