/*
 * Stands in for an Activity on behalf of code loaded from a plugin APK. init stores the host stub
 * Activity, the APK path, the class loader and the package info, then asks IPluginService for a
 * plugin Context built from them. Window, result, orientation and navigation calls are forwarded
 * to the stub Activity, while inflation, resources and most system services come from the plugin
 * Context. init must run before nearly every other method, because they dereference the stub
 * Activity, the plugin Context or the package info without null checks. Lifecycle, menu, key,
 * dialog and input-method callbacks are empty defaults that return false or null for subclasses to
 * override.
 */
package com.tencent.mtt.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.extension.IPluginCallback;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.List;

/**
 * IPluginPlayer接口的默认实现，代理宿主Activity的各项操作。
 * Plugin必须获取APK文件的ClassLoader.
 */
public class PluginPlayer implements IPluginPlayer {

    private static final int MSG_SUCC = 0;
    private static final int MSG_FAILED = 1;

    /**
     * Plugin的主要Context，它主要代理子Activity的一些操作，比如getSystemService
     */
    protected Context mContext = null;

    /**
     * 对应的Activity
     */
    private Activity mSubActivity = null;

    /**
     * 离开播放器
     */
    boolean mFinished = false;

    /**
     * 内容的View
     */
    public View mContentView = null;


    /**
     * Package metadata passed to init. getPackageName and getApplicationInfo read straight from
     * it, so they fail until init has stored it.
     */
    protected PackageInfo mPackageInfo;
    
    /**
     * Plugin的安装包路径
     */
    protected String mApkPath = "";
    
    /**
     * Class loader for the plugin APK. It is handed to createPluginContext in init and dropped
     * again in onDestroy.
     */
    private ClassLoader mDexClassLoader = null;
    
    /**
     * Stored by setIntent and returned unchanged by getIntent; it stays null until setIntent is
     * called.
     */
    private Intent mIntent = null;

    public PluginPlayer() {
    }

    /**
     * 对于Activity中的各种生命周期回调，提供默认的实现，子类可根据需要修改。
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    // Activity方法 ： 设置Activity的显示
    public void setContentView(int layoutResID) {
    	// Inflates through the plugin Context rather than the stub Activity, so the layout id is
    	// resolved against that context's resources. The result is kept for findViewById.
    	mContentView = LayoutInflater.from(mContext).inflate(layoutResID, null);
        mSubActivity.setContentView(mContentView);
    }

    public void setPluginResult(int resultCode, Intent data) {
        mSubActivity.setResult(resultCode, data);
    }

    public void setRequestedOrientation(int requestedOrientation) {
        mSubActivity.setRequestedOrientation(requestedOrientation);
    }

    public void setContentView(View view) {
        mContentView = view;
        mSubActivity.setContentView(view);
    }

    public View findViewById(int id) {
        // Searches only the view passed to or inflated by setContentView, not the whole window,
        // and returns null when no content view has been set.
        if (mContentView != null) {
            return mContentView.findViewById(id);
        }
        return null;
    }

    // Activity方法 ： 跳转到下一个Activity.
    public void startActivity(Intent intent) {
        // Resolves the intent first. When at least one installed activity matches under
        // MATCH_DEFAULT_ONLY, it is launched unchanged. Otherwise it is tagged with
        // IsPluginActivity=true and this plugin's APK path under "path" and launched anyway, so in
        // that case the caller's intent object is modified.
        List<ResolveInfo> activities = mSubActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() != 0) {
            mSubActivity.startActivity(intent);
            return;
        }
        intent.putExtra("IsPluginActivity", true);
        intent.putExtra("path", mApkPath);
        mSubActivity.startActivity(intent);
    }

    // Activity方法 ： 跳转到下一个Activity，会返回结果给当前的Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        // Follows the same resolution rule as startActivity, with the request code passed through
        // so the result comes back to the stub Activity.
        List<ResolveInfo> activities = mSubActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() != 0) {
            mSubActivity.startActivityForResult(intent, requestCode);
            return;
        }
        intent.putExtra("IsPluginActivity", true);
        intent.putExtra("path", mApkPath);
        mSubActivity.startActivityForResult(intent, requestCode);
        
    }


    /**
     * Only releases the class loader reference; the plugin Context and the stub Activity stay
     * referenced.
     */
    @Override
    public void onDestroy() {
        mDexClassLoader = null;
    }

