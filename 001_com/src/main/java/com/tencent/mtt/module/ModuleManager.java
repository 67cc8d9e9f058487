/*
 * Loads classes from module jar or dex files in app-private directories and either instantiates
 * them or calls a static method on them. getModule first checks the class cache, then asks
 * getClassLoader for a loader. getClassLoader serializes work per file name and builds new loaders
 * through loadClassLoader, which holds a file lock and can first run checkLibFile to restore the
 * file from the APK assets. Loaders and classes live in static synchronized maps keyed by file
 * name and class name, and the remove methods evict entries here and in DexLoadUtils. Failures are
 * logged and sent as stat events instead of thrown, so callers see null.
 */
package com.tencent.mtt.module;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.AppFlags;
import com.tencent.mtt.base.utils.CompatUtils;
import com.tencent.mtt.base.utils.DexLoadUtils;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.debug.DebugInfo;
import com.tencent.mtt.sharedpreferences.QBFileLock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {
	/**
	 * These static initializers dereference the app context when the class loads, so ContextHolder
	 * must already hold a context before this class is first used.
	 */
	static final Context appContext = ContextHolder.getAppContext();
	/**
	 * getDir with mode 0 (private) creates the directory if it does not exist yet.
	 */
	public static final File dynamicDir = appContext.getDir("dynamic_jar_output", 0);
	static final ClassLoader appClassLoader = appContext.getClassLoader();

	static final String nativeLibPath = FileUtils.getQBNativeLibPath(appContext);
	public static final String nativeLibDir = FileUtils.getNativeLibraryDir(appContext);

	/**
	 * Keyed by module file name (info.name); filled only when a loader is built with useCache set.
	 */
	static Map<String, ClassLoader> classLoaders = null;
	/**
	 * Keyed by fully qualified class name, shared across all module files.
	 */
	static Map<String, Class<?>> classes = null;

	static ModuleManager instance = null;
	static {
		// Both fields are still null when this block runs, so both maps are always created here.
		synchronized (ModuleManager.class) {
			if (classLoaders == null) {
				classLoaders = Collections.synchronizedMap(new HashMap<String, ClassLoader>());
			}
			if (classes == null) {
				classes = Collections.synchronizedMap(new HashMap<String, Class<?>>());
			}
		}
	}

	/**
	 * One monitor object per module file name, created on demand by getClassLoader; no shown code
	 * removes entries.
	 */
	static Map<String, Object> loaderLocks = Collections.synchronizedMap(new HashMap<String, Object>());

	public static ModuleManager getInstance() {
		if (instance == null) {
			synchronized (ModuleManager.class) {
				if (instance == null) {
					instance = new ModuleManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds and caches a loader for each module ahead of use, running the asset check for each,
	 * with the dexopting setting raised around the loop.
	 */
	public void preDexOpt(List<ModuleInfo> infos) {
		LogUtils.startTiming("preDexOpt");
		ModuleSettings.getInstance().setDexopting(true);

		for (ModuleInfo info : infos) {
			LogUtils.startTiming("dex:" + info.name);
			getClassLoader(info, true, true);
			LogUtils.printCostTime("ModuleManager", "dex:" + info.name, "dex:" + info.name);
		}

		ModuleSettings.getInstance().setDexopting(false);
		LogUtils.printCostTime("ModuleManager", "preDexOpt", "preDexOpt");
	}

	/**
	 * moduleType 0 constructs an instance and 1 calls a static method; any other type, or any
	 * failure, yields null. useCache governs both loader and class caching.
	 */
	Object getModule(ModuleInfo info, int moduleType, boolean useCache, boolean returnNullIfLoadDexFailed) {
		Object module = null;
		if (info == null)
			return null;

		LogUtils.d("ModuleManager", "[" + Thread.currentThread().getName() + "]get module: " + info);

		String libFile = info.name;
		// The class cache is consulted even when useCache is false, so a class cached earlier is
		// reused regardless.
		Class<?> clazz = getCachedClass(info.className);
		if (clazz != null) {
			LogUtils.d("ModuleManager", "getClassInCache: " + info.className);
		} else {
			if (libFile != null) {
				ClassLoader loader = getClassLoader(info, useCache, returnNullIfLoadDexFailed);

				if (loader != null) {
					try {
						LogUtils.startTiming("loadClass: " + info.className);
						clazz = loader.loadClass(info.className);
						LogUtils.printCostTime("ModuleManager", "loadClass: " + info.className, "loadClass: " + info.className);
					} catch (Throwable e) {
						e.printStackTrace();
						reportLoadError(libFile, "loadCalss_error", null, e);
						clazz = null;
					}
					// With useCache false neither the loader nor the class is kept, so each such
					// call builds a fresh loader.
					if (clazz != null && useCache) {
						cacheClass(info.className, clazz);
					}
				} else {
					LogUtils.d("ModuleManager", "can not init classloader for: " + libFile);
					new Exception("can not init classloader for: " + libFile).printStackTrace();
				}
			} else {
				LogUtils.d("ModuleManager", "can not find dex use by module: " + info);
				new Exception("can not find dex use by module: " + info).printStackTrace();
			}
		}

		// Reflection errors, including exceptions thrown by the module's own constructor or
		// method, are reported as access_error and yield null.
		try {
			if (null != clazz) {

				// type 0 creates an instance, type 1 calls a static method
				if (moduleType == 0) {
					module = createInstance(clazz, info);
				} else if (moduleType == 1 && !TextUtils.isEmpty(info.methodName)) {
					module = callStaticMethod(clazz, info);
				}

			}
		} catch (Throwable te) {
			te.printStackTrace();
			reportLoadError(libFile, "access_error", null, te);
		}
		return module;
	}

	/**
	 * getDeclaredMethod matches only methods declared on clazz itself with exactly
	 * info.paramTypes; exceptions propagate to getModule, which reports them.
	 */
	private Object callStaticMethod(Class<?> clazz, ModuleInfo info) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		LogUtils.d("ModuleManager", "callStaticMethod: " + info.methodName);

		LogUtils.startTiming("getDeclaredMethod: " + info.className);
		Method method = clazz.getDeclaredMethod(info.methodName, info.paramTypes);
		LogUtils.printCostTime("ModuleManager", "getDeclaredMethod: " + info.methodName, "getDeclaredMethod: " + info.className);

		Object ret = null;
		if (method != null) {
			LogUtils.startTiming("invoke: " + info.className);
			ret = method.invoke(clazz, info.args);
			LogUtils.printCostTime("ModuleManager", "invoke: " + info.className, "invoke: " + info.className);
		}
		return ret;
	}

	/**
	 * Picks the first declared constructor whose parameter count equals info.paramTypes length
	 * (null counts as zero) and whose every parameter is assignable from the requested type, then
	 * calls it with info.args. For example, paramTypes {ArrayList.class} matches a constructor
	 * taking List. When several match, getDeclaredConstructors order decides; when none match, the
	 * result is null.
	 */
	private Object createInstance(Class<?> clazz, ModuleInfo info) throws IllegalArgumentException, InstantiationException, IllegalAccessException,
			InvocationTargetException {
		LogUtils.d("ModuleManager", "createInstance: " + info);
		Constructor<?>[] constructors = clazz.getDeclaredConstructors();
		Constructor<?> constructor = null;
		if (constructors != null) {
			Class<?>[] cp = null;
			boolean isTargetConstructor = false;
			for (int i = 0; i < constructors.length; i++) {
				constructor = constructors[i];
				isTargetConstructor = false;
				cp = constructor.getParameterTypes();
				if (cp == null) {
					if (!(info.paramTypes == null && (info.paramTypes == null || info.paramTypes.length <= 0))) {
						continue;
					}
				} else {
					if ((info.paramTypes == null && cp.length > 0) || (info.paramTypes != null && cp.length != info.paramTypes.length)) {
						continue;
					}
				}
				// every declared parameter must accept the requested type
				isTargetConstructor = true;
				// When info.paramTypes is null, cp.length is zero by this point, so the loop never
				// indexes the null array.
				for (int index = 0; index < cp.length; index++) {
					if (!cp[index].isAssignableFrom(info.paramTypes[index])) {
						isTargetConstructor = false;
						break;
					}
				}
				if (isTargetConstructor) {
					break;
				}
			}
			// Without this reset the last constructor examined would be used even though it failed
			// the match.
			if (!isTargetConstructor) {
				constructor = null;
			}
		}
		// info.args must line up with the chosen constructor's parameters, or newInstance throws.
		return constructor != null ? constructor.newInstance(info.args) : null;
	}

	Class<?> getCachedClass(String clazz) {
		return clazz == null ? null : classes.get(clazz);
	}

	/**
	 * Only the loader mapping is dropped; its lock object stays, and classes it loaded stay cached
	 * until removeCachedClass.
	 */
	public static void removeClassLoader(String libFileName) {
		if (null != libFileName && classLoaders.containsKey(libFileName)) {
			classLoaders.remove(libFileName);
			DexLoadUtils.removeClassLoader(libFileName);
		}
	}

	static void cacheClass(String clazz, Class<?> cls) {
		if (clazz != null) {
			classes.put(clazz, cls);
		}
	}

	public static void removeCachedClass(String clazz) {
		if (null != clazz && classes.containsKey(clazz)) {
			classes.remove(clazz);
			DexLoadUtils.removeClass(clazz);
		}
	}

	/**
	 * Returns null when info, its dir or its name is missing. Threads asking for the same name
	 * wait on one monitor, while different names load in parallel. A cached loader is returned as
	 * stored, so the hook wraps each loader only once.
	 */
	public static ClassLoader getClassLoader(ModuleInfo info, boolean useCache, boolean returnNullIfLoadDexFailed) {

		if (info == null || info.dir == null || info.name == null)
			return null;

		ClassLoader loader = null;

		// The get and the put happen under the map's lock, so all threads share one lock object
		// per name and only one of them builds the loader.
		Object lock;
		synchronized (loaderLocks) {
			lock = loaderLocks.get(info.name);
			if (lock == null) {
				lock = new Object();
				loaderLocks.put(info.name, lock);
			}
		}

		synchronized (lock) {
			loader = classLoaders.get(info.name);
			if (loader != null) {
				LogUtils.d("ModuleManager", "getClassLoaderInCache: " + info.name);
			} else {
				loader = loadClassLoader(info, returnNullIfLoadDexFailed);
				// The hook also runs when loading failed, so wrap receives null loaders.
				if (ModuleHooks.hooks.classLoaderHook != null) {
					loader = ModuleHooks.hooks.classLoaderHook.wrap(loader, info);
				}
				if (useCache && loader != null) {
					classLoaders.put(info.name, loader);
				}
			}
		}

		return loader;
	}

	/**
	 * Holds a file lock on dir/name, with a 10 second timeout, while checking and opening the
	 * file. The asset check runs only when returnNullIfLoadDexFailed is set; otherwise the file on
	 * disk is loaded as is. A failed check returns null without loading.
	 */
	private static ClassLoader loadClassLoader(ModuleInfo info, boolean returnNullIfLoadDexFailed) {
		ClassLoader loader = null;

		QBFileLock lock = new QBFileLock(info.dir, info.name);
		lock.setTimeOut(10000L);
		lock.lock();
		LogUtils.d("ModuleManager", "lock file [" + info.name + "] start...");

		if (returnNullIfLoadDexFailed && !checkLibFile(info)) {
			lock.releaseLock();
			LogUtils.d("ModuleManager", "lock file [" + info.name + "] end.");
			reportLoadError(info.name, "check_assets_error", null, null);
			LogUtils.d("ModuleManager", "checkLibFile: " + info.name + " failed!!!");
			new Exception("checkLibFile: " + info.name + " failed!!!").printStackTrace();
		} else {
			LogUtils.startTiming("getClassLoader: " + info.name);
			String substituteLibPath = null;

			// Builds the native search path: an empty libPath uses the default native path, and
			// any other value gets nativeLibDir appended unless it already contains it as a
			// substring, e.g. "a" becomes "a" + ':' + nativeLibDir on Android.
			if (TextUtils.isEmpty(info.libPath)) {
				substituteLibPath = nativeLibPath;
			} else if (!info.libPath.contains(nativeLibDir))
				substituteLibPath = info.libPath + File.pathSeparator + nativeLibDir;
			else
				substituteLibPath = info.libPath;

			try {
				loader = DexLoadUtils.getClassLoader(info.dir, info.name, substituteLibPath, info.flags);
			} catch (Throwable e) {
				LogUtils.d("ModuleManager", "DexLoadUtils.getClassLoader error[" + info.name + "]");
				e.printStackTrace();
				reportLoadError(info.name, "getClassLoader_error", null, e);
				if (CompatUtils.shouldReportSoError()) {
					reportSoNotFound(info, e);
				}
				loader = null;
			} finally {
				// Releasing here frees the file lock whether loading succeeded or threw.
				lock.releaseLock();
				LogUtils.d("ModuleManager", "lock file [" + info.name + "] end.");
			}
			LogUtils.printCostTime("ModuleManager", "getClassLoader: " + info.name, "getClassLoader: " + info.name);
		}
		return loader;
	}

	/**
	 * Writes a debug report only for module names containing "wifi"; other names are ignored.
	 */
	private static void reportSoNotFound(ModuleInfo info, Throwable error) {
		Context context = ContextHolder.getAppContext();
		if (info.name.contains("wifi")) {
			DebugInfo debugInfo = new DebugInfo(context, "SoNotFound");
			debugInfo.appendHeader();
			debugInfo.appendLine("ErrorMsg: " + error.getMessage());
			debugInfo.appendLine("libInfo.libName: " + info.name);
			debugInfo.collectAll();
			debugInfo.appendFooter();
			debugInfo.flush();
		}
	}

	/**
	 * Returns true when the file needs no refresh or the asset copy succeeded. A missing file is
	 * always recopied. With checkInstallTime set, the file is recopied only when older than the
	 * APK, and versions are not compared. Otherwise a non-empty info.version that differs from the
	 * saved one forces a copy, e.g. saved "1.0" and wanted "1.1" copies, then saves "1.1".
	 */
	static boolean checkLibFile(ModuleInfo info) {

		boolean result = true;
		boolean copiyFromAssets = false;
		boolean checkVersion = false;

		File libFile = new File(info.dir, info.name);

		if (!libFile.exists()) {
			copiyFromAssets = true;
		} else if (AppFlags.checkInstallTime) {
			// The APK file's modification time serves as the install time.
			long appLastInstallTime = new File(PackageUtils2.getApkPath()).lastModified();
			long fileLastModifiedTime = libFile.lastModified();
			if (fileLastModifiedTime < appLastInstallTime) {
				copiyFromAssets = true;
				LogUtils.d("ModuleManager", libFile + " is too old; need copy");
			} else {
				checkVersion = false;
			}
		} else {
			checkVersion = true;
		}

		if (checkVersion) {
			if (!TextUtils.isEmpty(info.version)) {
				String versionSaved = ModuleSettings.getInstance().getVersion(info.name);

				if (!TextUtils.equals(info.version, versionSaved)) {
					copiyFromAssets = true;
				}
			}
		}

		if (copiyFromAssets) {
			result = copyFromAssets(info);
			if (result) {
				ModuleSettings.getInstance().setVersion(info.name, info.version);
			}
		}

		return result;
	}

	/**
	 * Moves the existing file, and for a .jar its sibling .dex, aside as .bak, then copies assets
	 * "dex/<name>" into place. On success the backups are deleted; on failure they are renamed
	 * back. An IOException leaves the backups in place and returns false.
	 */
	private static boolean copyFromAssets(ModuleInfo info) {
		LogUtils.startTiming("copyFromAssets: " + info.name);
		boolean isFileOK = false;
		File tempLib = new File(info.dir, info.name);
		File bakDex = null;
		File srcDex = null;
		File bakLib = null;
		try {
			if (tempLib.exists()) {
				bakLib = new File(info.dir, info.name + ".bak");

				if (bakLib.exists()) {
					bakLib.delete();
				}

				tempLib.renameTo(bakLib);
			}

			if (info.name.endsWith(".jar")) {
				String dexName = info.name.replace(".jar", ".dex");
				srcDex = new File(info.dir, dexName);

				if (srcDex.exists()) {
					bakDex = new File(info.dir, dexName + ".bak");

					if (bakDex.exists()) {
						bakDex.delete();
					}

					srcDex.renameTo(bakDex);
				}
			}

			isFileOK = FileUtils.copyAssetsFileTo(appContext, "dex/" + info.name, tempLib);
			LogUtils.d("ModuleManager", "copyAssetsFile[" + info.name + "] success: " + isFileOK);
			if (isFileOK) {
				// A backup that cannot be deleted does not fail the copy; it is only reported.
				if (bakLib != null && bakLib.exists() && !bakLib.delete()) {
					isFileOK = true;
					reportLoadError(info.name, "delete file error", tempLib.getAbsolutePath(), null);
				}

				if (bakDex != null && bakDex.exists() && !bakDex.delete()) {
					isFileOK = true;
					reportLoadError(info.name, "delete dex file error", tempLib.getAbsolutePath(), null);
				}
			} else {
				// Any partial copy is deleted first so the backup can be renamed back onto the
				// original name.
				if (bakLib != null && bakLib.exists()) {
					if (tempLib.exists()) {
						tempLib.delete();
					}

					bakLib.renameTo(tempLib);
				}

				if (bakDex != null && bakDex.exists() && srcDex != null) {
					if (srcDex.exists()) {
						srcDex.delete();
					}

					bakDex.renameTo(srcDex);
				}
				reportLoadError(info.name, "copy_file_error", tempLib.getAbsolutePath(), null);
			}
		} catch (IOException e) {
			e.printStackTrace();
			reportLoadError(info.name, "io error", tempLib.getAbsolutePath(), e);
		}
		LogUtils.printCostTime("ModuleManager", "copyFromAssets: " + info.name, "copyFromAssets: " + info.name);
		return isFileOK;
	}

	/**
	 * One library name is exempt from reporting; the path and throwable fields are added only when
	 * present.
	 */
	public static void reportLoadError(String libFileName, String errorCode, String filePath, Throwable error) {
		if ("beacon_dynamic.jar".equals(libFileName)) {
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("libFileName", libFileName);
		map.put("errorType", errorCode);
		if (!TextUtils.isEmpty(filePath)) {
			map.put("libFilePath", filePath);
		}
		if (error != null) {
			map.put("Throwable", error.toString());
		}

		StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", map);
	}

	static Map<String, Object> loadMarks = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * True until markLoaded is called for that name; null names never need loading.
	 */
	public static boolean needsLoading(String libFileName) {
		return libFileName != null && !loadMarks.containsKey(libFileName);
	}

	public static void markLoaded(String libFileName) {
		if (libFileName != null) {
			// Only key presence matters; HashMap accepts a null value, so the mark works even
			// before getInstance has run.
			loadMarks.put(libFileName, ModuleManager.instance);
		}
	}

	/**
	 * Sent under the same event id as load errors, with isfirst encoded as "1" or "0".
	 */
	public static void reportLoadInfo(String libFileName, String type, boolean isFirst) {
		if ("beacon_dynamic.jar".equals(libFileName)) {
			return;
		}
		LogUtils.d("ModuleManager", "reportInfo: " + libFileName);
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("libFileName", libFileName);
		map.put("type", type);
		map.put("isfirst", isFirst ? "1" : "0");

		StatManager.getInstance().reportEvent("LOAD_DEX_FAILD", map);
	}
}
