/*
 * Connects page JavaScript to the game framework service. "run" is posted to the main thread,
 * where it sets the player's screen orientation from the arguments and then starts the game with a
 * fresh copy of those arguments. Every other method name is passed to the service's exec together
 * with the callbackId's success callback. For those methods, exec returns the service's return
 * value. For "run", it returns null.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.gameplayer.facade.IQBGameFrameworkService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GamePlayerJsApi extends JsApiBase {
    public static final String TAG = "H5GamePlayerJsApi";
    JsHelper host;

    public H5GamePlayerJsApi(JsHelper host) {
        this.host = host;
    }

    @Override
    public String exec(final String method, final String callbackId, final JSONObject args) {

        Log.d(TAG,
                "H5GamePlayerJsApi." + method + " " + callbackId + " " + args);

        JsHelper.statJsApiCall(TAG, method);

        String result = null;
        // No domain check is made here. Each method name reaches either the main-thread run path
        // or the service.
        if ("run".equals(method)) {

            // The work is queued, so exec returns before the orientation is set or the game is
            // started.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                @Override
                public void run() {
                /*为x5定制, 设置屏幕方向*/
                    Log.d("X5GamePlayer", "X5GamePlayerJsApi.run:" + args.toString());
                    host.setX5GamePlayerOrientation(args.toString());

                    // Turning args into a string and parsing it back hands runGame a separate
                    // JSONObject. A parse failure is only printed, and the game is not started.
                    String argsJson = args.toString();
                    try {
                        if (!TextUtils.isEmpty(argsJson)) {
                            QBContext.getInstance().getService(IQBGameFrameworkService.class).runGame(ContextHolder.getAppContext(), new JSONObject(argsJson));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The service may answer synchronously through the return value or later through the
            // ValueCallback. Each value it reports is sent to the page as a success callback.
            result = QBContext.getInstance().getService(IQBGameFrameworkService.class).exec(method, new ValueCallback<JSONObject>() {
                @Override
                public void onReceiveValue(JSONObject resultArgs) {
                    LogUtils.d(TAG, "onReceiveValue" + resultArgs);

                    host.sendSuccJsCallback(callbackId, resultArgs);


                }
            }, args);
        }
        return result;
    }
}
