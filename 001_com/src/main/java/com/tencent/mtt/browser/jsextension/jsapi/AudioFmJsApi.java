/*
 * Forwards audio FM bridge calls to the audio FM service, which both supplies the action's full
 * name for the domain check and carries out the call, answering through the listener given at
 * construction; exec itself always returns null.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.browser.audiofm.facade.IAudioFmService;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;

public class AudioFmJsApi extends JsApiBase {

    private JsHelper jsApiHost;
    private JsApiWebCallback audioFmListener;

    public AudioFmJsApi(JsHelper host, JsApiWebCallback listener) {
        jsApiHost = host;
        audioFmListener = listener;
    }

    @Override
    public String exec(String action, String callbackFuncButton, JSONObject argsJson) {
        JsHelper.statJsApiCall("AudioFMApi", action);
        IAudioFmService audioFmService = QBContext.getInstance().getService(IAudioFmService.class);
        // If the service cannot be found, the call is dropped without any callback.
        if (audioFmService != null) {
            String fullName = audioFmService.getJsApiFullName(action);
            // Only actions the service gives a full name for are domain-checked; others are passed
            // on unchecked.
            if (!TextUtils.isEmpty(fullName)) {
                if (!jsApiHost.checkCanJsApiVisit_QQDomain(fullName)) {
                    JsHelper.statJsApiCheckDomainFail("AudioFMApi", action);
                    return null;
                }
            }

            Log.d("AudioFMApi", "exec() called with: action = [" + action + "], argsJson = [" + argsJson + "]");

            // 具体api逻辑实现在audiofm中
            audioFmService.invokeAudioCall(callbackFuncButton, action, argsJson, audioFmListener);
        }
        return null;
    }
}
