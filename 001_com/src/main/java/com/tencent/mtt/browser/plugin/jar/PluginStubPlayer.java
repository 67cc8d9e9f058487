/*
 * Runs a plugin activity from an APK file inside this stub activity. openActivity and
 * openActivityForResult start the stub with the APK path and class name as extras. onCreate checks
 * the path, and the first onResume posts message 0, whose handler calls startPlugin. That method
 * parses the APK, checks its signature, builds or reuses a class loader, and creates the launch
 * class as an IPluginPlayer. Afterwards lifecycle, menu, key and dialog callbacks are forwarded to
 * the player. The static running flag and both caches are shared by all instances, and onDestroy
 * ends the whole process.
 */
package com.tencent.mtt.browser.plugin.jar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.common.plugin.QBPluginInfo;
import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.plugin.IPluginPlayer;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import com.tencent.xiafan.R;

public class PluginStubPlayer extends QbActivityBase {
	/**
	 * The loader cache is keyed by package name, while the PackageInfo cache below is keyed by APK
	 * path. Entries live until cleanPluginDexFile removes them or the process exits; a failed
	 * signature check drops only the loader.
	 */
	private static final HashMap<String,DexClassLoader> dexLoaderCache = new HashMap<String,DexClassLoader>();
	private static final HashMap<String,PackageInfo> packageInfoCache = new HashMap<String,PackageInfo>();
	/**
	 * Set by startPlugin and applied in onCreate, so a later stub can unmarshal intent extras
	 * whose classes come from the plugin.
	 */
	static ClassLoader pluginClassLoader;
	/**
	 * Set true in onCreate and cleared in onDestroy only when a player existed. While true,
	 * openActivity from outside the stub and cleanPluginDexFile do nothing.
	 */
	protected static boolean pluginRunning = false;
	private Class<?> pluginClass = null;
	IPluginPlayer pluginPlayer = null;
    String pluginLocation = null;
    private String launchActivity = null;
    private String pluginPackageName = null;
    /**
     * The plugin is loaded on the first resume only; later resumes just forward onResume to the
     * player.
     */
    private boolean firstResume = true;
    private PluginMessageHandler handler = new PluginMessageHandler();
    /**
     * Message 0 loads the plugin and then resumes it; message 1 only resumes it. Posting from
     * onResume runs the load after onResume has returned.
     */
    private class PluginMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case 0:             
                // The file is checked again when the message runs. A missing file, a false return
                // or an exception from startPlugin finishes the stub.
                if (!new File(pluginLocation).exists()) {
                    finish();
                    return;
                }
                try {
                    boolean ret = PluginStubPlayer.this.startPlugin(pluginLocation, true);
                    if (!ret) {
                        PluginStubPlayer.this.finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginStubPlayer.this.finish();
                    return;
                }
                // The stub's own onResume ran before the player existed, so the player is resumed
                // here once it has been created.
                if (pluginPlayer != null) {
                    pluginPlayer.onResume();
                }
                break;
            case 1:
                if (pluginPlayer != null) {
                    pluginPlayer.onResume();
                }
                break;
            default:
                break;
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d("PluginStubPlayer", "onCreate");
		super.onCreate(savedInstanceState);
		// The result stays CANCELED unless the plugin sets another one.
		setResult(Activity.RESULT_CANCELED);
		Intent extras = getIntent();
		if (extras.getBooleanExtra("fullScreen", false)) {       
			if (!ScreenUtils.shouldKeepFullScreen()) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// requestFeature must run before any content is set, which is why it is done in
			// onCreate.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// This loader is left over from an earlier startPlugin in this process.
		if (pluginClassLoader != null) {
			extras.setExtrasClassLoader(pluginClassLoader);
		}
		pluginLocation = extras.getStringExtra("pluginLocation");
		launchActivity = extras.getStringExtra("launchActivity");
		pluginRunning = true;
		// pluginRunning is already true at this point. Because onDestroy ends the process, the
		// flag does not outlive this stub.
		if (pluginLocation == null || pluginLocation.length() == 0) {
			finish();
			return;
		}
		if (!new File(pluginLocation).exists()) {
            finish();
        } else {
    		// From here on, uncaught exceptions on any thread are printed and then passed to the
    		// previous default handler, or the process is ended when there is none.
    		final UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
    			@Override
    			public void uncaughtException(Thread thread, Throwable t) {
    				t.printStackTrace();
    				if (previousHandler != null) {
    					previousHandler.uncaughtException(thread, t);
    				} else {
    					android.os.Process.killProcess(android.os.Process.myPid());
    				}
    			}
    		});
        }
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		LogUtils.d("PluginStubPlayer", "onKeyDown");
		boolean ret = false;
		// The player gets the key first; super handles it when there is no player or the player
		// returns false.
		if (pluginPlayer != null) {
			ret = pluginPlayer.onKeyDown(keyCode,event);
		}
		if (!ret) {
			ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d("PluginStubPlayer", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		if (pluginPlayer != null) {
			pluginPlayer.onConfigurationChanged(newConfig);
		}
	}

	@Override
	protected void onResume() {
		LogUtils.d("PluginStubPlayer", "onResume");
		super.onResume();
		if (firstResume) {
			firstResume = false;
			handler.sendEmptyMessage(0);
		} else {
			if (pluginPlayer != null) {
				pluginPlayer.onResume();
			}
		}
	}

	@Override
	protected void onStop() {
		LogUtils.d("PluginStubPlayer", "onStop");
		super.onStop();
		if (pluginPlayer != null) {
			pluginPlayer.onStop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("PluginStubPlayer", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (pluginPlayer != null) {
			pluginPlayer.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		LogUtils.d("PluginStubPlayer", "onPause");
		super.onPause();
		if (pluginPlayer != null) {
			pluginPlayer.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.d("PluginStubPlayer", "onDestroy");
		// Exceptions from the player's onDestroy are printed and swallowed. System.exit then ends
		// the process whether or not a player existed, so the static caches and flags start empty
		// in the next process.
		super.onDestroy();
		if (pluginPlayer != null) {
			try {
				pluginPlayer.onDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pluginRunning = false;
			pluginPlayer = null;
		}
        System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogUtils.d("PluginStubPlayer", "onCreateOptionsMenu");
		// super is called but its result is ignored. The player's answer is returned, or false
		// when there is no player or it throws.
		super.onCreateOptionsMenu(menu);
		if (pluginPlayer != null) {
			try {
				return pluginPlayer.onCreateOptionsMenu(menu);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		LogUtils.d("PluginStubPlayer", "onMenuOpened");
		super.onMenuOpened(featureId, menu);
		if (pluginPlayer != null) {
			try {
				return pluginPlayer.onMenuOpened(featureId, menu);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

    @Override
    public void finish() {
        LogUtils.d("PluginStubPlayer", "finish");
        super.finish();
    }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogUtils.d("PluginStubPlayer", "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
		if (pluginPlayer != null) {
			try {
				return pluginPlayer.onPrepareOptionsMenu(menu);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns false when the APK cannot be parsed, fails the signature check, or names no launch
	 * activity and declares none. Class loading and creation errors are thrown to the caller. For
	 * example, with no launchActivity extra and an APK declaring activities A and B, A is
	 * launched.
	 */
	public boolean startPlugin(String pluginCacheName, boolean checkSign) throws Exception {
        LogUtils.d("PluginStubPlayer", "startPlugin");
        PackageInfo info = packageInfoCache.get(pluginCacheName);
        if (info == null) {
            // The GET_ACTIVITIES flag is nonzero, so this takes the reflective parser path.
            // Signatures are not requested here because the check below is separate.
            info = PackageInfoParser.getPackageInfo(pluginCacheName, PackageManager.GET_ACTIVITIES);
        }
		if (info == null) {
			return false;
		} else {
		    packageInfoCache.put(pluginCacheName, info);
		}
		// On failure the plugin is dropped from the plugin list along with its cached loader. The
		// LayoutInflater constructor cache is cleared so no view constructors from that loader are
		// reused. The PackageInfo stays cached under its path.
		if (!QBPluginServiceImpl.checkPluginSign(pluginCacheName)) {
		    QBPluginServiceImpl.getInstance().removePluginJarFileFromPluginInfoList(info.packageName, 1);
		    dexLoaderCache.remove(info.packageName);
		    clearLayoutInflateCache();
            MttToaster.show(R.string.pluginSignCheckFailed,Toast.LENGTH_SHORT);
            return false;
		}
		if (launchActivity == null || launchActivity.length() == 0) {
			if (info.activities == null || info.activities.length == 0) {
				return false;
			}
			launchActivity = info.activities[0].name;
		}
		pluginPackageName = info.packageName;
        DexClassLoader loader = dexLoaderCache.get(pluginPackageName);
		if (loader == null) {
            loader = dexLoaderCache.get(info.packageName);
            if(loader != null) {
                clearLayoutInflateCache();
                dexLoaderCache.remove(info.packageName);
            }
		    // Optimized dex output goes to the app cache directory. The stub's own loader is the
		    // parent, so plugin classes resolve host classes such as IPluginPlayer through it.
		    String odexPath = getCacheDir().getCanonicalPath();
			loader = new DexClassLoader(pluginCacheName, odexPath, null,super.getClassLoader());
			dexLoaderCache.put(info.packageName,loader);
		}
        pluginClassLoader = loader;
		// The launch class must implement IPluginPlayer and have a public no-argument constructor.
		// Otherwise the exception propagates, and the handler finishes the stub.
		pluginClass = loader.loadClass(launchActivity);
		pluginPlayer = (IPluginPlayer) pluginClass.newInstance();
		pluginPlayer.setIntent(getIntent());
		pluginPlayer.init(pluginCacheName, this, loader, info,PluginEnvironment.getEnvironment());
		return true;
	}

	@Override
	public void startActivity(Intent intent) {
		LogUtils.d("PluginStubPlayer", "startActivity");
		// Intents flagged IsPluginActivity are rerouted to a new stub. The flag is set false and
		// path blanked before the extras are copied into the stub intent, so the copy does not ask
		// for rerouting again. An empty class name drops the request with no error.
		if (intent.getBooleanExtra("IsPluginActivity", false)) {
			intent.putExtra("IsPluginActivity", false);
			String pluginPackage = intent.getStringExtra("path");
			intent.putExtra("path", "");
			ComponentName cn = intent.getComponent();
			String launchActivity = cn.getClassName();
			if (launchActivity != null && launchActivity.length() > 0) {
				// The parent is this stub, so the running-plugin check in openActivity lets the
				// call through.
				openActivity(this, pluginPackage, launchActivity, intent, null);
			}
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		LogUtils.d("PluginStubPlayer", "startActivityForResult");
		// This is the for-result version of startActivity's rerouting.
		if (intent.getBooleanExtra("IsPluginActivity", false)) {
			intent.putExtra("IsPluginActivity", false);
			String pluginPackage = intent.getStringExtra("path");
			intent.putExtra("path", "");
			ComponentName cn = intent.getComponent();
			String launchActivity = cn.getClassName();
			if (launchActivity != null && launchActivity.length() > 0) {
				openActivityForResult(this, pluginPackage, launchActivity,
						intent, null, requestCode);
			}
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}
	
	@Override
	public Dialog onCreateDialog(int id) {
        LogUtils.d("PluginStubPlayer", "onCreateDialog");
		// With no player, no dialog is created.
		if (pluginPlayer != null) {
			return pluginPlayer.onCreateDialog(id);
		} else {
			return null;
		}
	}
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        LogUtils.d("PluginStubPlayer", "onPrepareDialog");
        if (pluginPlayer != null) {
            pluginPlayer.onPrepareDialog(id, dialog);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        LogUtils.d("PluginStubPlayer", "onSaveInstanceState");
		// super is not called, so the bundle holds only what the player writes.
		if (pluginPlayer != null) {
			pluginPlayer.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onAttachedToWindow() {
		LogUtils.d("PluginStubPlayer", "onAttachedToWindow");
		if (pluginPlayer != null) {
			pluginPlayer.onAttachedToWindow();
		}
	}

	@Override
	public boolean onSearchRequested() {
		LogUtils.d("PluginStubPlayer", "onSearchRequested");
		if (pluginPlayer != null) {
			return pluginPlayer.onSearchRequested();
		} else {
			return false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super.dispatchKeyEvent is never called here. Key events reach only the player, and with
		// no player every event reports unhandled.
		LogUtils.d("PluginStubPlayer", "dispatchKeyEvent");
		if (pluginPlayer != null) {
			return pluginPlayer.dispatchKeyEvent(event);
		} else {
			return false;
		}
	}

	static public void openActivity(Context parent, String pluginLocation,String launchActivity, Intent intent, Bundle bundle) {
	    LogUtils.d("PluginStubPlayer", "openActivity");
		// Only one plugin may run at a time, so this is a silent no-op while one is running, except
		// when the running stub itself reroutes one of its plugin's activities.
		if (pluginRunning && !(parent instanceof PluginStubPlayer)) {
			return;
		}
		Intent pluginIntent = new Intent(parent, PluginStubPlayer.class);
		pluginIntent.putExtra("pluginLocation", pluginLocation);
		pluginIntent.putExtra("launchActivity", launchActivity);
		pluginIntent.putExtra("fullScreen", true);
		if (intent != null) {
			// The intent and bundle extras are merged after the three stub extras. Keys with the
			// same names in them therefore override pluginLocation, launchActivity and fullScreen.
			pluginIntent.putExtras(intent);
		}
		if (bundle != null) {
			pluginIntent.putExtras(bundle);
		}
		parent.startActivity(pluginIntent);
	}

    /**
     * Does nothing while a plugin runs or when the name is empty. The loader entry is removed
     * under pluginName, which matches only when that name equals the package name the loader was
     * cached under.
     */
    static public void cleanPluginDexFile(String pluginName) {
        LogUtils.d("PluginStubPlayer", "cleanPluginDexFile");
        if (pluginRunning) {
            return;
        }
        if (StringUtils.isEmpty(pluginName)) {
            return;
        }
        QBPluginInfo info = QBPluginServiceImpl.getInstance().getLocalPluginInfo(pluginName, 2, 1);
        if (info != null && !StringUtils.isEmpty(info.mLocalPath)) {
            packageInfoCache.remove(info.mLocalPath);
            dexLoaderCache.remove(pluginName);
        }
    }

	/**
	 * Unlike openActivity there is no running-plugin check. The parent must be a PluginStubPlayer,
	 * or the cast throws ClassCastException.
	 */
	static public void openActivityForResult(Context parent,
			String pluginLocation, String launchActivity, Intent intent,
			Bundle bundle, int requestCode) {
		LogUtils.d("PluginStubPlayer", "openActivityForResult");
		Intent pluginIntent = new Intent(parent, PluginStubPlayer.class);
		pluginIntent.putExtra("pluginLocation", pluginLocation);
		pluginIntent.putExtra("launchActivity", launchActivity);
		pluginIntent.putExtra("fullScreen", true);
		if (intent != null) {
			pluginIntent.putExtras(intent);
		}
		if (bundle != null) {
			pluginIntent.putExtras(bundle);
		}
		((PluginStubPlayer) parent).startActivityForResult(pluginIntent, requestCode);
	}

	/**
	 * LayoutInflater keeps view constructors by class name in the static sConstructorMap. Clearing
	 * it makes the next inflation look classes up again instead of reusing ones from a discarded
	 * loader. Returns false when the reflection fails.
	 */
	public static boolean clearLayoutInflateCache() {
		LogUtils.d("PluginStubPlayer", "clearLayoutInflateCache");
		boolean ret = true;
		try {
			Field constructorMap = LayoutInflater.class.getDeclaredField("sConstructorMap");
			constructorMap.setAccessible(true);
			HashMap<String, Constructor<? extends View>> map = (HashMap<String, Constructor<? extends View>>) constructorMap.get(null);
			map.clear();
		} catch (Exception e) {
		    ret = false;
			e.printStackTrace();
		}
		return ret;
	}
	
	public void showToast(String str) {
        MttToaster.show(str,Toast.LENGTH_SHORT);
	}

	/**
	 * Reports the static flag, which is true from a stub's onCreate until its onDestroy.
	 */
	public static boolean isPluginRuning() {
		return pluginRunning;
	}
}
