/*
 * Full-screen host activity for the H5 video players. A static counter tracks instances that got
 * past the shutting check. When the count reaches zero on destroy, it saves stat data, and if a
 * leave hint came since the last resume, it also destroys all players. On resume it shows a toast
 * and finishes when no player is active.
 */
package com.tencent.mtt.browser.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.xiafan.R;

public class VideoActivity extends QbActivityBase {

    static private int activityCount=0;
    public VideoActivity(){
    }

    Handler mainHandler=new Handler(Looper.getMainLooper());
    private boolean userLeaving;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (checkShuttingStatus(false)) {
            return;
        }

        LogUtils.d("VideoActivity", "onCreate:" + this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!H5VideoPlayerManager.hasInstance() || H5VideoPlayerManager.getInstance().getActivePlayerCount()<=0){
            if(!isFinishing()) {
                MttToaster.show(R.string.video_no_active_player, Toast.LENGTH_SHORT);
                finish();
            }
        }
        // Reset on every resume, so only a leave hint received after the latest resume counts at
        // destroy.
        userLeaving=false;
        LogUtils.d("VideoActivity", "onResume");
    }

    @Override
    protected void onUserLeaveHint() {
        userLeaving=true;
        super.onUserLeaveHint();
    }

    @Override
    protected void onDestroy() {
        activityCount--;

        // The counter is incremented only past the shutting check but decremented on every
        // destroy; the <= test also fires if it drops below zero.
        if(activityCount<=0) {
            if (userLeaving && H5VideoPlayerManager.hasInstance()) {
                // Players are destroyed only when the last activity goes away after a user leave
                // hint; a normal finish keeps them alive.
                H5VideoPlayerManager.getInstance().destroyAllPlayers();
            }
            StatManager.getInstance().saveStatData();
        }

        super.onDestroy();
    }
}
