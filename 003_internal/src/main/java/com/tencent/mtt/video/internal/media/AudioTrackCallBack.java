/*
 * Plays PCM audio produced by native code through an Android AudioTrack in stream mode. setParam
 * records the format, and start builds and plays the track and launches a feeding thread. That
 * thread repeatedly asks the native fillAudioBuffer for bytes and writes them to the track until
 * stopped, then calls release itself once it leaves the loop. pause and resume block and wake the
 * thread through a shared monitor, while the lock field keeps stop from setting the stopped flag
 * in the middle of one fill-and-write step.
 */
package com.tencent.mtt.video.internal.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.common.utils.LogUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AudioTrackCallBack {

	/**
	 * Size of the PCM buffer in bytes, which is also the upper limit for Fixed_fill_size.
	 */
	public  static final int WONDER_SOUND_BUFFER_SIZE = 0x10000;
	private static final String TAG = "AudioTrackCallBack";
	/**
	 * Bytes per fill until start recomputes it: 40 ms of 44100 Hz stereo 16-bit audio is
	 * 2*2*44100*40/1000 = 7056.
	 */
	public static final int WONDER_FEED_STREAM_SIZE = 7056; 
	public static final int WONDER_FEED_STREAM_SLEEPTIME = 40; 
	/**
	 * Held around each fill-and-write in the feeding thread and around setting g_audio_stopped in
	 * stop.
	 */
	Lock lock = null;
	
	private int g_audio_mode = AudioTrack.MODE_STREAM;
	private int g_audio_sample_rate = 0;
	private int g_audio_encoding_format = 0;
	private int g_audio_channel = 0;
	
	/**
	 * Monitor on which the feeding thread waits while g_audio_paused is true; start, stop, pause
	 * and resume change the flag under it.
	 */
	Object g_pauseWaitResumeLock = new Object();
	boolean g_audio_paused = false;
	volatile boolean g_audio_stopped = false;
	private long g_LatencyUs = 0;
	int Fixed_fill_size = WONDER_FEED_STREAM_SIZE;

	AudioTrack g_audio_track = null;
	byte g_pcm_buffer[] = null;
	
	/**
	 * Passed unchanged to every native fillAudioBuffer call; set by setParam.
	 */
	long mOwner = 0;
	private int mHandle;
	private float mLeftVolume = 1;
	private float mRightVolume = 1;
	private Runnable mFillBufferRunnable;
	
	
	public AudioTrackCallBack()
	{
		mFillBufferRunnable = null;
		lock = new ReentrantLock();
		g_pcm_buffer = new byte[WONDER_SOUND_BUFFER_SIZE];
		mHandle = native_init();

		mFillBufferRunnable = new Runnable() {
			// Loops until g_audio_stopped is set, then releases the native handle and the track
			// from this thread.
			@Override
			public void run() {
				int ret = 0;
				if (g_audio_track != null) {
					LogUtils.d(TAG, "Begin audio run.");
					while(!g_audio_stopped){
						
						if(g_audio_track == null){
							LogUtils.d(TAG, "break.");
							break;
						}
						
						synchronized (g_pauseWaitResumeLock) {
							// Blocks before the next fill until resume or stop calls notifyAll.
							if (g_audio_paused) {
								try {
									g_pauseWaitResumeLock.wait();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LogUtils.d(TAG, "get Resume");
							}
						}
						
						lock.lock();
						// Rechecked under the lock because stop or release may have run while the
						// thread was waiting.
						if ((g_audio_track == null) || g_audio_stopped){
							lock.unlock();
							break;
						}
						ret = fillAudioBuffer(g_pcm_buffer, Fixed_fill_size,mOwner); 
						// A positive result is the number of bytes filled; -1 ends playback, and
						// any other value just loops to try again.
						if (ret > 0) {
							g_audio_track.write(g_pcm_buffer, 0, ret);
						} else if (ret == -1){
							lock.unlock();
							break;
						}
						lock.unlock();

					}
					release();
					LogUtils.d(TAG, "stopped!");
				}
			}
		};
	}
	
	public void setVolume(float leftVolume,float rightVolume)
	{
		// Stored even when invalid or when no track exists yet, so start can reapply them to the
		// new track.
		mLeftVolume = leftVolume;
		mRightVolume = rightVolume;
		if (isValidVolume(leftVolume) && isValidVolume(rightVolume) && g_audio_track != null)
		{
			try {
				if(g_audio_track.setStereoVolume(leftVolume, rightVolume) == AudioTrack.SUCCESS)
				{
					LogUtils.d(TAG,"setVolume successfully volume = " + leftVolume);
				}
				else
				{
					LogUtils.d(TAG,"setVolume wrong volume = " + rightVolume);
				}
			} catch (Throwable e) {
			}
		}
		else
		{
			LogUtils.d(TAG, "setVolume wrong, volume must in [0,1] volume = " + rightVolume);
		}
	}
	
	private boolean isValidVolume(float leftVolume){
		return (0 <= leftVolume) && (leftVolume <=1);
	}
	
	public void setParam(long owner, int nSampleRate, int nEncodingFormat, int nChannelNumber )
	{
		mOwner = owner;
		g_audio_sample_rate = nSampleRate;
		// Encoding code 1 maps to 16-bit, 2 maps to 8-bit, and anything else falls back to 16-bit.
		switch(nEncodingFormat)
		{
		case 1:
			g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
			break;
		case 2:
			g_audio_encoding_format = AudioFormat.ENCODING_PCM_8BIT;
			break;
		default:
			LogUtils.d(TAG, "g_audio_encoding_format use default");
			g_audio_encoding_format = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}
		
		// A channel count of 1 gives mono, 2 gives stereo, and any other count falls back to
		// stereo.
		switch(nChannelNumber)
		{
		case 1:
			g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;
		case 2:
			g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		default:
			LogUtils.d(TAG, "g_audio_channel use default");
			g_audio_channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		}
		LogUtils.d(TAG, "setParam SAMPLE_RATE = " + g_audio_sample_rate + "Encoding_format = " + g_audio_encoding_format + " channel = " + g_audio_channel);
	}
	
	public void audioTrackSetVolume(float volume)
	{
		if (g_audio_track != null)
		{
			setVolume(volume,volume);
		}
	}
	
	public long getLatencyUs()
	{
		return g_LatencyUs;
	}
	
    public int start()
	{
    	synchronized ( g_pauseWaitResumeLock ){
    		g_audio_paused = false;
    	}
    	
    	// Waits in 20 ms steps while a previous feeding thread is still finishing, because that
    	// thread's release is what sets g_audio_track to null.
    	while (g_audio_stopped && g_audio_track != null) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			} // 20ms
		}
    	g_audio_stopped = false;
		int iMinSize;
		try
		{
			iMinSize =
				AudioTrack.getMinBufferSize(g_audio_sample_rate, g_audio_channel, g_audio_encoding_format);
			LogUtils.d(TAG, "the min buffer size is " + iMinSize);

			// The track buffer is the platform minimum for this format.
			g_audio_track = new AudioTrack(AudioManager.STREAM_MUSIC,
				g_audio_sample_rate,
				g_audio_channel,
				g_audio_encoding_format,
			    iMinSize,
			    g_audio_mode);
			
			setVolume(mLeftVolume, mRightVolume);
			
			if (g_audio_track.getState() == AudioTrack.STATE_INITIALIZED)
			{
				g_audio_track.play();
			}
			else
			{
				LogUtils.e( TAG, "g_audio_track.getState() != AudioTrack.STATE_INITIALIZED" );
				release();
				return -1;
			}
		}
		catch (Exception ex)
		{
			LogUtils.e(TAG, ex);
			release();
			return -1;
		}

		// The fill size is 40 ms of audio in bytes, recomputed from the actual format on each
		// start.
		int channel_number;
		int bytes_in_byte; 
		channel_number = ( g_audio_channel == AudioFormat.CHANNEL_CONFIGURATION_STEREO )? 2: 1;
		bytes_in_byte  = ( g_audio_encoding_format == AudioFormat.ENCODING_PCM_16BIT )? 2: 1;
		// Duration of the minimum buffer: with 44100 Hz stereo 16-bit and a minimum of 14112
		// bytes, 14112*1000000/(2*2*44100) = 80000 us, which is then doubled to give a reported
		// latency of 160000 us.
		long afLatencyUs = (iMinSize * 1000000L) / (channel_number * bytes_in_byte * g_audio_sample_rate);

		//Calc Fill Size
		Fixed_fill_size = bytes_in_byte * channel_number * g_audio_sample_rate * WONDER_FEED_STREAM_SLEEPTIME / 1000;
		LogUtils.d( TAG, "Fixed_fill_size =" + Fixed_fill_size );
		// Capped so one fill never exceeds the size of g_pcm_buffer.
		Fixed_fill_size = ( Fixed_fill_size >= WONDER_SOUND_BUFFER_SIZE ) ? WONDER_SOUND_BUFFER_SIZE : Fixed_fill_size;
		LogUtils.d( TAG, "Fixed_fill_size = " + Fixed_fill_size + ", WONDER_SOUND_BUFFER_SIZE = " + WONDER_SOUND_BUFFER_SIZE );

		//Latency
		g_LatencyUs = afLatencyUs * 2;
		LogUtils.d( TAG, "g_LatencyUs: " + g_LatencyUs );
		
		// A new feeding thread is started on every successful start.
		new Thread(mFillBufferRunnable, "WonderPlayer:AudioTrack").start();
		return 0;
	}

	public void stop()
	{
		
		// Clearing the pause and notifying lets a thread blocked in wait reach its stopped check
		// and exit.
		synchronized (g_pauseWaitResumeLock) {
			g_audio_paused = false;
			g_pauseWaitResumeLock.notifyAll();
		}
		
		if (g_audio_track != null)
		{
		    try
		    {		    	
		 	LogUtils.d(TAG, "before audioTrack stop");
			g_audio_track.setPlaybackPositionUpdateListener(null);
			g_audio_track.stop();
			LogUtils.d(TAG, "after audioTrack stop");	   
		    }
		    catch(IllegalStateException ex)
		    {
		    	LogUtils.e(TAG, ex);
		    }	
		    catch(NullPointerException e)
		    {
		    	LogUtils.e(TAG, e);
		    }
		}
		
		// Taking the lock waits for any fill-and-write in progress to finish before the flag is
		// set.
		lock.lock();
		LogUtils.d(TAG, "AudioTrack stop.");
		g_audio_stopped = true;
		lock.unlock();
	}

	public void release()
	{
		// The native handle is released once and then zeroed so that later calls skip it.
		if (mHandle != 0) {
			native_release(mHandle);
			mHandle = 0;
		}
		if (g_audio_track != null)
		{			
			// The track is flushed and stopped only when it is not already stopped; it is released
			// in either case.
			if(g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
			{
			g_audio_track.setPlaybackPositionUpdateListener(null);
			try{
				g_audio_track.flush();	
				g_audio_track.stop();
			}
			catch(IllegalStateException ex)
			{
				LogUtils.e(TAG, ex);
			}
			catch(IllegalArgumentException ex)
			{
			}
			}
			
			try
			{
				LogUtils.d(TAG, "AudioTrack release.");
				g_audio_track.release();
			}
			catch(IllegalStateException ex)
			{
				LogUtils.e(TAG, ex);
			}
			
			g_audio_track = null;		
		}
	}
	
	public void flush()
	{
		if (g_audio_track != null) {
			try{
			g_audio_track.flush();
			}catch(IllegalStateException ex)
			{
				LogUtils.e(TAG, ex);
			}
			catch(NullPointerException e)
			{
				LogUtils.e(TAG, e);
			}
		}		
	}

	public void pause(){

		synchronized (g_pauseWaitResumeLock) {
			// The track is paused here, and the feeding thread blocks the next time it reaches the
			// pause check.
			g_audio_paused = true;
		}
    	
		if ((g_audio_track != null) && (g_audio_track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED)) {					
			LogUtils.d(TAG, "AudioTrack pause.");
			g_audio_track.pause();
		}

	}

	public void resume(){

    	synchronized (g_pauseWaitResumeLock) {
    		g_audio_paused = false;
    		g_pauseWaitResumeLock.notifyAll();
    	}
    	
		if ((g_audio_track != null) && (g_audio_track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
			LogUtils.d(TAG, "AudioTrack resume.");
			g_audio_track.play();
		}

	}
	public native int native_init();

	public native void native_release(int handle);
		
	public native int fillAudioBuffer(byte[] pm, int size,long owner);
}
