package com.tencent.mtt.external.gameplayer.facade;

import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.common.manifest.annotation.Service;

import org.json.JSONObject;

/**
 * The H5 game framework: runs games and answers their JS calls and downloads.
 */
@Service
public interface IQBGameFrameworkService {
    void runGame(Context context, JSONObject args);

    /** Answers a game call; a later answer arrives through the callback. */
    String exec(String method, ValueCallback<JSONObject> callback, JSONObject args);

    /** True when the framework takes over this download of an H5 game. */
    boolean handleDownload(String url, String h5GameId, boolean hide);

    void notifyInstall(String h5GameId);
}
