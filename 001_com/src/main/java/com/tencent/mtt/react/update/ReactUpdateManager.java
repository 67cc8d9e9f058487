/*
 * Decides when to ask the server for bundle updates and checks downloaded bundles against the
 * running client. checkUpdateOnPush sends a request covering all bundles at most once per 30
 * seconds, and scheduleUpdateCheck runs it once after a random delay. checkLocalBundles runs once
 * per client version ("1.2.1.1000"). It drops the old public bundles folder, then compares each
 * installed bundle's version with the copy packed in assets and checks its config against SDK
 * version "2.5" and the client version. Bundles that fail have their ReactConfig data cleared.
 */
package com.tencent.mtt.react.update;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.WUPTaskProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class ReactUpdateManager{

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ReactUpdateManager instance;

    public static ReactUpdateManager getInstance()
    {
        if (instance == null)
            instance = new ReactUpdateManager();
        return instance;
    }

    boolean isNewerVersion(String newVersion, String oldVersion)
    {
        try
        {
            if(TextUtils.equals(newVersion,oldVersion))
                return true;
            boolean newer = false;
            String[] newVs = newVersion.split("\\.");
            String[] oldVs = oldVersion.split("\\.");
            // Any part count other than four gives false, unless the strings already matched
            // above.
            if (newVs.length != oldVs.length || newVs.length != 4)
                return false;
            for (int i = 0; i < newVs.length; ++i)
            {
                if (Integer.parseInt(newVs[i]) > Integer.parseInt(oldVs[i]))
                {
                    newer = true;
                    break;
                }
                if (Integer.parseInt(newVs[i]) < Integer.parseInt(oldVs[i]))
                {
                    break;
                }
            }
            return newer;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void checkUpdateOnPush()
    {
        Log.d("ReactUpdateManager", "收到push  doUpdateBusiness");
        // The stored time is updated before sending, so a second push within 30000 ms sends
        // nothing, even if this request fails.
        if((ReactConfig.getInstance().getLastUpdateTime() + 30000L) < System.currentTimeMillis())
        {
            ReactConfig.getInstance().setLastUpdateTime(System.currentTimeMillis());
            WUPTaskProxy.send(new BundleUpdateRequest().buildAllRequest());
        }
    }

    /**
     * Keeps a bundle only if its config allows this client. SDK version 2.5 must lie within
     * minSdkVersion..maxSdkVersion, and client version "1.2.1.1000" within
     * minQBVersion..maxQBVersion, both ends inclusive through isNewerVersion. Missing or empty
     * keys keep the wide defaults. If parsing throws, values read before the error stay and the
     * rest keep their defaults.
     */
    void checkBundleSdkSupport(String bundleName)
    {
        String configStr = ReactBundleUtils.getConfig(bundleName);
        float sdkVersionMin = 1.0f;
        // Integer.MAX_VALUE, converted to float, works as an effectively unlimited upper SDK
        // bound.
        float sdkVersionMax = Integer.MAX_VALUE;
        String qbVersionMin = "0.0.0.0";
        String qbVersionMax = "9999.9999.9999.9999";
        try
        {
            JSONObject jsonObject = new JSONObject(configStr);
            if(jsonObject.has("minSdkVersion") && !TextUtils.isEmpty(jsonObject.getString("minSdkVersion")))
            {
                sdkVersionMin = Float.valueOf(jsonObject.getString("minSdkVersion"));
            }
            if(jsonObject.has("maxSdkVersion") && !TextUtils.isEmpty(jsonObject.getString("maxSdkVersion")))
            {
                sdkVersionMax = Float.valueOf(jsonObject.getString("maxSdkVersion"));
            }
            if(jsonObject.has("minQBVersion") && !TextUtils.isEmpty(jsonObject.getString("minQBVersion")))
            {
                qbVersionMin = jsonObject.getString("minQBVersion");
            }
            if(jsonObject.has("maxQBVersion") && !TextUtils.isEmpty(jsonObject.getString("maxQBVersion")))
            {
                qbVersionMax = jsonObject.getString("maxQBVersion");
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // For example, a config with minSdkVersion "3.0" fails here because 3.0 > 2.5, and the
        // bundle's ReactConfig data is cleared through clearAll.
        if(sdkVersionMin <= Float.parseFloat("2.5") &&
                Float.parseFloat("2.5") <= sdkVersionMax &&
                isNewerVersion("1.2.1.1000",qbVersionMin) &&
                isNewerVersion(qbVersionMax,"1.2.1.1000"))
        {
            Log.d("rndev","react checkLocalBundleNewer is support");
        }
        else
        {
            ReactConfig.getInstance().clearAll(bundleName);
            Log.d("rndev","react checkLocalBundleNewer use assert sdk not support");
        }
    }

    public void checkLocalBundles()
    {
        ReactConfig config = ReactConfig.getInstance();
        // A matching stored client version means these checks already ran for this client, so the
        // whole block is skipped.
        if(!TextUtils.equals(config.getQBVersion(), "1.2.1.1000"))
        {
            clearBundleDir();
            File[] files = ReactBundleUtils.getBundlesDir().listFiles();
            if(files != null)
            {
                for(File file : files)
                {
                    String bundleName = file.getName();
                    int version = ReactConfig.getInstance().getVersion(bundleName, -1);
                    // Folders with no recorded version are skipped.
                    if(version == -1)
                        continue;
                    ZipInputStream in = null;
                    try
                    {
                        // The copy packed with the app is looked up as bundles/<name>.zip. Without
                        // one, the downloaded bundle only gets the SDK check.
                        InputStream assetIn = FileUtils.getLocalAssetsInput("bundles" + File.separator + bundleName + ".zip");
                        in = assetIn != null ? new ZipInputStream(assetIn) : null;
                        if(in != null)
                        {
                            ZipEntry ze;
                            byte[] buffer = new byte[1024];
                            while((ze = in.getNextEntry()) != null) {
                                // Entries whose name contains "../" are skipped.
                                if(ze.getName().contains("../")) {
                                    continue;
                                }
                                // If the packed zip has no config.json, the bundle is neither
                                // checked nor cleared.
                                if(ze.getName().equalsIgnoreCase("config.json"))
                                {
                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                    int count = 0;
                                    // This reads only the current entry, because ZipInputStream
                                    // reports the end at the entry boundary.
                                    while ((count = in.read(buffer)) != -1) {
                                        byteArrayOutputStream.write(buffer, 0, count);
                                    }
                                    String content = byteArrayOutputStream.toString();
                                    byteArrayOutputStream.close();
                                    JSONObject configObject = new JSONObject(content);
                                    int assertVersion = configObject.getInt("version");
                                    // A downloaded version at least as high as the packed one goes
                                    // on to the SDK check. For example, downloaded 12 against
                                    // packed 10 is checked, while 9 against 10 has its config
                                    // cleared.
                                    if(version >= assertVersion)
                                    {
                                        checkBundleSdkSupport(bundleName);
                                    }
                                    else
                                    {
                                        Log.d("rndev","react  checkLocalBundleNewer use assert version is newer");
                                        config.clearAll(bundleName);
                                    }
                                }
                            }
                        }
                        else
                        {
                            checkBundleSdkSupport(bundleName);
                        }
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (Throwable e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            config.clearAllCache();
            // Written after the loop, so bundles that failed are not retried for this client
            // version, and after the clear, which would remove it.
            config.setQBVersion("1.2.1.1000");
        }
    }

    /**
     * Clears the recorded version of each entry in the public-files "bundles" folder, then deletes
     * the folder through deleteFileOnThread.
     */
    private void clearBundleDir()
    {
        File oldBundleDire = new File(FileUtils.getPublicFilesDir(),"bundles");
        if(oldBundleDire.exists())
        {
            File[] files = oldBundleDire.listFiles();
            if(files != null)
            {
                for(File file : files)
                {
                    ReactConfig.getInstance().clearVersion(file.getName());
                }
            }
            FileUtils.deleteFileOnThread(oldBundleDire);
        }
    }

    public void scheduleUpdateCheck()
    {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                checkUpdateOnPush();
            }
        };
        // The delay is a random whole number of milliseconds from 0 up to one hour (3,600,000),
        // which fits in an int. Each call creates its own Timer.
        timer.schedule(task, (int) (Math.random() * 3600 * 1000));
    }
}
