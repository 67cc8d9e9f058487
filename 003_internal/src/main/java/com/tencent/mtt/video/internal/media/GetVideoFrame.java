/*
 * Grabs a thumbnail frame and reads duration and rotation for a video URL. It uses the native
 * WonderPlayer decoder once its libraries report loaded, and falls back to Android's
 * MediaMetadataRetriever otherwise. init is called lazily by the public methods and caches success
 * in a static flag. getFrameAtTime turns the native bytes into an RGB_565 Bitmap and rotates it
 * when a rotation was read. guessVideoType gets a thumbnail, then asks a plugin session for a VR
 * proxy and blocks on mLockObj until the asynchronous callback arrives or five seconds pass.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.internal.controller.vr.VRPluginSession;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoVRProxy;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GetVideoFrame {
    private static final String TAG = "GetVideoFrame";
    /**
     * Once set true it stays true, because init only re-evaluates while it is false.
     */
    private static boolean mInitSuccess = false;
    private static IVideoVRProxy mVRPrxoy;
    /**
     * Guards mVRPrxoy and isLoadVRProxy, and is the monitor that guessVideoType waits on and the
     * creation callback notifies.
     */
    static Object mLockObj = new Object();
    /**
     * True while a proxy request is outstanding, so concurrent callers do not issue a second
     * request.
     */
    private static boolean isLoadVRProxy = false;
    
    /**
     * Returns the cached flag, or asks the loader. When the libraries are not loaded, it starts
     * preparation if the plugin is installed (second argument true) or the network is Wi-Fi
     * (false). It still returns false in those cases, so each later call checks the loader again.
     */
    private static boolean init(Context context){
    	if(!mInitSuccess){
    		WonderPlayerSoSession soLoader = WonderPlayerSoSession.getInstance(context);
    		if(soLoader.checkSoLoadOK()){
    			mInitSuccess = true;
    		}else if(soLoader.isPluginInstalled()){
    		    LogUtils.d(TAG, "WonderPlayerSoSession getFrameAtTime mInitSuccess is false, plugin is installed");
    		    soLoader.prepareSoSessionIfNeed(null, true);
    		    mInitSuccess = false;//也不能强行isok
    		}else if(VideoNetworkStatus.getInstance().isWifiMode()){
    		    LogUtils.d(TAG, "WonderPlayerSoSession getFrameAtTime mInitSuccess is false, isWifiMode is true");
    	        soLoader.prepareSoSessionIfNeed(null, false);
    	        mInitSuccess = false;//也不能强行isok
    		}else{
    		    mInitSuccess = false;//也不能强行isok
    		}
    	}

    	return mInitSuccess;
    }
    
    /**
     * Skips init, so any failure, including a native link error, yields null. The frame is decoded
     * at one eighth of its reported size only to test whether it is black-and-white; for example,
     * 1280x720 is tested at 160x90. Otherwise the raw bytes are returned.
     */
    public static byte[] fetchFrameRawDataAtTime(Context context,String url,int delay){
    	byte[] ret = null;
    	// The native call fills [0] with frame width and [1] with frame height.
    	int[] outlen = new int[2];
    	try{
    		LogUtils.d(TAG, "XXX fetchFrameRawDataAtTime() ");
	    	ret = WonderPlayer.getFrameAtTime(null,url, delay,outlen);
	    	QImageParams imgInfo = new QImageParams(outlen[0]/8,outlen[1]/8,true,BitmapUtils.CROP_MODE_NORMAL);
	    	LogUtils.d(TAG, "imageParams.mWidth = " + imgInfo.mWidth);
	    	LogUtils.d(TAG, "imageParams.mWidth = " + imgInfo.mHeight);
	    	Bitmap bmp = BitmapUtils.decodeBitmap(ret, imgInfo);
	    	boolean result = BitmapUtils.isBlackWhite(bmp);
	    	if(result){//是黑白图，不返回
	    		ret = null;
	    	}
    	}catch(Throwable ex){
    		ret = null;
    	}
    	return ret;
    }
    
	/**
	 * A positive delay is a frame time in milliseconds; zero or negative means the start of the
	 * video. Returns null when the native path yields no data or the Bitmap cannot be built.
	 */
	public static Bitmap getFrameAtTime(Context context,String url,int delay,QImageParams imageParams)throws IOException,IllegalArgumentException,SecurityException,IllegalStateException {
		LogUtils.d(TAG, "XXX getFrameAtTime() url =  "+url);
		Bitmap bmp = null;
		if(!mInitSuccess && !init(context)){
			if(url != null && FileUtils.isLocalFile(url)){
				// The system fallback applies only to local files on SDK 10 or later. Any
				// exception drops through to a null result.
				if(Build.VERSION.SDK_INT >= 10) {//2.3.3 以下不支持头帧
					try{
						MediaMetadataRetriever retriever = new MediaMetadataRetriever();//only for local video
						retriever.setDataSource(url);
						// Milliseconds become microseconds, so 2000 becomes 2,000,000. A negative
						// delay passes unchanged, which lets the retriever pick a representative
						// frame.
						bmp = retriever.getFrameAtTime(delay > 0 ? delay*1000: (long)delay);
						LogUtils.d(TAG, "getFrameAtTime using sys ret = " + bmp);
						return bmp;
					}catch(Throwable ex){}
				}
			}
			LogUtils.d(TAG, "getFrameAtTime failed, have not init ");
			bmp = null;
		}else{
	    	int[] outlen = new int[2];
	    	int rotation = 0;
	    	// Rotation is only read on this branch, so a frame requested at a positive delay is
	    	// never rotated.
	    	if(delay <= 0){
	    		GetVideoInfo ginfo = getVideoTotalDuration(context, url);
	    		delay = 0;
	    		if(ginfo != null)
	    			rotation = ginfo.mRotation;
	    	}
	    	byte[] ret = WonderPlayer.getFrameAtTime(null,url, delay,outlen);
	
	    	if(ret == null){
	    		LogUtils.d(TAG,"getFrameAtTime() return NULL bitmap");
	    		return null;
			}
	    	int width=0,height=0;
	    	// When the params are null or have a zero side, they are replaced by or filled with
	    	// the native frame size, which changes the caller's object. Non-zero caller sizes are
	    	// used as given.
	    	if(imageParams == null) {
	    		imageParams = new QImageParams(0,0,true, BitmapUtils.CROP_MODE_NORMAL);
	    	}
	    	if(imageParams.mWidth == 0 || imageParams.mHeight == 0){
	    		width = outlen[0];
	    		height = outlen[1];
	    		imageParams.mWidth = width;
	    		imageParams.mHeight = height;
	    	}
	    	try{
				ByteBuffer buffer = ByteBuffer.wrap(ret);
				// RGB_565 takes two bytes per pixel, so 640x360 needs 460,800 bytes in the buffer.
				// A shorter buffer makes the copy throw, and the catch returns null.
				bmp = Bitmap.createBitmap(imageParams.mWidth, imageParams.mHeight, Bitmap.Config.RGB_565);
				bmp.copyPixelsFromBuffer(buffer);
	
				if (rotation != 0){//需要旋转
					Matrix matrix = new Matrix();
					// Scale 1 keeps the size. A rotation of 90 or 270 swaps the result's width and
					// height.
					matrix.postScale(1f, 1f);
					matrix.postRotate(rotation);
					Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), matrix, true);
					bmp = dstbmp;
				}
			}catch (Throwable e) {
				LogUtils.e(TAG, e);
				bmp = null;
			}

	    	LogUtils.d(TAG,"getFrameAtTime() return bmp = "+bmp);
		}

	    return bmp;
	}
	
	/**
	 * Parses the retriever's duration string, which is in milliseconds. Missing metadata or any
	 * failure gives 0.
	 */
	private static long getDuration(String url,MediaMetadataRetriever retriever){
		long duration = 0l;
		try{
			if(retriever == null){
				retriever = new MediaMetadataRetriever();
			}
			retriever.setDataSource(url); 
			String so = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 
			duration = Long.parseLong(so);
		}catch(Throwable ex){} 
		return duration;
	}
	
	/**
	 * A null url gives null; otherwise the result is a non-null info object. Without native init,
	 * only the duration is filled, by the system retriever, and rotation stays 0. A local M3U8
	 * (checkIsM3U8 returns 1) gets the summed playlist duration. Any other URL uses the native
	 * probe, and if that probe throws, both fields stay 0.
	 */
	public static GetVideoInfo getVideoTotalDuration(Context context,String url){
		GetVideoInfo retInfo = null;
		if(url !=null ){
			retInfo = new GetVideoInfo();
			if(!mInitSuccess && !init(context)){
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				long du = getDuration(url,retriever);
				LogUtils.d(TAG,"getVideoTotalDuration failed, have not init,getVideoTotalDuration = "+du);
				retInfo.mDuration = du;
			}else{
				if(FileUtils.isLocalFile(url) && CommonUtils.checkIsM3U8(url) == 1) {
					retInfo.mDuration = CommonUtils.getM3U8TotalDuration(url);
				}
				else {
					int[] outlen = new int[2];
					try{
						WonderPlayer.getFrameAtTime(null,url, -100,outlen);//outlen[0] 是时长，outlen[1] 是旋转角度
					}catch(Throwable e){
						e.printStackTrace();
					}
					retInfo.mDuration = outlen[0];
					retInfo.mRotation = outlen[1];
					LogUtils.d(TAG,"getVideoTotalDuration() = "+retInfo.mDuration);
				}
			}
		}
		return retInfo;
	}

    /**
     * Both fields default to 0 when they are not filled in.
     */
    public static class GetVideoInfo {
    	public long mDuration;
    	public int mRotation;
    }
    
    /**
     * Must run off the main thread because it may decode a frame and block for up to five seconds.
     * Returns 0 when there is no thumbnail or no proxy.
     */
    public static int guessVideoType(Context context,Bitmap thumb,String url){
    	if(CommonUtils.checkIsMainThread()){
			throw new IllegalThreadStateException("Do not call guessVideoType on UI Thread!");
		}
    	
    	if(thumb == null){
    		try {
				thumb = getFrameAtTime(context,url,-1,null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
    	}
    	if(thumb != null){
    		synchronized (mLockObj) {
    			// Only a caller that finds no proxy and no pending request sends the request and
    			// waits. wait releases the lock so the callback can enter. Callers arriving while
    			// a request is pending skip the wait and return 0 if the proxy is still null.
    			// After a timeout, isLoadVRProxy stays true until the callback runs.
    			if(mVRPrxoy == null && !isLoadVRProxy){
    				isLoadVRProxy = true;//标记一条，避免多线程进来无法释放
    				createVRPrxoy();
        			try{
	        			mLockObj.wait(5000);//解决对方不回调的情况!!
	        		}catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
			}
        	if(mVRPrxoy != null)
        		return mVRPrxoy.guessVideoType(thumb);
    	}
    	return 0;
    }
    
    /**
     * The callback keeps the player only if it implements IVideoVRProxy and no proxy is set yet.
     * It clears the pending flag and wakes waiters whether or not creation succeeded.
     */
    private static void createVRPrxoy() {
        ITVKCreatePlayerRequester requester = new ITVKCreatePlayerRequester() {

            @Override
            public Object getArgs1()
            {
                return null;
            }

            @Override
            public Object getArgs2() 
            {
                return null;
            }
            
            @Override
            public Object getArgs3()
            {
                return VideoManager.getInstance().getApplicationContext();
            }
            
          @Override
            public void onTVKPlayerCreated(Object player,final Throwable exception,final int mediaType, int decodeMode) {
                synchronized (mLockObj) {
                    if(mVRPrxoy == null && player instanceof IVideoVRProxy)
                        mVRPrxoy = (IVideoVRProxy) player;
                    isLoadVRProxy = false;
                    mLockObj.notifyAll();
                }
            }
          };
           VRPluginSession.getInstance().reqCreatePlayer(requester);
    }
}
