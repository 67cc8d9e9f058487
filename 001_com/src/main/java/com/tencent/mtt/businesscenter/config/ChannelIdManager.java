/*
 * Works out the app's channel ID from several sources and caches the results. The static
 * getCurrentChannelId prefers a server-given value from PublicSettingManager2, then a CHANNEL
 * property in the channel.ini asset or a fallback library file, defaulting to "0";
 * readAssetChannel reads only the asset. On the singleton, initChannelIds runs once: it reads a
 * system ChnConf.ini and reports how that went, reads a channel saved under the app's .Application
 * directory, and reads the current channel, persisting the current one when nothing was saved. The
 * three instance getters call initChannelIds lazily when their field is still empty.
 */
package com.tencent.mtt.businesscenter.config;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class ChannelIdManager
{
    // 读取自 /system/etc/ChnConf.ini
    private String chnConfChannel = "";
    private String localChannel = "";
    // 当前渠道号
    private String resolvedChannel = "";

    private boolean initialized = false;

    /**
     * Eagerly created singleton; its instance fields are filled only by initChannelIds.
     */
    private static final ChannelIdManager instance = new ChannelIdManager();

    public static ChannelIdManager getInstance()
    {
        return instance;
    }

    /**
     * Process-wide cache for getCurrentChannelId; once non-empty it is returned without consulting
     * settings or files again.
     */
    private static String cachedCurrentChannel = "";
    private static String channelCache = "";

    public static String getCurrentChannelId()
    {
        if (!StringUtils.isEmpty(cachedCurrentChannel))
        {
            return cachedCurrentChannel;
        }
        LogUtils.d("ChannelIdManager", "getCurrentChannelID");
        // A server-given value wins over every file and is cached as it is, without the trim
        // applied to file values.
        String sChannel = PublicSettingManager2.getInstance().getServerGivenClCut();
        if(!TextUtils.isEmpty(sChannel))
        {
            cachedCurrentChannel = sChannel;
            return cachedCurrentChannel;
        }

        InputStream inStream = null;
        try
        {
            inStream = FileUtils.getLocalAssetsInput("channel.ini");
            // If the asset cannot be opened, a readable library file in the app's data directory
            // is tried instead and parsed in the same properties format.
            if (null == inStream)
            {
                File file = new File("/data/data/com.tencent.xiafan/lib/libqbchannel.so");
                if(file != null && file.exists() && file.canRead())
                {
                    inStream = FileUtils.openInputStream(file);
                }
            }
            if (null != inStream)
            {

                Properties p = new Properties();
                p.load(inStream);
                sChannel = p.getProperty("CHANNEL");
                LogUtils.d("ChannelIdManager", "channelFile exist sChannel:" + sChannel);

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

            // When no source gave a value the result becomes "0", so the cache then holds "0" and
            // later calls return it without reading again.
            if (StringUtils.isEmpty(sChannel)){
                sChannel = "0";
            }
        LogUtils.d("ChannelIdManager", "channelFile exist mCurrentChannel:" + sChannel);

        cachedCurrentChannel = sChannel.trim();
        return cachedCurrentChannel;
    }

    /**
     * Writes the raw bytes to a file in the .Application directory; a null or empty buffer writes
     * nothing, so an empty channel is not persisted.
     */
    private void saveChannelToLocal(byte[] buff)
    {
        if (buff == null || buff.length <= 0)
            return;

        LogUtils.d("ChannelIdManager", "saveChannelToLocal");
        File sDirectory =
                QBContext.getInstance().getService(IHostFileServer.class)
                        .getDirFromRelativeName(".Application", 0);

        FileUtils.save(new File(sDirectory, "com.tencent.xiafan.channel"), buff);
    }

    /**
     * Reads back the file written by saveChannelToLocal, decoding bytes up to the buffer position
     * with the platform charset, matching getBytes in initChannelIds; a missing or empty file
     * gives "". The buffer is released after decoding.
     */
    private String readChannelFromLocal()
    {
        File sDirectory =
                QBContext.getInstance().getService(IHostFileServer.class)
                        .getDirFromRelativeName(".Application", 0);
        File file = new File(sDirectory, "com.tencent.xiafan.channel");

        ByteBuffer buff = FileUtils.read(file);
        String channel = "";

        if (buff != null && buff.position() > 0)
        {
            channel = new String(buff.array(), 0, buff.position());
        }

        FileUtils.getInstance().releaseByteBuffer(buff);
        LogUtils.d("ChannelIdManager", "readChannelFromLocal:" + channel);
        return channel;
    }

    private static String cachedAssetChannel = null;

    /**
     * Reads CHANNEL only from the channel.ini asset via openAssetsInput, skipping the server-given
     * value and library-file fallback of getCurrentChannelId; the result, "0" when missing, is
     * cached for the process.
     */
    public static String readAssetChannel()
    {

        if (!StringUtils.isEmpty(cachedAssetChannel))
            return cachedAssetChannel;

        String value = "";
        InputStream inStream = null;
        try
        {
            inStream = FileUtils.openAssetsInput("channel.ini");
            if (inStream != null)
            {
                Properties p = new Properties();
                p.load(inStream);
                value = p.getProperty("CHANNEL");
                LogUtils.d("ChannelIdManager", "loadChannelIdFromAsset:" + value);
            }
        }
        catch (java.io.FileNotFoundException e)
        {
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (StringUtils.isEmpty(value))
            value = "0";

        cachedAssetChannel = value;
        return value;

    }

    // 读取 /system/etc/ChnConf.ini 中的渠道ID, 并上报读取结果
    private String readChnConfChannel()
    {
        // Reported as BONCH001_<status>: 2 file missing, 3 unreadable, 7, 4 or 5 for
        // FileNotFoundException, IOException or another exception, 8 null value, 1 success; 0
        // remains when the file loads but yields no channel. A readable file holding
        // CHANNEL_ID=123 returns "123" and reports BONCH001_1.
        String channel = "";
        String status = "0"; // Default
        InputStream inStream = null;
        try
        {
            File file = new File("/system/etc/ChnConf.ini");
            if (file == null || !file.exists())
            {
                status = "2";
            }
            else if (!file.canRead())
            {
                status = "3";
            }
            else
            {
                inStream = FileUtils.openInputStream(file);
            }

            if (null != inStream)
            {
                Properties p = new Properties();
                p.load(inStream);
                Set<String> set = p.stringPropertyNames();
                if (set != null)
                {
                    for (Iterator<String> iterator = set.iterator(); iterator.hasNext();)
                    {
                        String key = iterator.next();
                        // Takes the first key containing CHANNEL in the set's iteration order,
                        // which Properties does not define, so with several such keys the chosen
                        // one is not fixed.
                        if (key != null && key.contains("CHANNEL"))
                        {
                            channel = p.getProperty(key);
                            break;
                        }
                    }
                }

                if (channel == null)
                {
                    status = "8";
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            status = "7";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            status = "4";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            status = "5";
        }
        finally
        {
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Any non-empty channel overrides earlier statuses with 1; otherwise the status set above
        // is kept.
        if (channel == null || channel.length() == 0)
        {
            if (status.length() == 0)
                status = "6";
        }
        else
        {
            status = "1";
        }

        StatManager.getInstance().reportUserAction("BONCH001_" + status);
        return channel;
    }

    /**
     * The flag is set before any reading, so once a call has begun, later calls return at once
     * even if every source came back empty.
     */
    public void initChannelIds()
    {
        if (initialized)
            return;
        else
            initialized = true;

        chnConfChannel = readChnConfChannel();
        resolvedChannel = readChannelFromLocal();
        // With no saved channel, the current channel is resolved and saved, so later runs read
        // this value from the file instead.
        if (TextUtils.isEmpty(resolvedChannel))
        {
            resolvedChannel = getCurrentChannelId();
            saveChannelToLocal(resolvedChannel.getBytes());
        }

        // localChannel comes from getCurrentChannelId, so it can differ from the saved value when
        // the current source has changed since saving.
        localChannel = getCurrentChannelId();
    }

    /**
     * If chnConfChannel is empty because the system file gave no channel, initChannelIds returns
     * at once and "" is returned.
     */
    public String getChnConfChannelId()
    {
        if (TextUtils.isEmpty(chnConfChannel))
        {
            initChannelIds();
        }
        return chnConfChannel;
    }

    /**
     * Returns localChannel, the value from getCurrentChannelId, initialising first if it is empty.
     */
    public String getResolvedChannelId()
    {
        if (TextUtils.isEmpty(localChannel))
        {
            initChannelIds();
        }
        return localChannel;
    }

    /**
     * Returns resolvedChannel, the saved or newly saved value, initialising first if it is empty.
     */
    public String getLocalChannelId()
    {
        if (TextUtils.isEmpty(resolvedChannel))
        {
            initChannelIds();
        }
        return resolvedChannel;
    }
}
