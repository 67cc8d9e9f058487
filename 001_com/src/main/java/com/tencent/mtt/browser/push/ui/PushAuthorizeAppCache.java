/*
 * Keeps the list of authorized push apps in one file in the push directory and offers lookups and
 * edits over it. Lookups and most edits start with loadAppList, which goes through the
 * synchronized readFromFile. Edits change the returned copy and pass it to the synchronized
 * writeToFile, which rewrites the whole file. The cache field is filled on the first file read and
 * replaced after every successful write. It is handed back only when
 * ThreadUtils.isQQBrowserProcess holds, so in other processes every load reads the file again.
 */
package com.tencent.mtt.browser.push.ui;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.push.facade.PushAppInfo;
import com.tencent.mtt.settings.SettingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PushAuthorizeAppCache
{
  /**
   * Created lazily by getInstance, with no locking around the null check.
   */
  private static PushAuthorizeAppCache instance;
  /**
   * The only ids for which isSupportedId returns true.
   */
  private static final int[] appIds = { 9206, 13872, 9548 };
  /**
   * Last list read or written; readFromFile and writeToFile give out and keep shallow clones, so a
   * caller adding or removing entries does not change it until the list is written.
   */
  private ArrayList<PushAppInfo> cache = null;

  private PushAuthorizeAppCache()
  {
  }

  /**
   * Linear scan returning the first entry with the id, skipping null entries; a null list or no
   * match gives null.
   */
  public static PushAppInfo findApp(ArrayList<PushAppInfo> list, int appId)
  {
    if (list != null)
    {
      Iterator iterator = list.iterator();
      while (true)
      {
        if (!iterator.hasNext())
          return null;
        PushAppInfo app = (PushAppInfo)iterator.next();
        if ((app != null) && (app.appId == appId))
          return app;
      }
    }
    return null;
  }

  private File getFile(String fileName)
  {
    return new File(PushUtils.getPushDir(), fileName);
  }

  public static PushAuthorizeAppCache getInstance()
  {
    if (instance == null)
      instance = new PushAuthorizeAppCache();
    return instance;
  }

  private void onListLoaded(ArrayList<PushAppInfo> list)
  {
  }

  /**
   * Same scan as findApp, but removes the match through the iterator so the list is not changed
   * under the loop; only the first matching entry is removed.
   */
  private PushAppInfo removeApp(ArrayList<PushAppInfo> list, int appId)
  {
    if (list != null)
    {
      Iterator iterator = list.iterator();
      while (true)
      {
        if (!iterator.hasNext())
          return null;
        PushAppInfo app = (PushAppInfo)iterator.next();
        if ((app != null) && (app.appId == appId))
        {
          iterator.remove();
          return app;
        }
      }
    }
    return null;
  }

  /**
   * Gives an empty list when the directory exists but holds no file of that name, and null when
   * the directory or its listing is unavailable; loadAppList treats these two cases differently.
   */
  private synchronized ArrayList<PushAppInfo> readFromFile(String fileName)
  {
    // The cached copy is a shallow clone: callers get their own list but share the PushAppInfo
    // objects with the cache.
    if ((this.cache != null) && (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())))
      return (ArrayList)this.cache.clone();
    File pushDir = PushUtils.getPushDir();
    ArrayList list;
    if (pushDir == null)
    {
      list = null;
    }
    else
    {
      File[] files = pushDir.listFiles();
      if (files == null)
      {
        LogUtils.d("PushAuthorizeAppCacheManager", "files not exits");
        list = null;
      }
      else
      {
        list = new ArrayList();
        int fileCount = files.length;
        int fileIndex = 0;
        while (fileIndex < fileCount)
        {
          File file = files[fileIndex];
          // Matches the exact file name only; every other file in the push directory is skipped.
          if (fileName.equals(file.getName()))
          {
            ObjectInputStream stream = null;
            try
            {
              ObjectInputStream input = new ObjectInputStream(new FileInputStream(file));
              stream = input;
              // the file starts with a magic number, followed by the entry count
              if (input.readInt() == -842338299)
              {
                int count = input.readInt();
                // A count of zero or less gives an empty list with no records read.
                if (count > 0)
                {
                  for (int i = 0; i < count; ++i)
                  {
                    PushAppInfo app = new PushAppInfo();
                    app.code = input.readInt();
                    app.offCode = input.readInt();
                    app.appId = input.readInt();
                    app.name = input.readUTF();
                    app.uid = input.readUTF();
                    list.add(app);
                  }
                }
              }
              else
              {
                // On a bad header the file is deleted and the empty list is returned, so
                // loadAppList then sets the sync flag.
                LogUtils.d("PushAuthorizeAppCacheManager", "check magic failed, delete");
                FileUtils.closeQuietly(input);
                file.delete();
                FileUtils.closeQuietly(null);
              }
            }
            catch (IOException e)
            {
              // An I/O failure keeps any records read before it and leaves the file in place.
              LogUtils.e("PushAuthorizeAppCacheManager", e);
              FileUtils.closeQuietly(stream);
            }
            catch (Exception e)
            {
              // Any other failure deletes the file, though records read before it are still
              // returned.
              LogUtils.d("PushAuthorizeAppCacheManager", "crashed file, delete");
              FileUtils.closeQuietly(stream);
              file.delete();
              FileUtils.closeQuietly(null);
            }
            finally
            {
              FileUtils.closeQuietly(stream);
            }
          }
          ++fileIndex;
        }
        // Only the first read fills the cache; after that, only writeToFile replaces it.
        if (this.cache == null)
          this.cache = ((ArrayList)list.clone());
      }
    }
    return list;
  }

  /**
   * Does nothing for a null list. Records must keep the order readFromFile expects: int code, int
   * offCode, int appId, then name and uid as UTF strings.
   */
  private synchronized void writeToFile(ArrayList<PushAppInfo> list, String fileName)
  {
    if ((list != null) && (getFile(fileName) != null))
    {
      LogUtils.d("PushAuthorizeAppCacheManager", "Save to " + fileName + ":" + list);
      ObjectOutputStream stream = null;
      try
      {
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(getFile(fileName)));
        stream = output;
        output.writeInt(-842338299);
        output.writeInt(list.size());
        for (int i = 0; i < list.size(); ++i)
        {
          PushAppInfo app = list.get(i);
          output.writeInt(app.code);
          output.writeInt(app.offCode);
          output.writeInt(app.appId);
          String appName = app.name;
          String empty = "";
          // writeUTF cannot take null, so a missing name or uid is stored as an empty string and
          // reads back as empty, not null.
          if (appName == null)
            appName = "";
          output.writeUTF(appName);
          String extraInfo = app.uid;
          if (extraInfo == null)
            extraInfo = empty;
          output.writeUTF(extraInfo);
        }
        output.flush();
        // The cache is replaced only after every record is written and flushed; an IOException
        // leaves the old cache in place.
        this.cache = ((ArrayList)list.clone());
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        FileUtils.closeQuietly(stream);
      }
    }
  }

  /**
   * Writes only when an entry was removed; an unknown id or a null list leaves the file untouched.
   */
  public void deleteApp(int appId)
  {
    ArrayList list = loadAppList();
    if (removeApp(list, appId) != null)
    {
      writeToFile(list, "PushAppList.dat");
    }
  }

  public PushAppInfo getApp(int appId)
  {
    return findApp(loadAppList(), appId);
  }

  public String getAppName(int appId)
  {
    PushAppInfo app = getApp(appId);
    if (app != null)
      return app.name;
    return null;
  }

  public ArrayList<PushAppInfo> getAppList()
  {
    return loadAppList();
  }

  public boolean isEnabled(int appId)
  {
    PushAppInfo app = getApp(appId);
    if (app != null)
      return app.isEnabled();
    return false;
  }

  /**
   * Does nothing when the list is null. A new id is appended and written; an existing entry is
   * written only when update returns true.
   */
  public void saveApp(PushAppInfo newApp)
  {
    ArrayList list = loadAppList();
    if (list != null)
    {
      PushAppInfo app = findApp(list, newApp.appId);
      if (app == null)
      {
        list.add(newApp);
        writeToFile(list, "PushAppList.dat");
      }
      else if (app.update(newApp))
      {
        writeToFile(list, "PushAppList.dat");
      }
    }
  }

  public void saveList(ArrayList<PushAppInfo> list)
  {
    writeToFile(list, "PushAppList.dat");
  }

  /**
   * The list is saved first, then PushAppInfoManager gets the changed entry, and disabling also
   * clears that app's shown notifications; an unknown id does nothing.
   */
  public void setEnabled(int appId, boolean enabled)
  {
    ArrayList list = loadAppList();
    PushAppInfo app = findApp(list, appId);
    if (app != null)
    {
      app.setEnabled(enabled);
      writeToFile(list, "PushAppList.dat");
      PushAppInfoManager.getInstance().updateAppPush(app);
      if (!enabled)
        PushUtils.clearNotificationMsg(appId);
    }
  }

  /**
   * True only when the id is in appIds: for 13872, index 0 fails and the loop continues, and index
   * 1 returns true; for any other id, i reaches 3 and false is returned.
   */
  public static boolean isSupportedId(int appId)
  {
    boolean found = false;
    for (int i = 0; ; ++i)
    {
      int[] ids = appIds;
      int length = ids.length;
      found = false;
      if (i < length)
      {
        if (ids[i] != appId)
          continue;
        found = true;
      }
      return found;
    }
  }

  /**
   * A non-null empty list, for example after the file was missing or deleted, sets the
   * push_needSync setting; a null list does not.
   */
  private ArrayList<PushAppInfo> loadAppList()
  {
    ArrayList list = readFromFile("PushAppList.dat");
    if (list != null)
    {
      LogUtils.d("PushAuthorizeAppCacheManager", list.toString());
      if (list.isEmpty())
        SettingManager.getInstance().setBoolean("push_needSync", true);
      onListLoaded(list);
    }
    return list;
  }
}
