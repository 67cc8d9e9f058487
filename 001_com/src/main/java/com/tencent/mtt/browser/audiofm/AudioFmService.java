package com.tencent.mtt.browser.audiofm;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.tencent.mtt.browser.audiofm.facade.IAudioFmService;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Plays a page's audio (FM programmes) with the platform's media player. Page calls (JS API
 * "qb.audiofm.<action>"): play {url}, pause, resume, stop, getState; each answers {state, url}.
 * play answers once the audio starts (or fails to).
 */
public class AudioFmService implements IAudioFmService, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    static final List<String> ACTIONS = Arrays.asList("play", "pause", "resume", "stop", "getState");

    private static AudioFmService sInstance;

    private MediaPlayer mPlayer;
    private String mState = "stopped";
    private String mAudioUrl;
    private String mPageUrl;
    private String mPlayCallId;
    private JsApiWebCallback mPlayCallback;

    public static synchronized AudioFmService getInstance() {
        if (sInstance == null) {
            sInstance = new AudioFmService();
        }
        return sInstance;
    }

    @Override
    public String getJsApiFullName(String action) {
        return ACTIONS.contains(action) ? "qb.audiofm." + action : "";
    }

    /** The audio playing for that page, null when it plays none. */
    @Override
    public synchronized String getAudioUrl(String pageUrl) {
        return mPlayer != null && TextUtils.equals(pageUrl, mPageUrl) ? mAudioUrl : null;
    }

    @Override
    public synchronized void invokeAudioCall(String callId, String action, JSONObject jsonArgs, JsApiWebCallback callBack) {
        if ("play".equals(action)) {
            play(jsonArgs == null ? "" : jsonArgs.optString("url"), callId, callBack);
            return;
        }
        if ("pause".equals(action) && "playing".equals(mState)) {
            mPlayer.pause();
            mState = "paused";
        } else if ("resume".equals(action) && "paused".equals(mState)) {
            mPlayer.start();
            mState = "playing";
        } else if ("stop".equals(action)) {
            release();
        } else if (!ACTIONS.contains(action)) {
            callBack.sendFailJsCallback(callId, state());
            return;
        }
        callBack.sendSuccJsCallback(callId, state());
    }

    private void play(String url, String callId, JsApiWebCallback callBack) {
        release();
        if (TextUtils.isEmpty(url)) {
            callBack.sendFailJsCallback(callId, state());
            return;
        }
        mPlayCallId = callId;
        mPlayCallback = callBack;
        mAudioUrl = url;
        mPageUrl = callBack.getCurrentUrl();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
            mState = "preparing";
        } catch (Exception e) {
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != mPlayer) {
            return;
        }
        mp.start();
        mState = "playing";
        if (mPlayCallback != null) {
            mPlayCallback.sendSuccJsCallback(mPlayCallId, state());
            mPlayCallback = null;
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mPlayer) {
            return true;
        }
        JsApiWebCallback callback = mPlayCallback;
        mPlayCallback = null;
        release();
        if (callback != null) {
            callback.sendFailJsCallback(mPlayCallId, state());
        }
        return true;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp == mPlayer) {
            release();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        JsApiWebCallback callback = mPlayCallback;
        mPlayCallback = null;
        mState = "stopped";
        if (callback != null) {
            callback.sendFailJsCallback(mPlayCallId, state());
        }
    }

    private JSONObject state() {
        JSONObject state = new JSONObject();
        try {
            state.put("state", mState).put("url", mPlayer != null ? mAudioUrl : "");
        } catch (JSONException e) {
            // plain values
        }
        return state;
    }
}
