/*
 * Holds one process-wide broadcast receiver for unlock, screen, battery, phone-state and
 * connectivity intents, and passes each intent to every registered VideoReceiverObserver. The
 * singleton registers the receiver in its constructor. disableReceiver unregisters it and tells
 * the observers it stopped, and enableReceiver registers it again. Battery intents are also kept
 * as a Bundle while caching is on.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoReceiverManager {
    private static VideoReceiverManager instance = null;

    ArrayList<VideoReceiverObserver> observes = new ArrayList<VideoReceiverObserver>();
    /**
     * Set to true once the registration thread starts, before registration finishes; that thread
     * sets it back to false if registerReceiver throws.
     */
    boolean mIsRigested = false;
    protected Bundle mBattaryBundle = null;
    private boolean mIsCacheBattaryInfo = true;
    

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Observers run before the battery cache is updated, so an observer that calls
            // getBattaryCacheInfo from its callback still gets the previous bundle.
            notifyObserver(intent);
            if(mIsCacheBattaryInfo){
                String action = intent.getAction();
                if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    mBattaryBundle = intent.getExtras();
                }
            }
        }
    };

    private VideoReceiverManager() {
        super();

        // Field initializers run before the constructor body, so filter is already built here even
        // though it is declared further down.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        enableReceiver();

    }

    public synchronized void addObserver(VideoReceiverObserver observer) {
        if (observes != null && !observes.contains(observer)) {
            observes.add(observer);
        }
    }

    public synchronized void revomeObserver(VideoReceiverObserver observer) {
        if (observes != null && observes.contains(observer)) {
            observes.remove(observer);
        }
    }

    /**
     * Runs under the instance lock. An exception from any observer is swallowed and ends the loop,
     * so the remaining observers miss that intent.
     */
    synchronized void notifyObserver(Intent intent) {
        try {
            Iterator<VideoReceiverObserver> iterator = observes.iterator();
            while (iterator.hasNext()) {
                VideoReceiverObserver object = iterator.next();
                object.onBroadcastReceived(intent);
            }
        } catch (Exception e) {

        }
    }

    public void disableReceiver() {
        if (mIsRigested) {
            mIsRigested = false;
            try {
                VideoManager.getInstance().getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {

            }

        }
        // Observers are told even when the receiver was not registered.
        notifyStopped();

    }

    /**
     * Iterates over a copy, so an observer may remove itself from onBroadcastReceiverStopped; the
     * copy is taken without holding the instance lock.
     */
    private void notifyStopped() {
        // make a copy, avoid
        // ConcurrentModificationException;
        ArrayList<VideoReceiverObserver> array = new ArrayList<VideoReceiverObserver>(observes);
        for (Iterator<VideoReceiverObserver> iterator = array.iterator(); iterator.hasNext();) {
            VideoReceiverObserver observer = iterator.next();
            observer.onBroadcastReceiverStopped();
        }

    }

    private IntentFilter filter = new IntentFilter();

    public void enableReceiver() {
        if (!mIsRigested) {

            try {
                // Registration runs on its own thread, so enableReceiver returns before the
                // receiver is actually registered.
                Thread t = new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            VideoManager.getInstance().getApplicationContext().registerReceiver(receiver, filter); 
                        } catch (Exception ex) {
                            mIsRigested = false;
                        }
                    }
                });
                t.setName("video_regist_receiver");
                t.start();   
                mIsRigested = true;
            } catch (Exception ex) {
            }
            VideoManager.getInstance().setKeyguardStatus();
        }
    }

    public static synchronized VideoReceiverManager getInstance() {
        if (instance == null) {
            instance = new VideoReceiverManager();
        }
        return instance;
    }

    public void setIsCacheBattaryInfo(boolean isCache){
        mIsCacheBattaryInfo = isCache;
        // Turning caching off also drops the stored bundle. getBattaryCacheInfo then returns null
        // until caching is back on and a new battery intent arrives.
        if(!isCache){
            mBattaryBundle = null;
        }
    }
    
    public Bundle getBattaryCacheInfo(){
        return mBattaryBundle;
    }
    
   
}
