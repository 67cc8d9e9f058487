package com.tencent.mtt.uifw2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.base.dialog.controller.ActivityDialogController;
import com.tencent.mtt.base.resource.ResourceImpl;
import com.tencent.mtt.base.ui.ClipboardAdapter;
import com.tencent.mtt.base.ui.HostStatusProvider;
import com.tencent.mtt.external.reader.facade.IMttTiffCheckLazyLoadService;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI toolkit's link to the app: the application context, the activity, clipboard and frame
 * adapters the browser installs once at start (see FrameworkDelegate.initUIEngine), the day/night
 * state, and skin-change listeners.
 */
public class QBUIAppEngine {

    /** Told when the skin changed. */
    public interface SkinChangeListener {
        void onSkinChanged();
    }

    /** A listener of the engine's host; reader listeners extend it. */
    public interface EngineListener {
        /** Whether TIFF pictures can be decoded (the decoder is loaded). */
        boolean isTiffSupported();
    }

    /** Makes video thumbnails. */
    public interface VideoDecoder {
        Bitmap createThumbnail(String path, int width, int height, int mediaId, int imageType);
    }

    /** The activities of the host. closeWindow and onShutdown do nothing unless overridden. */
    public abstract static class ActivityHandlerAdapter {

        public abstract Activity getRecordActivity();

        public abstract Activity getCurrentActivity();

        public abstract ActivityDialogController getRecordController(Activity activity);

        public void closeWindow(int windowId) {
        }

        public void onShutdown(int shutdownType) {
        }
    }

    /** false while the night skin is on. */
    public static boolean sIsDayMode = true;

    private static final QBUIAppEngine INSTANCE = new QBUIAppEngine();
    private static ResourceImpl sDayResources;
    private static ResourceImpl sNightResources;

    private Context mAppContext;
    private Object mImageCodecProvider;
    private ActivityHandlerAdapter mActivityHandlerAdapter;
    private HostStatusProvider mHostStatusProvider;
    private ClipboardAdapter mClipboardManager;
    private IMttTiffCheckLazyLoadService mTiffCheck;
    private VideoDecoder mVideoDecoder;
    private final List<SkinChangeListener> mSkinChangeListeners = new ArrayList<SkinChangeListener>();

    public static QBUIAppEngine getInstance() {
        return INSTANCE;
    }

    public static void setResourceImpls(ResourceImpl day, ResourceImpl night) {
        sDayResources = day;
        sNightResources = night;
    }

    /** imageCodecProvider: the image decoder/blur provider of the host. */
    public void setApplicationContext(Context context, Object imageCodecProvider) {
        mAppContext = context;
        mImageCodecProvider = imageCodecProvider;
    }

    public Context getApplicationContext() {
        return mAppContext;
    }

    public void setActivityHandlerAdapter(ActivityHandlerAdapter adapter) {
        mActivityHandlerAdapter = adapter;
    }

    public Activity getCurrentActivity() {
        return mActivityHandlerAdapter != null ? mActivityHandlerAdapter.getCurrentActivity() : null;
    }

    public void setHostStatusProvider(HostStatusProvider provider) {
        mHostStatusProvider = provider;
    }

    public HostStatusProvider getHostStatusProvider() {
        return mHostStatusProvider;
    }

    public void setClipboardManager(ClipboardAdapter clipboard) {
        mClipboardManager = clipboard;
    }

    public ClipboardAdapter getClipboardManager() {
        return mClipboardManager;
    }

    public void setTiffCheckInterface(IMttTiffCheckLazyLoadService tiffCheck) {
        mTiffCheck = tiffCheck;
    }

    public IMttTiffCheckLazyLoadService getTiffCheckInterface() {
        return mTiffCheck;
    }

    public VideoDecoder getVideoDecoder() {
        return mVideoDecoder;
    }

    /** Only the day/night state is kept; the wallpaper flags change nothing here. */
    public void setSkinState(boolean dayMode, boolean lightWallpaper, boolean wallpaperSkin) {
        sIsDayMode = dayMode;
    }

    public synchronized void addSkinChangeListener(SkinChangeListener listener) {
        if (!mSkinChangeListeners.contains(listener)) {
            mSkinChangeListeners.add(listener);
        }
    }

    public void onSkinChanged() {
        List<SkinChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<SkinChangeListener>(mSkinChangeListeners);
        }
        for (SkinChangeListener l : listeners) {
            l.onSkinChanged();
        }
    }
}
