/*
 * Builds a MediaPlayerImpl for the system or WONDER_PLAYER type and passes the type, decode type
 * and extra object through, so both types get the same class.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

public class MediaPlayerSelector {
    public static IMediaPlayerInter createPlayer(Context context,IMediaPlayer.DecodeType decodeType,
            IMediaPlayer.PlayerType playerType,int useTimeout,int speledThreshHold, String ckv,
            Object obj) throws Exception,Error {
        
        IMediaPlayerInter ret = null;
        if (playerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {//系统播放器
            ret = new MediaPlayerImpl(context,decodeType, playerType,obj);
        } else if(playerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {//自己的
            ret = new MediaPlayerImpl(context,decodeType, playerType,obj);
        }

        // Stays null for any other player type, including a null one.
        return ret;
    }
}
