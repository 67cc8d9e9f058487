package com.tencent.smtt.sdk;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.browser.web.overscroll.OverScrollHandler;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkStatusReporter;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Stand-in for the engine's X5 web view, handed out over the framework WebView that shows the
 * page, which is also its own extension. A long press hits the point last touched; text selection
 * is made in the page by script, and its menu goes to the client extension. The core-only
 * features (misc methods, plugin full screen, translation, TTS, deep links, video proxy, page
 * saving) are absent and do nothing.
 */
public class SysX5WebView implements IX5WebView, IX5WebViewExtension {
    private final android.webkit.WebView webView;
    private boolean overScrollEnabled;
    /** Where the view was last touched down, in view pixels. */
    private final Point touched = new Point();
    /** The text of the page's selection, or null when none is held. */
    private String selectedText;

    public SysX5WebView(android.webkit.WebView webView) {
        this.webView = webView;
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touched.set((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });
    }

    public View getView() {
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback == null ? null : new android.webkit.ValueCallback<String>() {
            public void onReceiveValue(String value) {
                callback.onReceiveValue(value);
            }
        });
    }

    public IX5WebSettings getSettings() {
        return new IX5WebSettings() {
            public void setUserAgent(String ua, boolean reload) {
                webView.getSettings().setUserAgentString(ua);
                if (reload) {
                    webView.reload();
                }
            }
        };
    }

    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    public IX5WebSettingsExtension getSettingsExtension() {
        return new IX5WebSettingsExtension() {
            public void setDayOrNight(boolean day) {
                webView.getSettings().setForceDark(day ? android.webkit.WebSettings.FORCE_DARK_OFF : android.webkit.WebSettings.FORCE_DARK_ON);
            }

            public void setDynamicPageSaveEnabled(boolean enabled) {
            }
        };
    }

    public void clearMemoryCache() {
        webView.clearCache(false);
    }

    public void setVerticalTrackDrawable(Drawable drawable) {
        webView.setVerticalScrollbarTrackDrawable(drawable);
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = webView.getHitTestResult();
        if (r == null) {
            return null;
        }
        // The framework view only names what was pressed (its extra); the data carries it as the
        // link or picture url.
        Object data = null;
        if (r.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
            HitTestResult.AnchorData anchor = new HitTestResult.AnchorData();
            anchor.mAnchorUrl = r.getExtra();
            data = anchor;
        } else if (r.getType() == HitTestResult.IMAGE_TYPE || r.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = r.getExtra();
            data = image;
        }
        return new HitTestResult(r.getType(), r.getExtra(), data, new Point(touched));
    }

    public Object saveState(Bundle state) {
        return webView.saveState(state);
    }

    public boolean isActive() {
        return webView.isShown();
    }

    public boolean isPluginFullScreen() {
        return false;
    }

    public void exitPluginFullScreen() {
    }

    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    public boolean isOverScrollEnable() {
        return overScrollEnabled;
    }

    public void setOverScrollEnable(boolean enable) {
        overScrollEnabled = enable;
    }

    public void setOverScrollParams(int mode, int left, int top, int right, int bottom, int flags, Drawable drawable,
                                    OverScrollHandler bottomHandler, OverScrollHandler edgeHandler) {
    }

    public void setAddressbarDisplayMode(int mode, boolean animated, boolean force) {
    }

    public void focusAndPopupIM(String inputIds) {
    }

    public Object invokeMiscMethod(String method, Bundle args) {
        return null;
    }

    public VideoProxyDefault getActiveVideoProxy() {
        return null;
    }

    public boolean shouldPopupHideAdDialog(String url) {
        return false;
    }

    public void hideUserSelectedElement() {
    }

    public void clearTextFieldLongPressStatus() {
    }

    public void pasteText(String text) {
    }

    public void enterSelectionMode(boolean selectAll, final IX5WebViewClientExtension client) {
        float density = webView.getResources().getDisplayMetrics().density;
        // The word at the point: the caret there, moved to the word's start and extended over it.
        String script = "(function(all,x,y){var s=window.getSelection();s.removeAllRanges();"
                + "if(all){s.selectAllChildren(document.body);}else{var r=document.caretRangeFromPoint(x,y);"
                + "if(!r)return '';s.addRange(r);s.modify('move','backward','word');s.modify('extend','forward','word');}"
                + "return s.toString();})(" + selectAll + "," + (int) (touched.x / density) + "," + (int) (touched.y / density) + ")";
        webView.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
            public void onReceiveValue(String value) {
                Object text = null;
                try {
                    text = value == null ? null : new JSONTokener(value).nextValue();
                } catch (JSONException e) {
                    // Not a script value: no selection.
                }
                selectedText = text instanceof String ? (String) text : null;
                showSelectionMenu(client);
            }
        });
    }

    public void showSelectionMenu(IX5WebViewClientExtension client) {
        if (client == null || TextUtils.isEmpty(selectedText)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("plugin_content", "txt");
        bundle.putString("EventTargetText", selectedText);
        client.onShowContextMenu(getHitTestResult(), bundle);
    }

    public void exitSelectionMode() {
        if (selectedText != null) {
            selectedText = null;
            webView.evaluateJavascript("window.getSelection().removeAllRanges()", null);
        }
    }

    public void doTranslateAction(int action) {
    }

    public void getTtsTextAsync(int index) {
    }

    public void focusTtsNode(int index) {
    }

    public void showImage(int x, int y) {
    }

    public void setStatusReporter(IX5DeeplinkStatusReporter reporter) {
    }

    public void setDeeplinkUIClient(IX5DeeplinkUIClient client) {
    }

    public void deeplinkDownloadFinished(Object callback) {
    }
}
