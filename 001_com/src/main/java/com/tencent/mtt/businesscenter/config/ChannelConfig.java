/*
 * Decides, per feature, whether the app's current channel ID appears in a comma-separated list
 * read from the bundled channel_authority_config.ini asset. Each public check lazily parses its
 * own property key into a static list under the shared configLock. It then asks IConfigService for
 * the current channel ID and tests whether the list contains it. Lists are parsed once and then
 * reused for the life of the process. A missing asset, missing key or read error produces an empty
 * list rather than an exception, and an empty current channel ID decides the answer before the
 * list is consulted.
 */
package com.tencent.mtt.businesscenter.config;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class ChannelConfig
{

    /**
     * Each list stays null until its first check; once set, it holds the parsed entries, possibly
     * none, and later checks reuse it.
     */
    private static ArrayList<String> shortcutTipChannels = null;
    private static ArrayList<String> notNotiChannels = null;
    private static ArrayList<String> reservedChannels = null;
    private static ArrayList<String> notiDefaultCloseChannels = null;

    private static ArrayList<String> createBaiduChannels = null;

    /**
     * One lock shared by all four list initialisers, so only one list is parsed at a time.
     */
    private static Object configLock = new Object();

    /**
     * Returns true only when the current channel ID exactly matches an entry of
     * CHANNEL_CREATE_BAIDU; with a value of "1001,1002", channel 1001 gives true and an empty ID
     * gives false.
     */
    public static boolean isCreateBaiduChannel()
    {
        if (createBaiduChannels == null)
        {
            synchronized (configLock)
            {

                ArrayList<String> result = new ArrayList<String>();
                String channels = readConfigValue("CHANNEL_CREATE_BAIDU");
                if (!TextUtils.isEmpty(channels))
                {
                    // Entries are kept exactly as split, with no trimming, so "a, b" stores " b"
                    // and a channel "b" would not match it.
                    String[] channelsList = channels.split(",");
                    for (String name : channelsList)
                    {
                        result.add(name);
                    }
                }
                createBaiduChannels = result;

            }
        }

        // The channel ID is fetched from IConfigService on every call, while only the list is
        // cached.
        String channelId = QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
        LogUtils.d("ChannelConfig", "currentChannel:" + channelId);
        if(TextUtils.isEmpty(channelId))
        {
            return false;
        }
        else
        {
            return createBaiduChannels.contains(channelId);
        }
    }

    /**
     * Same lazy-list pattern for SHORTCUT_NEED_TIP_CHANNELS; the second null check inside the lock
     * stops a thread that waited on configLock from parsing again.
     */
    public static boolean isShortcutTipChannel()
    {
        if (shortcutTipChannels == null)
        {
            synchronized (configLock)
            {
                if (shortcutTipChannels == null)
                {
                    ArrayList<String> result = new ArrayList<String>();
                    String channels = readConfigValue("SHORTCUT_NEED_TIP_CHANNELS");
                    if (!TextUtils.isEmpty(channels))
                    {
                        String[] channelsList = channels.split(",");
                        for (String name : channelsList)
                        {
                            result.add(name);
                        }
                    }
                    shortcutTipChannels = result;
                }
            }
        }

        String channelId = QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
        if(TextUtils.isEmpty(channelId))
        {
            return false;
        }
        else
        {
            return shortcutTipChannels.contains(channelId);
        }
    }

    /**
     * Inverted test: returns true when the current channel ID is empty or absent from
     * NOT_NOTI_CHANNELS, and false only for a listed channel.
     */
    public static boolean isNotNotiChannel()
    {
        if(notNotiChannels == null )
        {
            synchronized (configLock){
                if (notNotiChannels == null)
                {
                    ArrayList<String> result = new ArrayList<String>();
                    String channels = readConfigValue("NOT_NOTI_CHANNELS");
                    if (!TextUtils.isEmpty(channels))
                    {
                        String[] channelsList = channels.split(",");
                        for (String name : channelsList)
                        {
                            result.add(name);
                        }
                    }
                    notNotiChannels = result;
                }
            }
        }

        String channelId =
                QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
        if (TextUtils.isEmpty(channelId))
        {
            return true;
        }
        else
        {
            return !notNotiChannels.contains(channelId);
        }
    }

    /**
     * Returns true only for a non-empty current channel ID listed under NOTI_DEF_CLOSE_CHANNELS;
     * with no such key in the asset every channel yields false.
     */
    public static boolean isNotiDefaultCloseChannel()
    {
        if (notiDefaultCloseChannels == null)
        {
            synchronized (configLock)
            {
                if (notiDefaultCloseChannels == null)
                {
                    ArrayList<String> result = new ArrayList<String>();
                    String channels = readConfigValue("NOTI_DEF_CLOSE_CHANNELS");
                    if (!TextUtils.isEmpty(channels))
                    {
                        String[] channelsList = channels.split(",");
                        for (String name : channelsList)
                        {
                            result.add(name);
                        }
                    }
                    notiDefaultCloseChannels = result;
                }
            }
        }

        String channelId =
                QBContext.getInstance().getService(IConfigService.class).getCurrentChannelID();
        if (TextUtils.isEmpty(channelId))
        {
            return false;
        }
        else
        {
            return notiDefaultCloseChannels.contains(channelId);
        }
    }

    /**
     * Opens the asset afresh on every call and returns the raw property value for key, or null
     * when the asset is absent, the key is missing or loading throws; the finally block closes the
     * stream on each path.
     */
    private static String readConfigValue(String key)
    {
        String ret = null;
        InputStream inStream = null;
        try
        {
            inStream = FileUtils.getLocalAssetsInput("channel_authority_config.ini");
            if (null != inStream)
            {

                Properties p = new Properties();
                p.load(inStream);
                ret = p.getProperty(key);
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

        return ret;
    }
}
