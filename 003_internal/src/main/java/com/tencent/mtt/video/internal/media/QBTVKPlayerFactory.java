/*
 * Singleton plugin session that loads the TVK SDK plugin's dex and builds TVKMediaPlayerWrapper
 * objects by reflection through mTVKDexloader. It supplies the plugin name, dex name, local
 * directory and local-mode flag to its base class. createObj fills the wrapper's four-argument
 * constructor from a requester, and createPreloader builds the same class with null arguments.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.lang.reflect.InvocationTargetException;

public class QBTVKPlayerFactory extends DexPluginSessionBase {

    protected static final boolean LOACAL_LOAD_MODE = false;

    static final String TVK_SDK_PLUGIN_NAME = "com.tencent.qb.plugin.tvk.sdk";
    static final String QB_TVK_DEX_NAME = "qb_tvk_dex.jar";
    
    static final String TVKPLAYER_WRAPPER = "com.tencent.mtt.video.internal.media.tvk.TVKMediaPlayerWrapper";
    
    private QBTVKPlayerFactory(Context paramContext)
    {
        super(paramContext);
    }
    
    static QBTVKPlayerFactory sInstance;

    /**
     * The synchronized lazy check creates one instance, bound to the application context that
     * VideoManager holds.
     */
    public static synchronized QBTVKPlayerFactory getInstance() {

        if (sInstance == null) {
            sInstance = new QBTVKPlayerFactory(VideoManager.getInstance().getApplicationContext());
        }
        return sInstance;

    }

    @Override
    protected String getDexName() {
        return QB_TVK_DEX_NAME;
    }

    @Override
    protected String getPluginName() {
        return TVK_SDK_PLUGIN_NAME;
    }
    
    @Override
    protected String getLocalDir() {

        return "/sdcard/qb_video/";
    }
    
    @Override
    protected Object createObj(ITVKCreatePlayerRequester requster) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, ClassNotFoundException {
        // The application context is always the first argument. The requester's getArgs1, getArgs2
        // and getArgs3 fill the decode type, player type and release-callback slots in that order.
        return newInstance(mTVKDexloader, TVKPLAYER_WRAPPER, new Class[] { Context.class,IMediaPlayer.DecodeType.class,IMediaPlayer.PlayerType.class,ICallBackForReleaseUI.class },
                VideoManager.getInstance().getApplicationContext(),requster.getArgs1(),requster.getArgs2(),requster.getArgs3());        
    }
    
    @Override
    protected boolean isLocalMode() {
        // Fixed false, taken from LOACAL_LOAD_MODE.
        return LOACAL_LOAD_MODE;
    }
    
    /**
     * Uses the same constructor signature as createObj, with the decode type, player type and
     * callback all null.
     */
    public Object createPreloader() throws Exception{
        return newInstance(mTVKDexloader, TVKPLAYER_WRAPPER, new Class[] { Context.class,IMediaPlayer.DecodeType.class,IMediaPlayer.PlayerType.class,ICallBackForReleaseUI.class },
                VideoManager.getInstance().getApplicationContext(),null,null,null);    
    }
}
