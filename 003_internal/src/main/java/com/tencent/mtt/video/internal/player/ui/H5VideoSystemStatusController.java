/*
 * Keeps the video panel's battery and network indicators current from system broadcasts. The
 * constructor registers with the shared broadcast receiver manager, applies the battery bundle
 * that manager has cached, and then sets its cache flag to false; destory removes the observer and
 * sets the flag back to true. Battery-changed intents update a stored status and level, and
 * connectivity intents recompute a network class; each change is pushed to the panel. When the
 * panel reports that a push was not applied, a dirty flag stays set, so refreshUIStatus pushes the
 * stored values again later.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoReceiverObserver;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.tbs.common.resources.TBSResources;

public class H5VideoSystemStatusController implements VideoReceiverObserver {
    VideoMediaControllerView mPanelView = null;
    private static final String TAG = "H5VideoSystemStatusController";
    /**
     * -1 matches none of the APN_ constants, so the first changeNetworkSymbol call always pushes a
     * symbol.
     */
    private int mNetworkStatus = -1;
    /**
     * Starts true and stays true while the panel has not accepted the last network symbol; it
     * forces the next check to push even an unchanged status.
     */
    private boolean mNetworkIsDirty = true;
    private final static int APN_NO_NETWORK = 0;
    private final static int APN_2G = 1;
    private final static int APN_3G = 2;
    private final static int APN_4G = 3;
    private final static int APN_WIFI = 4;
    private final static int APN_UNKNOW = 5;
    private Drawable mMobileNetWorkDrawable;
    private Drawable mWifiDrawable;
    /**
     * Stored battery values start as discharging at 100; because mBattaryIsDirty starts true, the
     * first update replaces both whatever the incoming numbers are.
     */
    private int mBattaryStatus = BatteryManager.BATTERY_STATUS_DISCHARGING;
    private int mBattaryLevel = 100;
    private boolean mBattaryIsDirty = true;

    public H5VideoSystemStatusController(VideoMediaControllerView panelview) {
        VideoManager.getInstance().getBroadcastReceiverManager().addObserver(this);
        mPanelView = panelview;
        // Seeds the display from the manager's cached battery bundle before caching is switched
        // off; changeBattaryValue ignores a null bundle.
        Bundle bundle = VideoManager.getInstance().getBroadcastReceiverManager().getBattaryCacheInfo();
        changeBattaryValue(bundle);
        VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(false);
    }

    public void destory() {
        VideoManager.getInstance().getBroadcastReceiverManager().revomeObserver(this);
        VideoManager.getInstance().getBroadcastReceiverManager().setIsCacheBattaryInfo(true);
    }

    @Override
    public void onBroadcastReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        LogUtils.d(TAG, "onBroadcastReceived");
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            changeBattaryValue(intent.getExtras());
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            changeNetworkSymbol();
        }
    }

    public void refreshUIStatus() {
        if (mBattaryIsDirty) {
            // Re-pushes the stored values; because the dirty flag is set, updataBattaryLevel
            // treats them as a change even though they equal what is stored.
            updataBattaryLevel(mBattaryStatus, mBattaryLevel);
        }
        if (mNetworkIsDirty) {
            changeNetworkSymbol();
        }
    }

    /**
     * 改变电池电量显示
     */
    private void changeBattaryValue(Bundle extras) {
        if (extras == null) {
            LogUtils.d(TAG, "extra null");
            return;
        }

        // Missing extras give -1, so level stays -1 unless both values are usable; for example,
        // rawlevel 45 and scale 50 give level 90.
        int rawlevel = extras.getInt(BatteryManager.EXTRA_LEVEL, -1);
        int scale = extras.getInt(BatteryManager.EXTRA_SCALE, -1);
        int status = extras.getInt(BatteryManager.EXTRA_STATUS, 0);
        int level = -1;
        if (rawlevel >= 0 && scale > 0) {
            level = (rawlevel * 100) / scale;
        }

        LogUtils.d(TAG, "rawlevel=" + rawlevel + ",scale=" + scale + ",level=" + level + ",status="
                + status);

        updataBattaryLevel(status, level);
    }

    private void updataBattaryLevel(int status, int level) {
        boolean isNeedInvalid = false;
        boolean updateBatteryUi = false;
        // A new status, or a panel that has not yet accepted a push, records the status; the
        // charging flag for the panel can only be set on this path, so a repeated charging status
        // with a clean flag sends false.
        if ((mBattaryStatus != status) || (mBattaryIsDirty == true)) {
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                updateBatteryUi = true;
            }
            mBattaryStatus = status;
            isNeedInvalid = true;
        }
        // Small level moves are ignored: with 80 stored, a new 78 differs by 2 and is skipped,
        // while a new 76 differs by 4 and is stored.
        if ((Math.abs(level - mBattaryLevel) > 3) || (mBattaryIsDirty == true)) {
            mBattaryLevel = level;
            isNeedInvalid = true;
        }
        LogUtils.d(TAG, "updateBatteryUi = " + level + ",status = " + status);
        if (isNeedInvalid) {
            // The incoming level is passed; a false return from the panel keeps the dirty flag set
            // so that refreshUIStatus retries.
            mBattaryIsDirty = (mPanelView.setBatteryStatus(level, updateBatteryUi) == false);
        }
    }

    /**
     * 改变网络状态显示
     */
    private void changeNetworkSymbol() {
        int status = APN_UNKNOW;
        // Wi-Fi is tested first, so a device reporting both Wi-Fi and mobile is shown as Wi-Fi;
        // every mobile connection is classed as APN_4G.
        if (VideoNetworkStatus.getInstance().isWifiMode()) {
            status = APN_WIFI;
        } else if (VideoNetworkStatus.getInstance().isMobileNetWork()) {
            status = APN_4G;
        } else if (VideoNetworkStatus.getInstance().isNetworkConnected() == false) {
            status = APN_NO_NETWORK;
        } else {
            status = APN_UNKNOW;
        }
        // updataNetworkLevel runs before mNetworkStatus is stored and sets mNetworkIsDirty from
        // the panel's answer, so a rejected symbol is retried even when the status repeats.
        if ((mNetworkStatus != status) || (mNetworkIsDirty == true)) {
            updataNetworkLevel(status);
            mNetworkStatus = status;
        }
    }

    private void updataNetworkLevel(int status) {
        Drawable mNetworkSymbol = null;

        switch (status) {
            // No network and an unknown connection share the same transparent drawable.
            case APN_NO_NETWORK:
            case APN_UNKNOW:
                mNetworkSymbol = TBSResources.getDrawable("video_transparent");
                break;
            case APN_WIFI:
                // Each drawable is loaded once on first use and reused on later switches.
                if (mWifiDrawable == null) {
                    mWifiDrawable = TBSResources.getDrawable("video_network_wifi");
                }
                mNetworkSymbol = mWifiDrawable;
                break;
            case APN_4G:
                mNetworkSymbol = getMobileNetworkDrawable();
                break;

            case APN_3G:
                mNetworkSymbol = getMobileNetworkDrawable();
                break;

            case APN_2G:
                mNetworkSymbol = getMobileNetworkDrawable();
                break;
        }
        mNetworkIsDirty = (mPanelView.setNetWorkSymbol(mNetworkSymbol) == false);

    }

    private Drawable getMobileNetworkDrawable() {
        if (mMobileNetWorkDrawable == null) {
            mMobileNetWorkDrawable = TBSResources.getDrawable("video_network_mobile");
        }
        return mMobileNetWorkDrawable;
    }

    @Override
    public void onBroadcastReceiverStopped() {

    }
}
