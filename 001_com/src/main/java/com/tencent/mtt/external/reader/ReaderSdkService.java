package com.tencent.mtt.external.reader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.module.ModuleHandle;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.utils.DexLoadUtils;
import com.tencent.mtt.browser.jsextension.jsapi.DeviceJsApi;
import com.tencent.mtt.external.reader.facade.IReaderSdkService;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

/**
 * The document reader SDK as the browser hosts it. The SDK is an outside module installed in the
 * app's "reader" data directory: SDK_JAR, and SDK_PROPS naming its version and its engine and
 * factory classes. Files the reader leaves there (feedback) can be uploaded for a page.
 */
public class ReaderSdkService implements IReaderSdkService {
    static final String SDK_JAR = "readersdk.jar";
    static final String SDK_PROPS = "readersdk.properties";

    private static ReaderSdkService sInstance;

    private ModuleHandle mEngine;
    private ModuleHandle mFactory;
    private Binder mClientBinder;
    private int mClients;

    public static synchronized ReaderSdkService getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderSdkService();
        }
        return sInstance;
    }

    private static File sdkDir(Context ctx) {
        return new File(FileUtils.getDataDir(ctx), "reader");
    }

    private Properties sdkProperties() {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = FileUtils.openInputStream(new File(getSdkPath(), SDK_PROPS));
            props.load(in);
        } catch (Exception e) {
            // not installed
        } finally {
            FileUtils.closeQuietly(in);
        }
        return props;
    }

    @Override
    public boolean isSdkInstalled(Context ctx) {
        return new File(sdkDir(ctx), SDK_JAR).isFile() && new File(sdkDir(ctx), SDK_PROPS).isFile();
    }

    @Override
    public synchronized void releaseSdk() {
        mEngine = null;
        mFactory = null;
    }

    @Override
    public synchronized void initSdk() {
        if (mEngine != null || !isSdkInstalled(ContextHolder.getAppContext())) {
            return;
        }
        Properties props = sdkProperties();
        Object engine = DexLoadUtils.createInstance(getSdkPath(), SDK_JAR, props.getProperty("engine"), false);
        Object factory = DexLoadUtils.createInstance(getSdkPath(), SDK_JAR, props.getProperty("factory"), false);
        mEngine = engine != null ? new ModuleHandle(engine) : null;
        mFactory = factory != null ? new ModuleHandle(factory) : null;
    }

    /** The engine's own binder, when the loaded engine is one. */
    @Override
    public synchronized IBinder getSdkBinder() {
        return mEngine != null && mEngine.get() instanceof IBinder ? (IBinder) mEngine.get() : null;
    }

    @Override
    public synchronized ModuleHandle getReaderEngine() {
        return mEngine;
    }

    @Override
    public synchronized ModuleHandle getReaderFactory() {
        return mFactory;
    }

    /**
     * Hands the document to the viewer the system has for its type; the callback hears
     * completed once a viewer starts, failed when the file is missing or nothing can show it.
     */
    @Override
    public void openDocument(String path, String openingText, TaskCallback callback) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            callback.onTaskFailed(null);
            return;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExt(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(Intent.EXTRA_TITLE, openingText);
        try {
            ContextHolder.getAppContext().startActivity(intent);
            callback.onTaskCompleted(null);
        } catch (ActivityNotFoundException e) {
            callback.onTaskFailed(null);
        }
    }

    @Override
    public String getSdkPath() {
        return sdkDir(ContextHolder.getAppContext()).getAbsolutePath();
    }

    @Override
    public String getSdkVersion() {
        return sdkProperties().getProperty("version", "");
    }

    /** Uploads the named file of the reader's directory (only its name part counts) to url. */
    @Override
    public void uploadFeedbackFile(String fileName, String url, TaskCallback callback) {
        File file = new File(getSdkPath(), new File(fileName).getName());
        DeviceJsApi.FileUploadTask task = new DeviceJsApi.FileUploadTask(url, file, fileName);
        if (!file.isFile()) {
            callback.onTaskFailed(task);
            return;
        }
        task.addObserver(callback);
        TaskScheduler.getInstance().addTask(task);
    }

    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                releaseSdk();
            }
        };
    }

    @Override
    public ShutdownListener getSdkShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                synchronized (ReaderSdkService.this) {
                    mClientBinder = null;
                    mClients = 0;
                }
            }
        };
    }

    /** Loads the SDK for the client; every bound client shares one binder. */
    @Override
    public synchronized IBinder getSdkClientBinder() {
        initSdk();
        if (mClientBinder == null) {
            mClientBinder = new Binder();
        }
        mClients++;
        return mClientBinder;
    }

    /** The last client leaving releases the SDK. */
    @Override
    public synchronized void onSdkClientUnbind() {
        if (mClients > 0 && --mClients == 0) {
            mClientBinder = null;
            releaseSdk();
        }
    }
}
