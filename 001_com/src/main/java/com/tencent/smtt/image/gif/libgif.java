/*
 * Wraps the gif-jni native decoder behind a single lazily created instance and loads the library
 * on first use. Each wrapper calls its native method only when loading succeeded. Otherwise it
 * returns 0 or false, or does nothing, so callers see a zero handle as a failure to open.
 */
package com.tencent.smtt.image.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.QBSoLoader;

public class libgif {
	private static libgif instance = null;
	/**
	 * Set only after a successful load; every wrapper checks it.
	 */
	private static boolean loaded = false;
	
	private native static void nativeInit();
	private native long nativeOpenFile(String jpath, int[] otuput);
	private native long nativeOpenStream(int[] otuput);
	private native long nativeOpenArray(byte[] byteArray, int[] outPut);
	private native boolean nativeRenderFrame(Bitmap bitmap, long gif_info, boolean force);
	private native void nativeFree(long gif_info);
	private native String nativeGetComment(long gif_info);
	private native long nativeGetDurtion(long gif_info);
	private native int nativeGetLoopCount(long gif_info);
	
	public static libgif getInstance() {
		if (instance == null) {
			loadNativeLibrary();
			instance = new libgif();
			instance.init();
		}
		return instance;
	}

	public static void loadNativeLibrary() {
		if (!loaded) {
			try {
				// A path from QBSoLoader is preferred; when it is empty, the library is loaded by
				// name from the default search path.
				String libPath = QBSoLoader.tinkerSoLoadLibraryPath("gif-jni");
				if (TextUtils.isEmpty(libPath)) {
					System.loadLibrary("gif-jni");
				} else {
					System.load(libPath);
				} 
				loaded = true;
			} catch (UnsatisfiedLinkError e) {
				Log.e("qbx5-image", "Load GIF Library Error...: libgif.java - loadGifLibraryIfNeed()");
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		
	}

	public void init() {
		if (loaded) {
			nativeInit();
		}
	}

	public long openFile(String fileName, int[] outPut) {
		long outPut1 = 0l;
		if (loaded) {
			outPut1 = nativeOpenFile(fileName, outPut);
		}
		return outPut1;
	}
	
	public long openStream(int[] outPut) {
		long ret = 0l;
		if (loaded) {
			ret = nativeOpenStream(outPut);
		}
		return ret;
	}
	
	public long openArray(byte[] byteArray, int[] outPut) {
		long ret = 0l;
		if (loaded) {
			ret = nativeOpenArray(byteArray, outPut);
		}
		return ret;
	}
	
	/**
	 * force is passed through: GifDrawable passes true to always render and false when a frame
	 * need only be rendered if one is due.
	 */
	public boolean renderFrame(Bitmap bitmap, long gif_info, boolean force) {
		boolean ret = false;
		if (loaded) {
			ret = nativeRenderFrame(bitmap, gif_info, force);
		}
		return ret;
	}
	
	public void free(long gif_info) {
		if (loaded)
			nativeFree(gif_info);
	}
	
	public long getDurtion(long gif_info) {
		long result = 0l;
		if (loaded) {
			result = nativeGetDurtion(gif_info);
		}
		return result;
	}
}
