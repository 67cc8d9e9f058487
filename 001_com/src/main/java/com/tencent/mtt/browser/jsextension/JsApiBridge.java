package com.tencent.mtt.browser.jsextension;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.api.AccountJsApi;
import com.tencent.mtt.browser.jsextension.api.ThemeJsExtension;
import com.tencent.mtt.browser.jsextension.bridge.JsLoginListener;
import com.tencent.mtt.browser.jsextension.facade.JsApiDispatcher;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.browser.jsextension.jsapi.AppJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.AudioFmJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.AudioJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.BetaTtsJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.CirclesJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.ConnectionJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.CoolReadJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.DeviceJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.H5GamePlayerJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.ImageReaderJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.JsApi;
import com.tencent.mtt.browser.jsextension.jsapi.JsAREngineExtension;
import com.tencent.mtt.browser.jsextension.jsapi.JsComicContentExtension;
import com.tencent.mtt.browser.jsextension.jsapi.JsDownloadApi;
import com.tencent.mtt.browser.jsextension.jsapi.JsWifiApi;
import com.tencent.mtt.browser.jsextension.jsapi.NovelJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.OpenJsPaymentApi;
import com.tencent.mtt.browser.jsextension.jsapi.PageDistortJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.PushJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.ShareJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.SkinJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.UserCenterJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.VideoJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.VideoLiveJsApi;
import com.tencent.mtt.browser.jsextension.jsapi.WeatherJsApi;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The page's qb_bridge object: a call by service and action ("app", "isLinkOnDesktop") goes to
 * the JS API of that service, made on first use for this page, which checks the page's domain and
 * answers either with its return value or later through the callback id. An unknown service
 * answers null. The page reaches it by qb_bridge.nativeExec, or by the prompt
 * "mtt:[service,action,callbackId]" the engine hands to nativeExec.
 */
public class JsApiBridge implements JsApiDispatcher, TempLayerStateListener {
    private static final String TAG = "JsApiBridge";

    private final JsEnvironment environment;
    private final long id;
    private final LinkedHashMap<String, JsApi> apis = new LinkedHashMap<String, JsApi>();
    private final ArrayList<Object> registered = new ArrayList<Object>();
    private boolean released;

    public JsApiBridge(JsEnvironment environment, long id) {
        this.environment = environment;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    @JavascriptInterface
    public String nativeExec(String service, String action, String callbackId, String argsJson) {
        JSONObject args;
        try {
            args = TextUtils.isEmpty(argsJson) ? new JSONObject() : new JSONObject(argsJson);
        } catch (JSONException e) {
            LogUtils.d(TAG, "bad args for " + service + "." + action);
            return null;
        }
        return execJsApi(service, action, args, callbackId, environment);
    }

    @Override
    public String execJsApi(String service, String action, JSONObject args, String callbackId,
                            JsApiWebCallback callback) {
        JsApi api = getApi(service);
        if (api == null) {
            LogUtils.d(TAG, "no JS API for service " + service);
            return null;
        }
        return api.exec(action, callbackId, args);
    }

    /**
     * Hands an object made for the page to the JS API that works with it (the bookshelf object
     * to the novel API).
     */
    public void registerObject(Object object) {
        if (object == null) {
            return;
        }
        synchronized (this) {
            registered.add(object);
        }
        if (object instanceof JsLoginListener) {
            ((NovelJsApi) getApi("novel")).addNoveJsImplJsapi(object);
        }
    }

    synchronized JsApi getApi(String service) {
        if (released || service == null) {
            return null;
        }
        JsApi api = apis.get(service);
        if (api == null) {
            api = createApi(service);
            if (api != null) {
                apis.put(service, api);
            }
        }
        return api;
    }

    private JsApi createApi(String service) {
        JsHelper helper = environment.getHelper();
        if ("app".equals(service)) {
            return new AppJsApi(helper);
        } else if ("account".equals(service)) {
            return new AccountJsApi(helper, environment);
        } else if ("audio".equals(service)) {
            return new AudioJsApi(helper);
        } else if ("audiofm".equals(service)) {
            return new AudioFmJsApi(helper, environment);
        } else if ("ar".equals(service)) {
            return new JsAREngineExtension(helper);
        } else if ("circle".equals(service)) {
            return new CirclesJsApi(helper, environment);
        } else if ("comic".equals(service)) {
            return new JsComicContentExtension(helper);
        } else if ("connection".equals(service)) {
            return new ConnectionJsApi(helper);
        } else if ("coolread".equals(service)) {
            return new CoolReadJsApi(helper);
        } else if ("device".equals(service)) {
            return new DeviceJsApi(helper);
        } else if ("distort".equals(service)) {
            return new PageDistortJsApi(helper);
        } else if ("download".equals(service)) {
            return new JsDownloadApi(helper);
        } else if ("h5game".equals(service)) {
            return new H5GamePlayerJsApi(helper);
        } else if ("imagereader".equals(service)) {
            return new ImageReaderJsApi(helper);
        } else if ("live".equals(service)) {
            return new VideoLiveJsApi(helper, environment);
        } else if ("novel".equals(service)) {
            return new NovelJsApi(helper);
        } else if ("payment".equals(service)) {
            return new OpenJsPaymentApi(helper, environment);
        } else if ("push".equals(service)) {
            return new PushJsApi(helper);
        } else if ("qqmarket".equals(service)) {
            ThemeJsExtension theme = new ThemeJsExtension(helper, environment);
            theme.setFallbackExtension(new JsApiBridge(environment, id));
            return theme;
        } else if ("share".equals(service)) {
            return new ShareJsApi(helper);
        } else if ("skin".equals(service)) {
            return new SkinJsApi(helper);
        } else if ("tts".equals(service)) {
            return new BetaTtsJsApi(helper, environment);
        } else if ("usercenter".equals(service)) {
            return new UserCenterJsApi(helper, environment);
        } else if ("video".equals(service)) {
            return new VideoJsApi(helper, environment);
        } else if ("weather".equals(service)) {
            return new WeatherJsApi(helper);
        } else if ("wifi".equals(service)) {
            return new JsWifiApi(helper, environment);
        }
        return null;
    }

    private synchronized ArrayList<JsApi> copyApis() {
        return new ArrayList<JsApi>(apis.values());
    }

    @Override
    public void release() {
        ArrayList<JsApi> list;
        synchronized (this) {
            list = new ArrayList<JsApi>(apis.values());
            apis.clear();
            released = true;
            for (Object object : registered) {
                if (object instanceof JsLoginListener) {
                    ((JsLoginListener) object).destroy();
                }
            }
            registered.clear();
        }
        for (JsApi api : list) {
            api.destroy();
        }
    }

    @Override
    public void setActive(boolean active) {
        for (JsApi api : copyApis()) {
            if (active) {
                api.active();
            } else {
                api.deActive();
            }
        }
    }

    @Override
    public void onStart() {
        for (JsApi api : copyApis()) {
            api.start();
        }
    }

    @Override
    public void onStop() {
        for (JsApi api : copyApis()) {
            api.stop();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
