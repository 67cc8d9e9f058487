/*
 * Loads a plugin's dex file through a DexClassLoader and gives each waiting requester an object
 * created from it. reqCreatePlayer queues a requester and, unless a load is running, either copies
 * local files, requests the plugin, or answers at once when the loader already exists.
 * onPrepareFinished loads the dex on a background executor, then on the main thread stores the
 * loader and calls notityRequester. notityRequester drains the queue and gives each requester the
 * result of createObj. mIsLoadingDex keeps a second load from starting while one is under way.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.browser.export.engine.PluginSeesionBase;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public abstract class DexPluginSessionBase extends PluginSeesionBase
{
	/**
	 * Requesters waiting for a result; guarded by its own monitor and emptied each time requesters
	 * are notified.
	 */
	protected ArrayList<ITVKCreatePlayerRequester> mTVKCreatePlayerListeners = new ArrayList<ITVKCreatePlayerRequester>();
	protected DexClassLoader mTVKDexloader;
	/**
	 * Bound to the main looper, so posted results reach requesters on the main thread.
	 */
	protected Handler mHandler;
	protected boolean mIsLoadingDex;
	
	public DexPluginSessionBase(Context ct)
	{
		super(ct);
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	protected abstract String  getDexName();
	
	public void reqCreatePlayer(ITVKCreatePlayerRequester obj)
	{
		synchronized (mTVKCreatePlayerListeners)
		{
				if(obj != null && !mTVKCreatePlayerListeners.contains(obj))
					mTVKCreatePlayerListeners.add(obj);			
		}
		
		// While a load is running, the requester only waits in the queue, and the load's
		// completion notifies it.
		if(mIsLoadingDex)
			return;
		
		if(isLocalMode() && mTVKDexloader == null)		
			loadLocal();
		else if(mTVKDexloader == null)
			doRequestPlugin(false);
		else
			notityRequester(null, 0, 0);	
	}
	
	protected  void loadLocal()
	{
		FileUtils.getPublicFilesDir();
		QBPluginItemInfo pluginInfo = new QBPluginItemInfo();	
		
		Context mAppContext = VideoManager.getInstance().getApplicationContext();
		File dataDri = mAppContext.getFilesDir();	
		// Plugin files go under files/plugins/<plugin name> in the app's private storage.
		pluginInfo.mUnzipDir = dataDri.getAbsolutePath() +"/plugins/"+getPluginName();
		
		File pluginDir =  new File(pluginInfo.mUnzipDir);
		if(!pluginDir.exists())
			pluginDir.mkdir();
		
		File sdcardDexDir = new File(getLocalDir());
		// When the local source folder exists, its contents are copied into the plugin directory
		// before the load starts.
		if(sdcardDexDir.exists())
			FileUtils.copyFolder(sdcardDexDir.getAbsolutePath(),pluginDir.getAbsolutePath());
		
		// Reports success with error code 0, which starts the dex load.
		onPrepareFinished(getPluginName(),pluginInfo,0,0);
	}
	
	protected String  getLocalDir()
	{
		// Source folder for loadLocal's copy; null in this base class.
		return null;
	}
	
	protected abstract boolean isLocalMode();
	
	public DexClassLoader getDexLoader()
	{
		return mTVKDexloader;
	}
	
	@Override
	public void onPrepareFinished(String pkgName, final QBPluginItemInfo pluginInfo, final int errorType, final int errorCode)
	{
		if(pluginInfo != null)
			mPluginInfo = pluginInfo;
		
		// Once a loader exists, further prepare results are ignored.
		if(mTVKDexloader == null)
		{
			if(errorCode == 0)
			{
				if(!mIsLoadingDex)
				{
					mIsLoadingDex = true;
					VideoAsyncExecutor.getIntance().postRunnale(new Runnable()
					{				
						@Override
						public void run()
						{	   
							// The dex file and its optimized output both live in the unzip
							// directory, which is also added to the native library path.
							String pluginDir = pluginInfo.mUnzipDir + File.separator;
							Context applicationContext = VideoManager.getInstance().getApplicationContext();
							String dexOrgPath = pluginDir +getDexName();
						    Throwable error=null;
						    DexClassLoader dexloader = null;
							try
							{
								dexloader = DexPluginSessionBase.getDexLoader(applicationContext,new String[]{dexOrgPath} ,
										pluginDir ,pluginDir, VideoEngine.mInternalDexLoader);

							}
							catch(Throwable e)
							{
								e.printStackTrace();
								error = e;					
							}
							
							final Throwable finalError = error;
							final DexClassLoader finalDexLoader = dexloader;
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Set together on the main thread; a failed load leaves the
									// loader null, so a later request starts another attempt.
									mIsLoadingDex = false;
									mTVKDexloader = finalDexLoader;
									notityRequester( finalError, 0 , 0);
								}
							});
						}
					});
				}
			}
			else
			{						
				mHandler.post(new Runnable()
				{					
					@Override
					public void run()
					{
						// Plugin errors are shifted into a separate range; e.g. errorCode 5
						// becomes -30005.
						int ecode = -30000-errorCode;
						notityRequester(null,errorType,ecode);							
					}
				});
			}
		}

	}
	
	private void notityRequester( final Throwable error, final int errroType ,final int errorCode)
	{
		ArrayList<ITVKCreatePlayerRequester> listeners;	
		synchronized (mTVKCreatePlayerListeners)
		{
			// Copied and cleared under the lock so each queued requester is answered once, and any
			// requester added during the callbacks waits for the next notification.
			listeners  = new ArrayList<ITVKCreatePlayerRequester>( mTVKCreatePlayerListeners );		
			mTVKCreatePlayerListeners.clear();
		}

		for ( final ITVKCreatePlayerRequester requester : listeners )
		{
			if ( CommonUtils.checkIsMainThread() )
			{
				onCreated(error, errroType ,errorCode, requester);
			}
			else
			{
				mHandler.post( new Runnable()
				{
					@Override
					public void run()
					{
						onCreated(error, errroType ,errorCode, requester);
					}
				});
			}
		}
	}
	
	private void onCreated( Throwable error, int errroType ,
			int errorCode, ITVKCreatePlayerRequester requester)
	{
		Object obj = null;
		
		// An object is created only when a loader exists, and a creation failure is reported only
		// if no earlier error was passed in.
		if(mTVKDexloader != null)
		{
			try
			{
				obj = createObj(requester);
			} catch (Throwable e)
			{
				if(error == null)
					error = e;
				e.printStackTrace();
			}
		}
		// An error code of 0 is replaced with -22007 before the requester sees it.
		requester.onTVKPlayerCreated( obj, error, errroType , errorCode != 0 ? errorCode : -22007);
	}
	
	protected abstract Object createObj(ITVKCreatePlayerRequester requester)
			throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException;
	

	
	protected static Object newInstance(DexClassLoader dexLoader, String className, Class<?>[] parameterTypes, Object ... args )
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException
	{
		// Loads the class, finds the public constructor with these parameter types and calls it
		// with args.
		return dexLoader.loadClass(className).getConstructor(parameterTypes).newInstance(args) ;	
	}
	

	private static DexClassLoader getDexLoader(Context context, String[] dexPaths, String dexOutputDir,
            String soPath, ClassLoader parentDexLoader) {

		DexClassLoader mClassLoader = null;
        
        ClassLoader parent = parentDexLoader;
        // The app's native library folder always comes first; soPath, when not empty, is appended
        // after the path separator.
        String libPath = context.getApplicationInfo().nativeLibraryDir;
        if (!TextUtils.isEmpty(soPath)) {
            libPath = libPath + File.pathSeparator + soPath;
        }
        // each dex gets its own loader, chained to the previous one
        for (int i = 0; i < dexPaths.length; i++) {
            mClassLoader = new DexClassLoader(dexPaths[i], dexOutputDir, libPath, parent);
            parent = mClassLoader;
        }

        // The last loader in the chain, which sees the classes of every earlier dex through its
        // parents; null when dexPaths is empty.
        return mClassLoader;
    }
}
