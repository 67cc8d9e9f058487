package com.tencent.mtt.multidex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the APK's secondary dex files (classes2.dex, classes3.dex, ...) on releases before API 21,
 * whose runtime loads only classes.dex: each is cut out of the APK into its own zip in the dex
 * folder (ZipArchive.extractEntry) and added to the app's class loader. From API 21 on, the
 * runtime does this itself and installDex returns at once.
 */
public class MultiDexHelper {
	private static final String TAG = "multidex";

	public static ApplicationInfo getAppInfo(Context context) {
		return context.getApplicationInfo();
	}

	public static File getDexDir(Context context, ApplicationInfo applicationInfo) {
		return new File(applicationInfo.dataDir, "code_cache" + File.separator + "secondary-dexes");
	}

	/** Cuts the secondary dex files out of the APK when it changed since the last extraction. */
	public static List<File> extractDex(Context context) throws IOException {
		ApplicationInfo info = getAppInfo(context);
		File apk = new File(info.sourceDir);
		File dir = getDexDir(context, info);
		dir.mkdirs();
		long crc = DexPrefs.computeChecksum(apk);
		boolean changed = DexPrefs.isDexChanged(context, apk, crc);
		List<File> files = new ArrayList<File>();
		ZipArchive archive = new ZipArchive(apk);
		RandomAccessFile raf = new RandomAccessFile(apk, "r");
		try {
			for (int i = 2; ; i++) {
				String entryName = "classes" + i + ".dex";
				ShareItemBase entry = archive.getEntry(entryName);
				if (entry == null) {
					break;
				}
				File dest = new File(dir, apk.getName() + ".classes" + i + ".zip");
				if (changed || !dest.isFile()) {
					ZipArchive.readLocalHeader(raf, entry);
					ZipArchive.extractEntry(raf, dest, entry, entryName);
				}
				files.add(dest);
			}
		} finally {
			raf.close();
			archive.close();
		}
		DexPrefs.saveDexState(context, apk.lastModified(), crc, files.size());
		return files;
	}

	public static void installDex(Context context) throws Exception {
		if (Build.VERSION.SDK_INT >= 21) {
			return;
		}
		List<File> files = extractDex(context);
		if (files.isEmpty()) {
			return;
		}
		ClassLoader loader = context.getClassLoader();
		Object pathList = field(loader.getClass(), "pathList").get(loader);
		Field elementsField = field(pathList.getClass(), "dexElements");
		Object[] extra;
		File optimizedDir = getDexDir(context, getAppInfo(context));
		if (Build.VERSION.SDK_INT >= 19) {
			Method make = method(pathList.getClass(), "makeDexElements", ArrayList.class, File.class, ArrayList.class);
			ArrayList<IOException> errors = new ArrayList<IOException>();
			extra = (Object[]) make.invoke(pathList, new ArrayList<File>(files), optimizedDir, errors);
			for (IOException e : errors) {
				Log.w(TAG, "makeDexElements", e);
			}
		} else {
			Method make = method(pathList.getClass(), "makeDexElements", ArrayList.class, File.class);
			extra = (Object[]) make.invoke(pathList, new ArrayList<File>(files), optimizedDir);
		}
		Object[] original = (Object[]) elementsField.get(pathList);
		Object[] combined = (Object[]) java.lang.reflect.Array.newInstance(original.getClass().getComponentType(),
				original.length + extra.length);
		System.arraycopy(original, 0, combined, 0, original.length);
		System.arraycopy(extra, 0, combined, original.length, extra.length);
		elementsField.set(pathList, combined);
	}

	private static Field field(Class<?> clazz, String name) throws NoSuchFieldException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static Method method(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new NoSuchMethodException(name);
	}
}
