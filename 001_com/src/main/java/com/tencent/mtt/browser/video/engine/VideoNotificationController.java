package com.tencent.mtt.browser.video.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.mtt.BrowserService;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.xiafan.R;

import java.util.ArrayList;

/**
 * Shows a notification while a video keeps playing with the browser in the background; a tap on
 * it (through BrowserService, ACTION_CLICK_VIDEO_NOTIFICATION) brings the browser back.
 */
public class VideoNotificationController implements H5VideoPlayerManager.PlayerListener {
    static final String ACTION_CLICK = "com.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION";
    static final String CHANNEL_ID = "video_playing";
    static final int NOTIFICATION_ID = 2223;

    private static VideoNotificationController sInstance = null;
    private boolean showing = false;
    private boolean background = false;

    public static synchronized VideoNotificationController getInstance() {
        if (sInstance == null) {
            sInstance = new VideoNotificationController();
        }
        return sInstance;
    }

    @Override
    public void onPlayerEvent() {
        update();
    }

    public void onAppStateChanged(ActivityHandler.AppState state) {
        background = state == ActivityHandler.AppState.background;
        update();
    }

    public void onNotificationClicked() {
        cancel();
        Context context = ContextHolder.getAppContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(launch);
        }
    }

    private void update() {
        if (background && hasPlayingPlayer()) {
            show();
        } else if (showing) {
            cancel();
        }
    }

    private boolean hasPlayingPlayer() {
        H5VideoPlayerManager manager = H5VideoPlayerManager.queryInstance();
        ArrayList<IMTTVideoPlayer> players = manager != null ? manager.getVideoPlayerList() : null;
        if (players != null) {
            for (IMTTVideoPlayer player : players) {
                if (player.isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void show() {
        Context context = ContextHolder.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.video_notification_playing), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent click = new Intent(ACTION_CLICK);
        click.setClass(context, BrowserService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.video_notification_playing))
                .setContentIntent(pi)
                .setOngoing(true);
        nm.notify(NOTIFICATION_ID, builder.build());
        showing = true;
    }

    private void cancel() {
        NotificationManager nm = (NotificationManager) ContextHolder.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
        showing = false;
    }
}
