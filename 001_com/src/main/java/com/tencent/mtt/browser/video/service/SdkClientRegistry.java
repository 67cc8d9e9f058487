/*
 * Keeps the SDK video clients in a map keyed by token and turns each request into a message for a
 * handler on the main looper, so the map is changed and read only on that thread. The public
 * methods only post messages: 1 plays a video, 2 deactivates all clients but one, 3 registers a
 * client and 4 removes one. After each register or remove, notifyClientCount reports the map size
 * to the listener given to setListener.
 */
package com.tencent.mtt.browser.video.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.ISdkVideoClient;

import java.util.HashMap;
import java.util.Map;

public class SdkClientRegistry
{
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls build only
     * one registry.
     */
    private static SdkClientRegistry instance;
    private Handler handler = null;
    private ClientCountListener listener = null;
    /**
     * Maps each token to its client and is touched only inside handleMessage on the main thread.
     */
    HashMap<String, ISdkVideoClient> clients = new HashMap();

    private SdkClientRegistry()
    {
        this.handler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message paramAnonymousMessage)
            {
                switch (paramAnonymousMessage.what)
                {
                    case 1:
                        // Anything other than an H5VideoInfo in obj is ignored.
                        if (paramAnonymousMessage.obj instanceof H5VideoInfo) {
                            VideoHistoryManager.getInstance().playVideo((H5VideoInfo)paramAnonymousMessage.obj);
                        }
                        break;
                    case 2:
                    {
                        // deactivate every client except the requesting one
                        String str = (String)paramAnonymousMessage.obj;
                        for (Map.Entry<String, ISdkVideoClient> localEntry : SdkClientRegistry.this.clients.entrySet())
                        {
                            // For clients a, b and c with b requesting, a and c get
                            // deActivePlayer; a client that throws is logged and the loop goes on
                            // to the rest.
                            if (!TextUtils.equals(localEntry.getKey(), str)) {
                                try
                                {
                                    localEntry.getValue().deActivePlayer();
                                }
                                catch (Exception localException)
                                {
                                    localException.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                    case 3:
                        if (paramAnonymousMessage.obj instanceof ISdkVideoClient)
                        {
                            String tokenId = paramAnonymousMessage.getData().getString("tokenId");
                            ISdkVideoClient localISdkVideoClient = (ISdkVideoClient)paramAnonymousMessage.obj;
                            // A token already in the map keeps its first client, so a repeat
                            // registration is dropped without a count notification.
                            if ((localISdkVideoClient != null) && (SdkClientRegistry.this.clients.get(tokenId) == null))
                            {
                                SdkClientRegistry.this.clients.put(tokenId, localISdkVideoClient);
                                SdkClientRegistry.this.notifyClientCount();
                            }
                        }
                        break;
                    case 4:
                        // The count is reported even when the token was not in the map, so the
                        // listener may see an unchanged value.
                        SdkClientRegistry.this.clients.remove(paramAnonymousMessage.obj);
                        SdkClientRegistry.this.notifyClientCount();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static synchronized SdkClientRegistry getInstance()
    {
        if (instance == null) {
            instance = new SdkClientRegistry();
        }
        return instance;
    }

    public void unregisterClient(String paramString)
    {
        Message localMessage = this.handler.obtainMessage(4);
        localMessage.obj = paramString;
        // Removal happens later on the main thread, and messages are handled in the order they
        // were queued.
        localMessage.sendToTarget();
    }

    public void registerClient(ISdkVideoClient paramISdkVideoClient, String paramString)
    {
        Message localMessage = this.handler.obtainMessage(3);
        localMessage.obj = paramISdkVideoClient;
        Bundle localBundle = new Bundle();
        localBundle.putString("tokenId", paramString);
        localMessage.setData(localBundle);
        // The token travels in the message's Bundle because obj already holds the client.
        localMessage.sendToTarget();
    }

    public void dispatchVideoInfo(H5VideoInfo paramH5VideoInfo)
    {
        Message localMessage = this.handler.obtainMessage(1, paramH5VideoInfo);
        localMessage.sendToTarget();
    }

    public void deactivateOtherClients(String paramString)
    {
        Message localMessage = this.handler.obtainMessage(2, paramString);
        localMessage.sendToTarget();
    }

    public void setListener(ClientCountListener paramClientCountListener)
    {
        // Only one listener is kept; a later call replaces the earlier one.
        this.listener = paramClientCountListener;
    }

    void notifyClientCount()
    {
        if (this.listener != null) {
            // Reached only from handleMessage, so the listener is called on the main thread.
            this.listener.onClientCountChanged(this.clients.size());
        }
    }
}
