package com.tencent.mtt.video.internal.wc;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

/**
 * Internal cache task contract. It has an owner-aware stop as well as a plain stop.
 */
public interface IWonderCacheTaskInter extends IWonderCacheTask {
    public enum TaskState {
        /**
         * Stopped state
         */
        State_Stop,
        /**
         * Paused state
         */
        State_Pause,
        /**
         * Paused state triggered by network changed 
         */
        State_Pause_NETWORKCHANGED,
        /**
         * Task is downloading
         */
        State_Downloading,
        /**
         * Task completed
         */
        State_Completed,
        /**
         * Task failed
         */
        State_Failed,
    }

    public TaskState getState();

    public void setAsMaster(IWonderCacheTaskOwner owner);

    public void addOwner(IWonderCacheTaskOwner owner);

    /**
     * Stops on behalf of one owner. The result reports whether the stop took effect.
     */
    public boolean stop(IWonderCacheTaskOwner owner);

    public void resetState(boolean bWaitingPending);

    public boolean start();

    public void stop();

    public boolean isComplete();

    public String getUrl();

    /**
     * Returns the new position. How type and reserved are used is up to the implementation.
     */
    public long seek(int type, long pos, int reserved);

    /*
     * use this method to fill buffer that need to post process,
     * if you do this, please override the process methods in your subclass 
     */
    public int fillBuffer(byte[] buf, int offset, int size);

    /*
     * return the read pos(currently read end) after seek,
     * post process methods will always be executed before return
     */
    public long seekForPic(int type, long pos, int reserved);

    /*
     * @return returned buffer length, -1 if complete, 
     * 
     *  will always read full buffer before return
     */
    public int fillBufferForPic(byte[] buf, int offset);

    public long getReadPos();

    public void setVideoRate(int rate, int TotalVideoRate4DLNA, int type);

    public boolean isUseFileCache();

    public long getRemainingSize();

    public int getAverageSpeed();

    public int getBufferedPercent();

    public int getVideoType();

    public String getCurrentIV();

    public int updateCurrentSpeed();

    public long getLastestConnectTime();
}
