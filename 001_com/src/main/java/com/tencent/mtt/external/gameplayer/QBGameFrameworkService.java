package com.tencent.mtt.external.gameplayer;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.gameplayer.facade.IQBGameFrameworkService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The H5 game framework: a game runs as its page ("url") in a new window; the client app of an H5
 * game (h5gameid) is downloaded by the framework, which tells the game when it is installed.
 * Game calls: "getInstallState" {h5gameid} answers 0 (none), 1 (downloading) or 2 (installed);
 * "listenInstall" {h5gameid} answers through the callback once the client is installed.
 */
public class QBGameFrameworkService implements IQBGameFrameworkService {
    static final int STATE_NONE = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_INSTALLED = 2;

    private static QBGameFrameworkService sInstance;

    private final HashMap<String, Integer> mStates = new HashMap<String, Integer>();
    private final HashMap<String, ArrayList<ValueCallback<JSONObject>>> mInstallListeners =
            new HashMap<String, ArrayList<ValueCallback<JSONObject>>>();

    public static synchronized QBGameFrameworkService getInstance() {
        if (sInstance == null) {
            sInstance = new QBGameFrameworkService();
        }
        return sInstance;
    }

    @Override
    public void runGame(Context context, JSONObject args) {
        String url = args.optString("url");
        if (!TextUtils.isEmpty(url)) {
            new WindowRequest(url).setOpenType(2).open();
        }
    }

    @Override
    public String exec(String method, ValueCallback<JSONObject> callback, JSONObject args) {
        String gameId = args == null ? "" : args.optString("h5gameid");
        synchronized (this) {
            if ("getInstallState".equals(method)) {
                return String.valueOf(state(gameId));
            }
            if (!"listenInstall".equals(method) || TextUtils.isEmpty(gameId) || callback == null) {
                return null;
            }
            if (state(gameId) != STATE_INSTALLED) {
                ArrayList<ValueCallback<JSONObject>> listeners = mInstallListeners.get(gameId);
                if (listeners == null) {
                    listeners = new ArrayList<ValueCallback<JSONObject>>();
                    mInstallListeners.put(gameId, listeners);
                }
                listeners.add(callback);
                return null;
            }
        }
        callback.onReceiveValue(installed(gameId));
        return null;
    }

    @Override
    public boolean handleDownload(String url, String h5GameId, boolean hide) {
        IBussinessDownloadService downloads = QBContext.getInstance().getService(IBussinessDownloadService.class);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(h5GameId) || downloads == null) {
            return false;
        }
        DownloadInfo info = new DownloadInfo();
        info.url = url;
        if (hide) {
            info.flag |= 0x20;
        }
        downloads.startDownloadTask(info);
        synchronized (this) {
            if (state(h5GameId) != STATE_INSTALLED) {
                mStates.put(h5GameId, STATE_DOWNLOADING);
            }
        }
        return true;
    }

    @Override
    public void notifyInstall(String h5GameId) {
        ArrayList<ValueCallback<JSONObject>> listeners;
        synchronized (this) {
            mStates.put(h5GameId, STATE_INSTALLED);
            listeners = mInstallListeners.remove(h5GameId);
        }
        if (listeners != null) {
            for (ValueCallback<JSONObject> listener : listeners) {
                listener.onReceiveValue(installed(h5GameId));
            }
        }
    }

    private int state(String gameId) {
        Integer state = mStates.get(gameId);
        return state == null ? STATE_NONE : state;
    }

    private static JSONObject installed(String gameId) {
        JSONObject result = new JSONObject();
        try {
            result.put("h5gameid", gameId);
            result.put("state", STATE_INSTALLED);
        } catch (JSONException e) {
            // keys and values are plain
        }
        return result;
    }
}
