/*
 * Locates, copies and loads skin packages. getSkinsDir creates and caches the skins directory, and
 * getSkinPath names a skin's file there unless a registered listener supplies a path.
 * initAssetSkin copies the bundled asset to that path, while loadSkinResources and
 * getBaseResources wrap asset paths in Resources objects. Static fields hold process-wide state
 * shared by these calls. Failures are logged and reported, then returned as null or false instead
 * of being thrown.
 */
package com.tencent.mtt.base.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class SkinUtils
{
  public static String basePath = "";
  /**
   * Maps skin names to the asset MD5 after a verified or completed copy; a present entry stops
   * initAssetSkin from checking that skin again in this process.
   */
  private static final HashMap<String, String> loadedMd5s;
  public static String packageName = "com.tencent.mtt";
  private static String skinsPath;
  private static ShareItemBase listener = null;
  private static File skinsDir;
  
  /**
   * Runs once at class load, so packageName reflects the app only if ContextHolder already had a
   * context at that moment; otherwise the default stays.
   */
  static
  {
    if (ContextHolder.getAppContext() != null) {
      packageName = ContextHolder.getAppContext().getPackageName();
    }
    loadedMd5s = new HashMap<>();
  }
  
  public static void setListener(ShareItemBase shareItemBase)
  {
    listener = shareItemBase;
  }
  
  public static File getCustomWallpaperDir(Context context)
  {
    // getSkinsDir sets skinsDir as a side effect, so it must have run before the wallpaper
    // directory can be created beneath it.
    if (skinsDir == null) {
      getSkinsDir(context);
    }
    return FileUtils.createDir(skinsDir, "wallpaper_custom");
  }
  
  public static final boolean isApkFile(String path)
  {
    return (path != null) && (path.endsWith(".apk"));
  }
  
  public static final boolean isQbsFile(String path)
  {
    return (path != null) && (path.endsWith(".qbs"));
  }
  
  /**
   * Returns null for a null path, when the shared loader's addAssetPath reports failure, or on any
   * throwable, and reports the last two cases. On success the skin resources use the context's
   * display metrics and configuration.
   */
  static SkinResources loadSkinResources(Context context, String skinPath)
  {
    if (skinPath == null) {
      return null;
    }
    try
    {
      SkinAssetLoader loader = SkinAssetLoader.getInstance();
      if (loader.addAssetPath(skinPath))
      {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Configuration configuration = context.getResources().getConfiguration();
        return new SkinResources(loader.assetManager, displayMetrics, configuration, context.getResources());
      }
      LogUtils.t("SkinUtils", "getResourcesWithReflect addAssetPath failed" + skinPath);
      SkinErrorReporter.report(null, skinPath, "addAssetPath failed" + skinPath);
    }
    catch (Throwable throwable)
    {
      LogUtils.t("SkinUtils", "getResourcesWithReflect" + StringUtils.getExceptionTrace(throwable));
      SkinErrorReporter.report(throwable, skinPath, "getResourcesWithReflect");
    }
    return null;
  }
  
  public static Resources getBaseResources(Context context)
  {
    Resources resources = context.getResources();
    if (resources == null) {
      return null;
    }
    AssetManager assetManager;
    DisplayMetrics displayMetrics;
    Configuration configuration;
    try
    {
      if (TextUtils.isEmpty(basePath))
      {
        assetManager = resources.getAssets();
        displayMetrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        resources = new Resources(assetManager, displayMetrics, configuration);
      }
      else
      {
        // The manager is created and addAssetPath is invoked by reflection; if either step throws,
        // resources still refers to the context's own object, which is then returned unchanged.
        assetManager = AssetManager.class.newInstance();
        assetManager.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(assetManager, new Object[] { basePath });
        displayMetrics = resources.getDisplayMetrics();
        configuration = resources.getConfiguration();
        resources = new Resources(assetManager, displayMetrics, configuration);
      }
    }
    catch (Exception e)
    {
      LogUtils.t("SkinUtils", "getBaseResources" + StringUtils.getExceptionTrace(e));
      SkinErrorReporter.report(e, null, "getBaseResources");
    }
    return resources;
  }
  
  public static boolean isModeKey(String key)
  {
    return (TextUtils.equals(key, "lsjd")) || (TextUtils.equals(key, "night_mode")) || (TextUtils.equals(key, "wallpaper_dark")) || (TextUtils.equals(key, "wallpaper_light"));
  }
  
  /**
   * A non-empty listener path wins; otherwise the path is the skins directory plus the name and
   * ".apk", e.g. skin "night" gives <skins dir>/night.apk. A null skins directory makes the
   * StringBuilder constructor throw, which is reported and yields null.
   */
  public static String getSkinPath(Context context, String skinName)
  {
    String skinPath = null;
    if (listener != null) {
      skinPath = listener.getSkinPath(skinName);
    }
    if (TextUtils.isEmpty(skinPath)) {
      try
      {
        String strPath = getSkinsDir(context);
        skinPath = new StringBuilder(strPath).append(File.separator).append(skinName).append(".apk").toString();
      }
      catch (Exception e)
      {
        SkinErrorReporter.report(e, skinName, "generateSkinPath");
        return null;
      }
    }
    return skinPath;
  }
  
  public static String getSkinsDir(Context context)
  {
    // The path is computed once; if createDir returns null, nothing is cached and the next call
    // tries again.
    if (skinsPath == null)
    {
      skinsDir = FileUtils.createDir(FileUtils.getDataDir(context), "skins");
      if (skinsDir != null) {
        skinsPath = skinsDir.getAbsolutePath();
      }
    }
    return skinsPath;
  }
  
  /**
   * Copies the bundled skin asset into the skins directory. When requested, an existing copy
   * is checked once against the asset's MD5 and replaced if it differs.
   */
  public static boolean initAssetSkin(Context context, String skinName, boolean verifyMd5)
  {
    if ((context == null) || (TextUtils.isEmpty(skinName))) {
      return false;
    }
    boolean result = true;
    LogUtils.d("SkinUtils", "begin initAssetsFile" + skinName);
    String strSkinPath = getSkinPath(context, skinName);
    File skinFile = new File(strSkinPath);
    boolean exists = skinFile.exists();
    // Verification runs only when requested, the file exists and no MD5 is recorded yet. An
    // existing file with verification off or already done is kept, and true is returned without
    // reading the asset.
    boolean verify = (verifyMd5) && (exists) && (loadedMd5s.get(skinName) == null);
    if ((!exists) || (verify))
    {
      String strAssetPath = "skin" + File.separator + skinName + ".qbs";
      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try
      {
        try
        {
          inputStream = context.getAssets().open(strAssetPath);
          String strMd5 = ByteUtils.byteToHexString(Md5Utils.getMD5(inputStream));
          if (verify)
          {
            // Matching digests mean the existing copy is current, so it is recorded and kept; a
            // mismatch deletes it and falls through to a fresh copy.
            if (TextUtils.equals(strMd5, Md5Utils.getMD5(skinFile)))
            {
              LogUtils.t("SkinUtils", "initAssetsFile MD5 ok");
              loadedMd5s.put(skinName, strMd5);
              return result;
            }
            skinFile.delete();
          }
          // Hashing consumed the stream, so it is rewound to copy from the first byte.
          inputStream.reset();
          // Writing to a .tmp sibling and renaming afterwards keeps a partly written file from
          // ever standing at the skin path; a stale temp file is removed first.
          String strTmpPath = strSkinPath + ".tmp";
          File tmpFile = new File(strTmpPath);
          tmpFile.delete();
          outputStream = new FileOutputStream(tmpFile);
          byte[] buffer = new byte[32768];
          while (true)
          {
            int i = inputStream.read(buffer);
            if (i == -1) {
              break;
            }
            outputStream.write(buffer, 0, i);
          }
          outputStream.flush();
          LogUtils.t("SkinUtils", "end initAssetsFile " + skinName);
          // The rename result is the return value, and the MD5 is recorded only after a successful
          // rename, so a failed attempt is copied again on the next call.
          result = tmpFile.renameTo(skinFile);
          if (result) {
            loadedMd5s.put(skinName, strMd5);
          }
          return result;
        }
        catch (Exception e)
        {
          LogUtils.t("SkinUtils", "initAssetsFile copy " + StringUtils.getExceptionTrace(e));
          SkinErrorReporter.report(e, skinName, "initAssetsFile");
          return false;
        }
        finally
        {
          if (outputStream != null) {
            try
            {
              outputStream.close();
            }
            catch (IOException e1)
            {
              e1.printStackTrace();
            }
          }
          if (inputStream != null) {
            try
            {
              inputStream.close();
            }
            catch (IOException e2)
            {
              LogUtils.e("SkinUtils", e2);
              SkinErrorReporter.report(e2, skinName, "initAssetsFile");
            }
          }
        }
      }
      catch (Throwable throwable)
      {
        // Catches what the inner handler does not, such as Errors, and turns it into a false
        // result.
        LogUtils.t("SkinUtils", "initAssetsFile " + StringUtils.getExceptionTrace(throwable));
        SkinErrorReporter.report(throwable, skinName, "initAssetsFile");
        result = false;
      }
    }
    return result;
  }
}
