package com.tencent.mtt.video.internal.controller.vr;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.DexPluginSessionBase;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;

import java.lang.reflect.InvocationTargetException;

/**
 * Loads the VR renderer from the VR plugin's dex; requesters get an IVideoVRProxy, or null when
 * the plugin is not available.
 */
public class VRPluginSession extends DexPluginSessionBase {
    static final String VR_PLUGIN_NAME = "com.tencent.qb.plugin.vr";
    static final String VR_DEX_NAME = "qb_vr_dex.jar";
    static final String VR_PROXY_CLASS = "com.tencent.mtt.video.internal.vr.VideoVRProxy";

    private static VRPluginSession sInstance;

    private VRPluginSession(Context context) {
        super(context);
    }

    public static synchronized VRPluginSession getInstance() {
        if (sInstance == null) {
            sInstance = new VRPluginSession(VideoManager.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    @Override
    protected String getDexName() {
        return VR_DEX_NAME;
    }

    @Override
    protected String getPluginName() {
        return VR_PLUGIN_NAME;
    }

    @Override
    protected boolean isLocalMode() {
        return false;
    }

    @Override
    protected Object createObj(ITVKCreatePlayerRequester requester) throws InstantiationException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
            ClassNotFoundException {
        return newInstance(mTVKDexloader, VR_PROXY_CLASS, new Class[] { Object.class, Object.class, Object.class },
                requester.getArgs1(), requester.getArgs2(), requester.getArgs3());
    }
}
