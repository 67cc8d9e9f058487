package com.tencent.mtt.external.reader.facade;

import android.content.Context;
import android.os.IBinder;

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
}
