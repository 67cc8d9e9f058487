/*
 * Opens the image reader from a web page. exec reads the url list, referrer, start index and
 * optional style from the arguments, then calls one of two openers. Each opener drops empty and
 * repeated urls into an ordered map, fills ImageOpenParams and posts the opening to the main
 * thread, where the image reader service is looked up. The delete variant also adds a listener
 * that reports each deleted url to the page's callback.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageReaderJsApi extends JsApiBase {

    /**
     * Stat category used for every call counted by this class.
     */
    static String statCategory = "jsImageReader";
    protected JsHelper jsApiHost;

    public ImageReaderJsApi(JsHelper host) {
        this.jsApiHost = host;
    }

    /*
    目前只有这两个api: openImageReader，openImageReaderWithDelete
     */
    @Override
    public String exec(String action, String succCallback, JSONObject argsJson) {
        String jsonResp = null;
        JsHelper.statJsApiCall(statCategory, action);

        if (TextUtils.isEmpty(action))
            return jsonResp;

        // style is optional; a missing or non-integer value leaves 0.
        int style = 0;

        try {
            style = argsJson.getInt("style");
        } catch (JSONException e1) {}

        // api 调用
        try {
            if (action.equals("openImageReader")) {
                // urls, httpRefer and index are required; a missing one throws a JSONException,
                // which is printed, and nothing opens.
                JSONArray array = argsJson.getJSONArray("urls");
                String httpRefer = argsJson.getString("httpRefer");
                int index = argsJson.getInt("index");
                if (array != null && array.length() > 0) {
                    String[] urls = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        // Each element is cast to String, so the array is expected to hold
                        // strings.
                        urls[i] = (String) array.get(i);
                    }
                    openImageReader(urls, httpRefer, index, style);
                }

            } else if (action.equals("openImageReaderWithDelete")) {
                JSONArray array = argsJson.getJSONArray("urls");
                String httpRefer = argsJson.getString("httpRefer");
                int index = argsJson.getInt("index");
                if (array != null && array.length() > 0) {
                    String[] urls = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        urls[i] = (String) array.get(i);
                    }
                    openImageReaderWithDelete(urls, index, style, httpRefer, succCallback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResp;
    }

    public void openImageReader(String[] imgUrls, String httpRefer, int index, int style) {
        if (imgUrls == null || imgUrls.length == 0)
            return;

        // Insertion order is kept and duplicates collapse, so ["a", "", "b", "a"] becomes the keys
        // a and b with null values; index is passed on unchanged.
        final LinkedHashMap urlMap = new LinkedHashMap();
        for (int i = 0; i < imgUrls.length; i++) {
            if (!TextUtils.isEmpty(imgUrls[i])) {
                urlMap.put(imgUrls[i], null);
            }
        }

        final ImageOpenParams params = new ImageOpenParams();
        params.withDeleteMode = false;
        params.extra = null;
        params.style = style;
        StatManager.getInstance().statUserAction("AHNG720_JSAPI");
        // The service lookup and opening run on the main thread; if the service is unavailable,
        // nothing opens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IImageReaderOpen imageReader = QBContext.getInstance().getService(IImageReaderOpen.class);
                if (imageReader != null) {
                    imageReader.openBitmapMap(urlMap, index, params, httpRefer);
                }
            }
        });
    }

    public void openImageReaderWithDelete(String[] imgUrls, int index, int style, String httpRefer,
                                          final String callback) {

        // Counted again here, in addition to exec's count under the action name.
        JsHelper.statJsApiCall(statCategory);

        if (imgUrls == null || imgUrls.length == 0)
            return;
        final LinkedHashMap urlMap = new LinkedHashMap();
        for (int i = 0; i < imgUrls.length; i++) {
            if (!TextUtils.isEmpty(imgUrls[i])) {
                urlMap.put(imgUrls[i], null);
            }
        }
        final ImageOpenParams params = new ImageOpenParams();

        params.withDeleteMode = true;
        params.extra = null;
        params.deleteEnabled = true;
        params.style = style;
        // Called for each deletion; when both callback and url are non-empty it sends
        // {"deleteUrl": url} to the success callback, so one call may produce several callbacks.
        ImageOpenParams.DeleteListener listener = new ImageOpenParams.DeleteListener() {
            public void deleteAction(String url, int index) {
                if (!StringUtils.isEmpty(callback) && !StringUtils.isEmpty(url)) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("deleteUrl", url);
                        jsApiHost.sendSuccJsCallback(callback, object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        params.deleteListener = listener;
        // Uses the same user-action code as the plain opener.
        StatManager.getInstance().statUserAction("AHNG720_JSAPI");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IImageReaderOpen imageReader = QBContext.getInstance().getService(IImageReaderOpen.class);
                if (imageReader != null) {
                    imageReader.openBitmapMap(urlMap, index, params, httpRefer);
                }
            }
        });
    }
}
