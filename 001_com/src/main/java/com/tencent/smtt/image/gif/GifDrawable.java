/*
 * Displays an animated GIF as an Android Drawable by decoding frames through the native libgif
 * wrapper into one ARGB_8888 bitmap whose size comes from the decoder. Each constructor opens the
 * GIF from a path, a FileInputStream or a byte array. It keeps the returned native handle in
 * gifInfoPtr, where zero means nothing is open. Frames reach the screen either through draw, when
 * isDrawSelf is set, or through the Handler, which renders and hands mBitmap to a registered
 * FrameCallback. Rendering and the native handle are guarded by the object's monitor, and every
 * frame delay comes from getDurtion.
 */
package com.tencent.smtt.image.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.StateSet;
import android.view.animation.AnimationUtils;

import com.tencent.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends Drawable {
	static final String TAG = "GifDrawable";

	/**
	 * In REDRAW_ALWAYS mode, draw asks the decoder for a frame only when one is due and keeps
	 * invalidating while running; in REDRAW_ON_DEMAND mode, draw forces a render on every call.
	 */
	static final int REDRAW_ALWAYS = 0x01;
	static final int REDRAW_ON_DEMAND = 0x10;
	int mDrawMethod = REDRAW_ON_DEMAND;
	
	/**
	 * When true, draw renders and start/stop use scheduleSelf; when false, draw does nothing and
	 * animation runs through handler and the FrameCallback.
	 */
	boolean isDrawSelf = false;
	
	Bitmap mBitmap = null;
	long mStartTime;
	Paint mPaint = new Paint();
	boolean mIsRunning = false;
	
	Rect mDestRect = new Rect(0, 0, 0, 0);
	
	/**
	 * Source kinds kept in mReadType; only READ_FROM_STREAM changes what the cursor and read
	 * helpers and finalize do.
	 */
	static final int READ_FROM_FILENAME = 0x00F;
	static final int READ_FROM_STREAM = 0x0F0;
	static final int READ_FROM_ARRAY = 0xF00;
	int mReadType = 0;
	int mReadOffset = 0;
	
	/**
	 * Native decoder handle; zero means not open or already freed, and every render path checks it
	 * first.
	 */
	long gifInfoPtr = 0;
	
	/**
	 * Frame delay in milliseconds used when the decoder reports one outside 0 to 100000.
	 */
	long mDefaultDuration = 90;
	
	FileInputStream mFIS = null;
	
	boolean mHasAlpha;
	
	String mFileName;
	
	public String mWebUrl = null;

	/**
	 * State sets matched in onStateChange: pressed needs both pressed and enabled, while disabled
	 * matches any set lacking enabled.
	 */
	public static int[] mPressState = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
	public static int[] mDisableState = new int[] { -android.R.attr.state_enabled };
	
	public GifDrawable(String file) {
		mReadType = READ_FROM_FILENAME;	
		// The decoder fills outPut with width, height and an alpha flag that is 1 when the image
		// has transparency.
		int[] outPut = new int[3];
		long begin = SystemClock.elapsedRealtime();
		gifInfoPtr = libgif.getInstance().openFile(file, outPut);
		if (gifInfoPtr != 0) {
			mFileName = file;
			mHasAlpha = outPut[2] == 1;
			// If the bitmap cannot be allocated, mBitmap stays null, so draw skips drawing and the
			// intrinsic size reports -1, while the native handle stays open.
			try {
			mBitmap = Bitmap.createBitmap(outPut[0], outPut[1], Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError e) {
			}
		}
		LogUtils.d("image", "open time (ms):" + (SystemClock.elapsedRealtime() - begin));
	}
	
	public GifDrawable(FileInputStream fis) {
		assert(fis != null && fis.getChannel().isOpen());
		
		// Kept for the stream cursor and read helpers below and closed in finalize; the native
		// open call is given only the output array.
		mFIS = fis;
		mReadType = READ_FROM_STREAM;
		int[] outPut = new int[3];
		gifInfoPtr = libgif.getInstance().openStream(outPut);
		if (gifInfoPtr != 0) {
			mHasAlpha = outPut[2] == 1;
			try {
			mBitmap = Bitmap.createBitmap(outPut[0], outPut[1], Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError e) {
			}
		}
	}
	
	public GifDrawable(byte[] byteArray) {
		mReadType = READ_FROM_ARRAY;
		int[] outPut = new int[3];
		long begin = SystemClock.elapsedRealtime();
		// An empty array skips opening, leaving gifInfoPtr zero and mBitmap null.
		if (byteArray.length != 0) {
			gifInfoPtr = libgif.getInstance().openArray(byteArray, outPut);
			if (gifInfoPtr != 0) {
				mHasAlpha = outPut[2] == 1;
				try {
				mBitmap = Bitmap.createBitmap(outPut[0], outPut[1], Bitmap.Config.ARGB_8888);
				} catch(OutOfMemoryError e) {
				}
			}
			LogUtils.d("image", "open time (ms):" + (SystemClock.elapsedRealtime() - begin));
		}
	}
	
	public void setDrawAlways(boolean draw) {
		if (draw) {
			mDrawMethod = REDRAW_ALWAYS;
		} else {
			mDrawMethod = REDRAW_ON_DEMAND;
		}
	}
	
	public void setDrawSelf(boolean draw) {
	    isDrawSelf = draw;
	}
	
	public static interface FrameCallback {
		public void onFrame(Bitmap bitmap);
	}
	
	/**
	 * Bound to the creating thread's looper, or to the main looper when that thread has none, so
	 * frame callbacks run on that thread.
	 */
	Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {			
			synchronized(GifDrawable.this) {
				// MODE_ONE_SHOT renders and delivers one frame; any other what, including 0 from
				// start, also reposts itself after the current frame delay, forming a loop that
				// stop breaks by removing both message kinds.
				if (msg.what == MODE_ONE_SHOT) {
						if (mBitmap != null && gifInfoPtr != 0) {
							libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
						}
						try {
						if (callback != null) callback.onFrame(mBitmap);
						} catch(OutOfMemoryError e) {
						}
				} else {
					long duration = getDurtion();
					long endTime = AnimationUtils.currentAnimationTimeMillis();
					long startTime = endTime;
					mStartTime = startTime;
					
					if (mBitmap != null && gifInfoPtr != 0) {
						libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
					}
					try {
					if (callback != null) callback.onFrame(mBitmap);
					} catch(OutOfMemoryError e) {
					}
					
					handler.sendEmptyMessageDelayed(MODE_FULL_SHOT, duration);
				}
			}
		}
	}; 

	
	final int MODE_ONE_SHOT = 0x01;
	final int MODE_FULL_SHOT = 0x00;
	FrameCallback callback;
	
	/**
	 * Stores the callback and posts one forced render so it gets a frame at once, without starting
	 * the loop.
	 */
	public void registCallback(FrameCallback cb) {
		callback = cb;
		handler.sendMessage(handler.obtainMessage(MODE_ONE_SHOT));
	}
	
	/**
	 * Synchronized with handleMessage, so once this returns no further onFrame call reaches the
	 * old callback.
	 */
	public synchronized void unregistCallback() {
		callback = null;
	}
	
	/**
	 * Zeroing the handle makes later renders and draws skip it instead of using a released handle.
	 */
	private void freeNative() {
		libgif.getInstance().free(gifInfoPtr);
		gifInfoPtr = 0;
	}
	
	public void setMaskColor(int i) {
		mMaskColor = i;
	} 
	
	/**
	 * mAlphaBackup is the alpha restored on every state change; mMaskColor uses Integer.MAX_VALUE
	 * to mean no mask, and a zero mImagePressMaskColor makes pressing leave the color filter as it
	 * was.
	 */
	int mAlphaBackup = 255;
	int mMaskColor;
	int mImagePressMaskColor;
	@Override
	protected boolean onStateChange(int[] stateSet) {
		// Alpha is reset first so the 128 of an earlier disabled state does not linger.
		setAlpha(mAlphaBackup);
		if (stateSet != null && stateSet.length > 0
				&& StateSet.stateSetMatches(mDisableState, stateSet)) {
			setAlpha(128);
		} else if (stateSet != null && stateSet.length > 0
				&& StateSet.stateSetMatches(mPressState, stateSet)) {
			if (mImagePressMaskColor != 0) {
				if (mMaskColor == Integer.MAX_VALUE) {
					setColorFilter(mImagePressMaskColor, PorterDuff.Mode.SRC_ATOP);
				} else {
					// blend the press mask over the normal mask
					int a = (int) ((1f - (1f - Color.alpha(mMaskColor) / 255f)
							* (1f - Color.alpha(mImagePressMaskColor) / 255f)) * 255f);
					// Each channel is the press channel plus the mask channel scaled by the press
					// colour's transparency; for example, mask alpha 128 and press alpha 64 give a
					// = (1 - (127/255)(191/255)) * 255, about 159, and mask channels scaled by
					// 191/255.
					int r = (int) (Color.red(mImagePressMaskColor) + Color.red(mMaskColor)
							* (1f - Color.alpha(mImagePressMaskColor) / 255f));
					int g = (int) (Color.green(mImagePressMaskColor) + Color.green(mMaskColor)
							* (1f - Color.alpha(mImagePressMaskColor) / 255f));
					int b = (int) (Color.blue(mImagePressMaskColor) + Color.blue(mMaskColor)
							* (1f - Color.alpha(mImagePressMaskColor) / 255f));
					int color = Color.argb(a, r, g, b);
					setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
		} else {
			// Neither disabled nor pressed: apply the normal mask, or remove the filter when none
			// is set.
			if (mMaskColor == Integer.MAX_VALUE) {
				clearColorFilter();
			} else {
				setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
		// The paint may have changed, so report the change and let the framework redraw.
		return true;
	}

	@Override
	public boolean isStateful() {
		return true;
	}
	
	public void setImagePressMaskColor(int color) {
		mImagePressMaskColor = color;
	}
	
	@Override
	public void draw(Canvas canvas) {
	    // Nothing is drawn unless self drawing is on and both the handle and the bitmap exist.
	    if(isDrawSelf && gifInfoPtr != 0 && mBitmap!=null){
    		if (mDrawMethod == REDRAW_ON_DEMAND) {
    			// 先渲染到Bitmap中
    			synchronized(GifDrawable.this) {
    				if (gifInfoPtr != 0 && mBitmap != null) {
    					libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, true);
    				}
    			}
    			Rect source = null, dest = null;
    			int width = mDestRect.width();
    			int height = mDestRect.height();
    			
    			// A zero-size mDestRect means draw at the bitmap's own size from the top-left
    			// corner.
    			if (width == 0 && height == 0) {
    				dest = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    				source = dest;
    			} else {
    				source = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    				dest = mDestRect;
    			}
    			canvas.drawBitmap(mBitmap, source, dest, mPaint);
    		} else if (mDrawMethod == REDRAW_ALWAYS) {
    			long begin = SystemClock.elapsedRealtime();
    			
    			boolean needReDraw = false;
    			synchronized(GifDrawable.this) {
    				if (gifInfoPtr != 0 && mBitmap != null) {
    					// With force false, the native side returns false when no new frame is
    					// due, and then the previous frame kept in mBitmap is drawn again.
    					needReDraw = libgif.getInstance().renderFrame(mBitmap, gifInfoPtr, false);
    				}
    			}
    			
    			// mBitmap is non-null here, so the last rendered frame is drawn even when no new
    			// frame was produced.
    			if (needReDraw || mBitmap != null) {
    				int width = mDestRect.width();
    				int height = mDestRect.height();
    				if (width != 0 || height != 0) {	
    					Rect source = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
    					Rect dest = mDestRect;
    					canvas.drawBitmap(mBitmap, source, dest, mPaint);
    				} else {
    					canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    				}
    			}
    			
    			// Invalidating from draw keeps frames coming as fast as the view redraws, until
    			// stop clears mIsRunning.
    			if (mIsRunning) {
    				invalidateSelf();
    			}
    			
    			LogUtils.d(TAG, "render " + (SystemClock.elapsedRealtime() - begin));
    		}
	    }
	}
	
	public void setDestRect(Rect dest) {
		mDestRect = dest;
	}

	/**
	 * Reports the stream position cast to int; other source kinds report 0.
	 */
	private int getCursorJNI() {
		int outPut = 0;
		switch(mReadType) {
			case READ_FROM_STREAM:
				assert(mFIS.getChannel().isOpen());
				try {
					outPut = (int)mFIS.getChannel().position();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
		return outPut;
	}
	
	/**
	 * Seeks the stream to pos and returns true only on success; negative positions and non-stream
	 * sources return false.
	 */
	private boolean setCursorJNI(int pos) {
		boolean outPut = false;
		if (pos >= 0) {
			switch(mReadType) {
				case READ_FROM_STREAM:
					if (mFIS != null && mFIS.getChannel().isOpen()) {
						try {
							mFIS.getChannel().position(pos);
							outPut = true;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
		return outPut;
	}
	
	/**
	 * Reads up to len bytes from the stream's current position into byteArray and returns the
	 * count, or -1 at end of stream or on error; non-stream sources return 0.
	 */
	private int readJNI(int len, byte[] byteArray) {
		int count = -1;
		assert(byteArray.length == len);
		switch(mReadType) {
			case READ_FROM_STREAM:
				if (mFIS != null && mFIS.getChannel().isOpen()) {
					try {
						int originalOffset = (int) mFIS.getChannel().position();
						mFIS.getChannel().position(originalOffset);
						count = mFIS.read(byteArray, 0, len);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				count = 0;
				break;
		}
		return count;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Closes the stream held for stream sources before releasing the native handle.
		switch(mReadType) {
		case READ_FROM_STREAM:
			if (mFIS != null) {
				mFIS.close();
			}
			break;
		default:
			break;
		}
		
		freeNative();
		super.finalize();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap != null ? mBitmap.getHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap != null ? mBitmap.getWidth() : -1;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// The decoder's alpha flag decides whether the drawable reports translucent or opaque.
		return mHasAlpha ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
	}

	/**
	 * Self-drawing tick: refreshes mStartTime, schedules the next tick one frame delay later and
	 * invalidates, so draw renders the next frame.
	 */
	final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			long duration = getDurtion();
			
			long endTime = AnimationUtils.currentAnimationTimeMillis();
			long startTime = endTime;
			mStartTime = startTime;
			
			scheduleSelf(mUpdater, duration + SystemClock.uptimeMillis());
			invalidateSelf();
		}
	};
	
	
	public synchronized void start() {
    	// Does nothing if already running; in self-drawing mode the invalidate draws at once and
    	// the first tick follows one frame delay later, otherwise message 0 (MODE_FULL_SHOT)
    	// starts the handler loop.
    	if (!isRunning()) {
    		// 初始化动画
    		mIsRunning = true;
    		mStartTime = AnimationUtils.currentAnimationTimeMillis();
    		
    		if (isDrawSelf) {
	    		// 启动时要执行一次渲染
    			long duration = getDurtion();
				scheduleSelf(mUpdater, duration + SystemClock.uptimeMillis());
				invalidateSelf();
    		} else {
    			handler.sendEmptyMessage(0);
    		}
    	}
	}
	
	public synchronized void stop() {
		if (isRunning()) {
	    	if (isDrawSelf) {
	    		unscheduleSelf(mUpdater);
	    	} else {
	    		// Removes both handler modes, 0 and 1, so neither a pending loop step nor a
	    		// one-shot render fires.
	    		handler.removeMessages(0);
	    		handler.removeMessages(1);
	    	}
			mIsRunning = false;
		}
	}
	
	/**
	 * Synchronized so the handle is not released while handleMessage or draw is rendering with it.
	 */
	public synchronized void free() {
		freeNative();
	}

	public boolean isRunning() {
		return mIsRunning;
	}
	
	/**
	 * Example: a reported delay of -1 or 200000 becomes mDefaultDuration (90), while 100 is kept;
	 * in range, the delay is queried from the decoder a second time and that value is returned.
	 */
	public synchronized long getDurtion() {
		long outPut = libgif.getInstance().getDurtion(gifInfoPtr);
		if (outPut < 0 || outPut > 100000) {
			outPut = mDefaultDuration;
		} else {
			outPut = libgif.getInstance().getDurtion(gifInfoPtr);
		}
		return outPut;
	}
	
	/**
	 * Reads up to three bytes from the file and checks them with isGif(byte[]); a missing or empty
	 * file, or a failed open, gives false.
	 */
	public static boolean isGif(File file) {
		boolean isGif = false;
		if (file != null && file.exists()) {
			BufferedInputStream bis = null;
			byte[] head = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(file));
				byteArrayOutputStream = new ByteArrayOutputStream(3);
				head = new byte[3];
				bis.mark(head.length);
				int count = bis.read(head, 0, head.length);
				if (count != -1) {
					byteArrayOutputStream.write(head, 0, count);
					bis.reset();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bis != null) {
						bis.close();
					}
					if (byteArrayOutputStream != null) {
						byteArrayOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != head) {
				isGif = isGif(head);
			}
		}
		return isGif;
	}
	
	/**
	 * True only when at least three bytes are given and the first three match the GIF signature;
	 * later bytes are ignored.
	 */
	public static boolean isGif(byte[] head) {
		boolean isGif = true;
		if (head != null && head.length >= 3) {
			byte I = head[0];
			byte F = head[1];
			byte G = head[2];
			if (I != 0x47 || F != 0x49 || G != 0x46) {
				isGif = false;
			}
		} else {
			isGif = false;
		}
		return isGif;
	}
}