    /**
     * 结束该Activity
     */
    public void finish() {
        // The flag is set after finish is called on the stub Activity. isFinishing reports this
        // flag rather than asking the Activity.
        mSubActivity.finish();
        mFinished = true;
    }

    public boolean isFinishing() {
        return mFinished;
    }


    /**
     * 初始化父类的方法。
     */
    @Override
    public void init(String apkPath, Activity subActivity, ClassLoader dexClassLoader, PackageInfo packageInfo,
    		IPluginCallback callback) {
        // All four fields are stored before the plugin Context is built, because
        // createPluginContext is given mApkPath and mDexClassLoader. The callback argument is not
        // kept.
        mDexClassLoader = dexClassLoader;
        mSubActivity = subActivity;
        mApkPath = apkPath;
        mPackageInfo = packageInfo;

        IPluginService pluginService = QBContext.getInstance().getService(IPluginService.class);
        mContext = pluginService.createPluginContext(subActivity, 0, mApkPath, mDexClassLoader);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    public Resources getResource() {
        // Prefers the plugin Context's resources and falls back to the stub Activity's only while
        // the plugin Context is still null, which is the case before init.
        if (mContext != null) {
            return mContext.getResources();
        }
        return mSubActivity.getResources();
    }

    /**
     * 获取父类的资源
     */
    public Resources getOutResources() {
        // Always returns the stub Activity's resources, even after init, unlike getResource.
        return mSubActivity.getResources();
    }

    /**
     * 返回本地的SystemService，除去Window和Search
     */
    public Object getSystemService(String name) {

        // Window and search services are taken from the stub Activity once it is set. Every other
        // name, and these two before init, go to the plugin Context.
        if ((mSubActivity != null) && (Context.WINDOW_SERVICE.equals(name) || Context.SEARCH_SERVICE.equals(name))) {
            return mSubActivity.getSystemService(name);
        }

        return mContext.getSystemService(name);
    }

    public WindowManager getWindowManager() {
        return mSubActivity.getWindowManager();
    }

    public int getChangingConfigurations() {
        return mSubActivity.getChangingConfigurations();
    }

    public Window getWindow() {
        return mSubActivity.getWindow();
    }
    
    @Override
    public String getPackageName() {
    	// Reports the plugin package's name, taken from the PackageInfo given to init, not the
    	// host's name.
    	return mPackageInfo.packageName;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public ApplicationInfo getApplicationInfo() {
        return mPackageInfo.applicationInfo;
    }

    public Context getPluginContext() {
        return mContext;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public byte getPluginType() {
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		
	}
	
	@Override
	public void setIntent(Intent intent) {
		mIntent = intent;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onScreenOff() {
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
    	return false;
    }
	    
	    @Override
	    public boolean onMenuOpened(int featureId, Menu menu) {
    	return false;
    }
	    
	    @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	return false;
	    }

	@Override
	public Intent getIntent() {
		return mIntent;
	}

	@Override
	public Activity getStubActivity() {
		return mSubActivity;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
    @Override
    public void onAttachedToWindow() {
    }
    
    @Override
    public boolean onSearchRequested() {
    	return false;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	return false;
    }

    /**
     * 输入窗口显示
     */
	@Override
	public void onShowInputMethod() {
	}

    /**
     * 输入窗口隐藏
     */
	@Override
	public void onHiddenInputMethod() {
	}

    /**
     * 输入窗口大小改变
     * @param nInputAreaWidth 窗口宽度
     * @param nInputAreaHeight 窗口高度
     * @param oldInputAreaWidth 原窗口宽度
     * @param oldInputAreaHeight 原窗口高度
     */
	@Override
	public void onInputMethodViewSizeChange(int nInputAreaWidth,
			int nInputAreaHeight, int oldInputAreaWidth, int oldInputAreaHeight) {
	}
}
