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
  private static final HashMap<String, String> loadedMd5s;
  public static String packageName = "com.tencent.mtt";
  private static String skinsPath;
  private static ShareItemBase listener = null;
  private static File skinsDir;
  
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
  
  public static File getCustomWallpaperDir(Context paramContext)
  {
    if (skinsDir == null) {
      getSkinsDir(paramContext);
    }
    return FileUtils.createDir(skinsDir, "wallpaper_custom");
  }
  
  public static final boolean isApkFile(String paramString)
  {
    return (paramString != null) && (paramString.endsWith(".apk"));
  }
  
  public static final boolean isQbsFile(String paramString)
  {
    return (paramString != null) && (paramString.endsWith(".qbs"));
  }
  
  static SkinResources loadSkinResources(Context paramContext, String paramString)
  {
    if (paramString == null) {
      return null;
    }
    try
    {
      SkinAssetLoader localLoader = SkinAssetLoader.getInstance();
      if (localLoader.addAssetPath(paramString))
      {
        DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        Configuration localConfiguration = paramContext.getResources().getConfiguration();
        return new SkinResources(localLoader.assetManager, localDisplayMetrics, localConfiguration, paramContext.getResources());
      }
      LogUtils.t("SkinUtils", "getResourcesWithReflect addAssetPath failed" + paramString);
      SkinErrorReporter.report(null, paramString, "addAssetPath failed" + paramString);
    }
    catch (Throwable localThrowable)
    {
      LogUtils.t("SkinUtils", "getResourcesWithReflect" + StringUtils.getExceptionTrace(localThrowable));
      SkinErrorReporter.report(localThrowable, paramString, "getResourcesWithReflect");
    }
    return null;
  }
  
  public static Resources getBaseResources(Context paramContext)
  {
    Resources localResources = paramContext.getResources();
    if (localResources == null) {
      return null;
    }
    AssetManager localAssetManager;
    DisplayMetrics localDisplayMetrics;
    Configuration localConfiguration;
    try
    {
      if (TextUtils.isEmpty(basePath))
      {
        localAssetManager = localResources.getAssets();
        localDisplayMetrics = localResources.getDisplayMetrics();
        localConfiguration = localResources.getConfiguration();
        localResources = new Resources(localAssetManager, localDisplayMetrics, localConfiguration);
      }
      else
      {
        localAssetManager = AssetManager.class.newInstance();
        localAssetManager.getClass().getMethod("addAssetPath", new Class[] { String.class }).invoke(localAssetManager, new Object[] { basePath });
        localDisplayMetrics = localResources.getDisplayMetrics();
        localConfiguration = localResources.getConfiguration();
        localResources = new Resources(localAssetManager, localDisplayMetrics, localConfiguration);
      }
    }
    catch (Exception localException)
    {
      LogUtils.t("SkinUtils", "getBaseResources" + StringUtils.getExceptionTrace(localException));
      SkinErrorReporter.report(localException, null, "getBaseResources");
    }
    return localResources;
  }
  
  public static boolean isModeKey(String paramString)
  {
    return (TextUtils.equals(paramString, "lsjd")) || (TextUtils.equals(paramString, "night_mode")) || (TextUtils.equals(paramString, "wallpaper_dark")) || (TextUtils.equals(paramString, "wallpaper_light"));
  }
  
  public static String getSkinPath(Context paramContext, String paramString)
  {
    String str = null;
    if (listener != null) {
      str = listener.getSkinPath(paramString);
    }
    if (TextUtils.isEmpty(str)) {
      try
      {
        String strPath = getSkinsDir(paramContext);
        str = new StringBuilder(strPath).append(File.separator).append(paramString).append(".apk").toString();
      }
      catch (Exception localException)
      {
        SkinErrorReporter.report(localException, paramString, "generateSkinPath");
        return null;
      }
    }
    return str;
  }
  
  public static String getSkinsDir(Context paramContext)
  {
    if (skinsPath == null)
    {
      skinsDir = FileUtils.createDir(FileUtils.getDataDir(paramContext), "skins");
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
  public static boolean initAssetSkin(Context paramContext, String paramString, boolean paramBoolean)
  {
    if ((paramContext == null) || (TextUtils.isEmpty(paramString))) {
      return false;
    }
    boolean bool = true;
    LogUtils.d("SkinUtils", "begin initAssetsFile" + paramString);
    String strSkinPath = getSkinPath(paramContext, paramString);
    File localFile = new File(strSkinPath);
    boolean exists = localFile.exists();
    boolean verify = (paramBoolean) && (exists) && (loadedMd5s.get(paramString) == null);
    if ((!exists) || (verify))
    {
      String strAssetPath = "skin" + File.separator + paramString + ".qbs";
      InputStream localInputStream = null;
      FileOutputStream localFileOutputStream = null;
      try
      {
        try
        {
          localInputStream = paramContext.getAssets().open(strAssetPath);
          String strMd5 = ByteUtils.byteToHexString(Md5Utils.getMD5(localInputStream));
          if (verify)
          {
            if (TextUtils.equals(strMd5, Md5Utils.getMD5(localFile)))
            {
              LogUtils.t("SkinUtils", "initAssetsFile MD5 ok");
              loadedMd5s.put(paramString, strMd5);
              return bool;
            }
            localFile.delete();
          }
          localInputStream.reset();
          String strTmpPath = strSkinPath + ".tmp";
          File localTmpFile = new File(strTmpPath);
          localTmpFile.delete();
          localFileOutputStream = new FileOutputStream(localTmpFile);
          byte[] arrayOfByte = new byte[32768];
          while (true)
          {
            int i = localInputStream.read(arrayOfByte);
            if (i == -1) {
              break;
            }
            localFileOutputStream.write(arrayOfByte, 0, i);
          }
          localFileOutputStream.flush();
          LogUtils.t("SkinUtils", "end initAssetsFile " + paramString);
          bool = localTmpFile.renameTo(localFile);
          if (bool) {
            loadedMd5s.put(paramString, strMd5);
          }
          return bool;
        }
        catch (Exception localException)
        {
          LogUtils.t("SkinUtils", "initAssetsFile copy " + StringUtils.getExceptionTrace(localException));
          SkinErrorReporter.report(localException, paramString, "initAssetsFile");
          return false;
        }
        finally
        {
          if (localFileOutputStream != null) {
            try
            {
              localFileOutputStream.close();
            }
            catch (IOException localIOException1)
            {
              localIOException1.printStackTrace();
            }
          }
          if (localInputStream != null) {
            try
            {
              localInputStream.close();
            }
            catch (IOException localIOException2)
            {
              LogUtils.e("SkinUtils", localIOException2);
              SkinErrorReporter.report(localIOException2, paramString, "initAssetsFile");
            }
          }
        }
      }
      catch (Throwable localThrowable)
      {
        LogUtils.t("SkinUtils", "initAssetsFile " + StringUtils.getExceptionTrace(localThrowable));
        SkinErrorReporter.report(localThrowable, paramString, "initAssetsFile");
        bool = false;
      }
    }
    return bool;
  }
}
