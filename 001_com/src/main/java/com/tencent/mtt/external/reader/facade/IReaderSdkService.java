package com.tencent.mtt.external.reader.facade;

import android.content.Context;
import android.os.IBinder;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.module.ModuleHandle;
import com.tencent.common.manifest.annotation.Service;
import com.tencent.common.task.TaskCallback;

/**
 * Service contract for the reader SDK. openDocument returns nothing and reports its outcome only
 * through the supplied callback.
 */
@Service
public interface IReaderSdkService {

	public abstract boolean isSdkInstalled(Context ctx);

	public abstract void releaseSdk();

	public abstract void initSdk();

	public abstract IBinder getSdkBinder();

	public abstract ModuleHandle getReaderEngine();

	public abstract ModuleHandle getReaderFactory();

	public abstract void openDocument(String path, String openingText,
			TaskCallback callback);

	public abstract String getSdkPath();

	public abstract String getSdkVersion();

	/** Uploads a feedback file to the given address; the callback hears the outcome. */
	public abstract void uploadFeedbackFile(String fileName, String url, TaskCallback callback);

	/** Shuts the reader down with the browser. */
	public abstract ShutdownListener getShutter();

	/** Shuts the reader SDK down with the browser. */
	public abstract ShutdownListener getSdkShutter();

	/** Binder handed to a reader SDK client that binds to the browser. */
	public abstract IBinder getSdkClientBinder();

	public abstract void onSdkClientUnbind();
}
