/*
 * Hosts a React Native module inside a browser native page, and shows a web frame instead when the
 * React root view cannot be built. parseUrl reads the module, component, title, orientation and
 * comment flag from the URL query, and loadUrl builds the root view once both names are non-empty.
 * Lifecycle callbacks go to the React side as "@common:lifecycle" events. Most are queued in
 * pendingEvents while no root view exists and are replayed after the creation attempt. Events from
 * the page event hub are filtered by instanceKey, then passed to a main-looper handler that drives
 * the comment toolbar and the caller's MessageCallback.
 */
package com.tencent.mtt.portal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.share.ShareBundle;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.portal.toolbar.PageToolBarController;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.inhost.ReactViewManager;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.tencent.xiafan.R;

public class RnNativePage extends NativePage implements PortalActions.Listener, PageToolBarController.CommitListener, ReactModuleParams.CustomViewCreator
{
    /**
     * Receives, on the main thread, every event that passes onEvent's key filter, as a Message
     * with what 1 and obj {eventName, args}.
     */
    public interface MessageCallback
    {
        void onMessage(Message message);
    }

    private PageConfigManager.PageConfig pageConfig;
    protected View rnRootView;

    protected RnWebPageFrame fallbackView;

    /**
     * Set to this object's hashCode in the constructor. It is sent as primaryKey in the initial
     * props and with each event, and onEvent ignores events carrying a different primaryKey.
     */
    protected int instanceKey = 0;
    protected Map<String, String> extraParams;
    public String moduleName;
    public String componentName;
    public String initialTitle;
    protected String url;
    private boolean coverBars;
    /**
     * -1 means no orientation was given; parseUrl keeps only 1 or 2, and only 1
     * (ORIENTATION_PORTRAIT) forces portrait in isForcePortalScreen.
     */
    private int orientation = -1;
    private String pageTitle;
    private PageToolBarController commentPanel;
    private boolean commentEnabled;
    private MessageCallback messageCallback;
    private RnPageEventHub rnEventBridge;

    /**
     * Names of lifecycle events raised before rnRootView existed, replayed by flushPendingEvents.
     */
    private ArrayList<String> pendingEvents;
    
    /**
     * Runs on the main looper, so toolbar changes and callback delivery happen on the UI thread
     * whichever thread onEvent ran on; what 1 is a generic event, what 2 a toolbar-mode request
     * whose obj[1] is the event's Bundle.
     */
    private Handler    handler  = new Handler(Looper.getMainLooper()) {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 1:
                messageCallback.onMessage(msg);
                break;
            case 2:
                if (msg.obj instanceof Object[] && ((Object[])msg.obj).length >= 2)
                {
                    Bundle args = (Bundle) ((Object[])msg.obj)[1];
                    if (commentPanel != null) {
                        // The mode defaults to "normal" when missing; "comment" submits a comment
                        // with the given hint, count and ids, "normal" shows the toolbar, and any
                        // other mode is ignored.
                        String mode = args.getString("mode", "normal");
                        if ("comment".equalsIgnoreCase(mode)) {
                            String hint = args.getString("hint");
                            String num = args.getString("num");
                            String circleId = args.getString("circleId");
                            String postId = args.getString("postId");
                            String ch = args.getString("ch");
                            commentPanel.submitComment(hint, num, circleId, postId, ch, null);
                        } else if ("normal".equalsIgnoreCase(mode)) {
                            commentPanel.onShow();
                        }
                    }
                }
                break;
            }  
        };  
    }; 

    public RnNativePage(Context context, FrameLayout.LayoutParams param,
            TempLayerContainer layer, int dataMode, MessageCallback callback,
            String jsonInitParam) {
        // Same as the full constructor with the bars left uncovered.
        this(context, param, layer, dataMode, false, callback, jsonInitParam);
    }
    
    public RnNativePage(Context context, FrameLayout.LayoutParams param,
            TempLayerContainer layer, int dataMode, boolean coverBars, MessageCallback callback,
            String jsonInitParam) {
        super(context, param, layer, dataMode);
        pendingEvents = new ArrayList<String>();
        extraParams = new HashMap<String, String>();
        this.instanceKey = hashCode();
        moduleName = "";
        componentName = "";
        initialTitle = "";
        url = "";
        rnEventBridge = new RnPageEventHub();
        rnEventBridge.addListener(this);
        messageCallback = callback;
        this.coverBars = coverBars;
        commentPanel = new PageToolBarController(context);
        commentPanel.setListener(this);
        setBackgroundNormalIds(0, R.color.pageBackgroundColor);
        // Runs last so that the URL's values overwrite the empty defaults set above; the React
        // view is not built here, only in loadUrl.
        parseUrl(jsonInitParam);
    }

    @Override
    public boolean coverToolbar() {
        return coverBars;
    }

    @Override
    public boolean isForcePortalScreen() {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    @Override
    public boolean coverAddressBar() {
        return coverBars;
    }

    @Override
    public void restoreState(String url, Bundle jsonObject) {
        loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);

        // Parsing runs after the base load, and a view is built only when both names came out
        // non-empty; because createReactViewIfNeeded checks for an existing root view, a later
        // load naming another module does not rebuild it.
        parseUrl(url);

        if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(componentName)) {
            createReactViewIfNeeded();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    /** The url the page was opened with; getUrl gives it until a later load replaces it. */
    public void setInitialUrl(String url) {
        this.url = url;
    }

    /**
     * Returns early, changing no field and not storing url, if the query lacks module or
     * component. For "?module=sports&component=Home&orientation=1&comment=1" it sets moduleName
     * "sports", componentName "Home", orientation 1, commentEnabled true, and stores the url.
     * commentEnabled is never set back to false by a later parse.
     */
    public void parseUrl(String url) {
        Logs.d("RNNativePage", "preLoadUrl:" + url);
        Map<String, String> urlArgs = UrlUtils.getUrlParam(url);
        if (!urlArgs.containsKey("module") || !urlArgs.containsKey("component")) {
            Logs.d("RNNativePage", "preLoadUrl error url:" + url);
            return;
        }
        initialTitle = urlArgs.get("title");
        if (urlArgs.containsKey("module") && urlArgs.containsKey("component")) {
            moduleName = urlArgs.get("module");
            componentName = urlArgs.get("component");

            if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(componentName)) {
                // pageConfig is looked up by moduleName alone; if either name is empty the
                // previous config stays.
                pageConfig = loadPageConfig(url);
            } else {
                Logs.d("RNNativePage", "invalid mValueModule:" + moduleName + ",mValueCompName: " + componentName);
            }

        } else {
            Logs.d("RNNativePage", "invalid extraHeader");
        }

        if (urlArgs.containsKey("orientation")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, which leaves
            // url unstored.
            int orientation = Integer.parseInt(urlArgs.get("orientation"));
            // Reset first, so a value such as 3 leaves orientation at -1 rather than keeping an
            // older one.
            this.orientation = -1;
            if (orientation == 2 || orientation == 1) {
                this.orientation = orientation;
            }
        }
        if(urlArgs.containsKey("comment")) {
            if ("1".equals(urlArgs.get("comment"))) {
                commentEnabled = true;
            }
        }
        this.url = url;
    }

    // 创建本地的渲染View
    private void createReactViewIfNeeded() {
        if (rnRootView == null) {
            createReactView();
        }
    }

    /**
     * Builds the initial props (action names JSON, primaryKey, url, extraParams) and asks
     * ReactViewManager for a root view; a null result switches to the web fallback. Event
     * registration and replay of queued lifecycle events follow either way.
     */
    private void createReactView() {
        Logs.d("RNNativePage", "end CreateReactView:" + moduleName + ", " + componentName);

        HashMap<String, Object> extras = createExtraMap();
        extras.put("support_custom_creater", true);

        Bundle extra =  new Bundle();
        extra.putString("abilities", PortalActions.getActionNamesJson());
        extra.putString("primaryKey", String.valueOf(instanceKey));
        extra.putString("url", url);
        // Added after the fixed keys, so an extraParams entry named "url" or "primaryKey" replaces
        // that value.
        for(String key : extraParams.keySet()) {
            extra.putString(key, extraParams.get(key));
        }
        ReactModuleParams.Builder rnParams = new ReactModuleParams.Builder();
        rnParams.setContext(getContext()).setModuleName(moduleName).setComponentName(componentName).setInitialProps(extra).setExtras(extras);
        // The base getCustomUrl returns null, so by default this page acts as the custom view
        // creator and createCustomView supplies the content.
        String rnUrl = getCustomUrl();
        if(TextUtils.isEmpty(rnUrl)) {
            rnParams.setCustomViewCreator(this); // 优先使用ReactDelegate创建
        } else {
            rnParams.setBundleUrl(rnUrl);
        }
        ReactModuleParams instance = rnParams.build();

        rnRootView = ReactViewManager.getInstance().createRootView(instance);
        if (rnRootView != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(rnRootView, lp);
            Logs.d("RNNativePage", "createReactView succ");
        } else {
            // 创建RnRootView失败, 触发容灾
            Logs.e("RNNativePage", "mRnRootView loadModule Failed");
            createFallbackView();
        }

        // 注册事件
        rnEventBridge.registerEvent(moduleName);
        // Runs after registration for moduleName, so the replayed events are sent with the module
        // already registered.
        flushPendingEvents();
    }

    /**
     * Hook for subclasses; the base adds no extras beyond "support_custom_creater".
     */
    public HashMap<String, Object> createExtraMap() {
        return new HashMap<String, Object>();
    }

    /**
     * The url argument is unused here; the config is keyed by the current moduleName.
     */
    public PageConfigManager.PageConfig loadPageConfig(String url) {
        return PageConfigManager.getInstance().getConfig(moduleName);
    }

    public String getCustomUrl() {
        return null;
    }

    // Lazily creates the web page used in place of the React view
    @Override
    public View createCustomView() {
        if (fallbackView != null) {
            return fallbackView;
        }
        // Used only when no pageConfig was found. The instance is kept in fallbackView, so
        // createFallbackView later reuses it instead of making a second frame; unlike that method,
        // this one does not add it as a child.
        String url = "http://rnweb.example/favnew";
        if (pageConfig != null) {
            url = pageConfig.backUrl;
        }
        fallbackView = new RnWebPageFrame(getContext(), url);
        return fallbackView;
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        ReactViewManager.getInstance().notifySkinChanged(rnRootView);
        if (fallbackView != null) {
            fallbackView.switchSkin();
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
        super.onImageLoadConfigChanged();
        ReactViewManager.getInstance().notifyImageLoadConfigChanged(rnRootView);
        if (fallbackView != null) {
            fallbackView.applyImageLoadSettings();
        }
    }

    @Override
    public void reload() {
        // The React side and the fallback frame are handled independently, so both are reloaded if
        // both exist; "reload" is never queued.
        super.reload();
        if (rnRootView != null) {
            sendLifecycleEvent("reload");
        }
        if (fallbackView != null) {
            fallbackView.reload();
        }
    }

    @Override
    public void active() {
        super.active();
        if (rnRootView != null) {
            sendLifecycleEvent("onActive");
        } else {
            pendingEvents.add("onActive");
        }
        if (fallbackView != null) {
            fallbackView.updateContent();
        }
        // With comments enabled, the comment toolbar is hidden each time the page becomes active.
        if (commentEnabled) {
            commentPanel.onHide();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (rnRootView != null) {
            sendLifecycleEvent("onStart");
        } else {
            pendingEvents.add("onStart");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (rnRootView != null) {
            sendLifecycleEvent("onStop");
        } else {
            pendingEvents.add("onStop");
        }
    }

    @Override
    public void deactive() {
        super.deactive();
        if (rnRootView != null) {
            sendLifecycleEvent("onDeactive");
        } else {
            pendingEvents.add("onDeactive");
        }
        if (fallbackView != null) {
            fallbackView.deactivate();
        }
    }

    @Override
    public void destroy() {
        LogUtils.d("RNNativePage", "deRegediter");
        sendLifecycleEvent("onDestroy");
        rnEventBridge.unregisterEvent(moduleName);
        rnEventBridge.removeListener(this);

        ReactViewManager.getInstance().destroyRootView(rnRootView);
    }

    private void sendLifecycleEvent(String lifecycleEvent) {
        Logs.d("RNNativePage", "sendLifecycleEvent:" + lifecycleEvent + ", (mRnRootView != null):" + (rnRootView != null));
        if (rnRootView != null) {
            // The event goes to the root view's id with this page's instanceKey as key and no
            // extra bundle.
            RnPageEventHub.sendReactEvent("@common:lifecycle", rnRootView.getId(), "", lifecycleEvent, null, moduleName, String.valueOf(instanceKey), null);
        }
    }

    /**
     * Replay is posted to the view's message queue, so it runs after the current call returns. If
     * the root view is still null, as after a fallback, sendLifecycleEvent sends nothing and the
     * list is cleared anyway.
     */
    private void flushPendingEvents() {
        if(pendingEvents.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    for(String event : pendingEvents) {
                        sendLifecycleEvent(event);
                    }
                    pendingEvents.clear();
                }
            });
        }
    }

    @Override
    public int getSceneColor() {
        // A non-zero configured bar color wins. Otherwise, outside phone layout, four module names
        // map to fixed colors; for example moduleName "sports" gives sportsSceneColor. Any other
        // module or layout uses the base color.
        if (pageConfig != null && pageConfig.systemBarColor != 0) {
            return pageConfig.systemBarColor;
        }
        if (!BaseSettings.getInstance().isPhoneLayout()) {
            if (moduleName.equals("infoportal")) {
                return ResourceUtils.getColor(R.color.infoPortalSceneColor);
            } else if (moduleName.equals("sports")) {
                return ResourceUtils.getColor(R.color.sportsSceneColor);
            } else if (moduleName.equals("nearby")) {
                return ResourceUtils.getColor(R.color.nearbySceneColor);
            } else if (moduleName.equals("infocontent")) {
                return ResourceUtils.getColor(R.color.infoContentSceneColor);
            } else {
                return super.getSceneColor();
            }
        }
        return super.getSceneColor();
    }

    @Override
    public String getSceneName() {
        return moduleName;
    }

    @Override
    public String getPageTitle() {
        // A title set through SET_PAGE_TITLE comes first. With no pageConfig the URL title is
        // next, then the base title. With a pageConfig its windowTitle is returned even when
        // empty.
        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle;
        } else if (pageConfig == null) {
            if (!TextUtils.isEmpty(initialTitle)) {
                return initialTitle;
            } else {
                return super.getPageTitle();
            }
        } else {
            return pageConfig.windowTitle;
        }
    }

    private void createFallbackView() {
        if (fallbackView == null) {
            // Without a config the frame gets an empty URL, unlike createCustomView's default
            // address.
            String url = "";
            if (pageConfig != null) {
                url = pageConfig.backUrl;
            }
            fallbackView = new RnWebPageFrame(getContext(), url);
            addView(fallbackView);
        }
    }

    @Override
    public ShareBundle getShareBundle() {
        // Shares the current title and URL with share type 0.
        ShareBundle sBundle = new ShareBundle();
        sBundle.setTitle(getPageTitle()).setUrl(getUrl());
        sBundle.setShareType(0);
        return sBundle;
    }

    @Override
    public boolean can(int action) {
        switch (action) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 11:
            case 12:
                return true;
            case 5:
                if (pageConfig != null) {
                    return pageConfig.enableNoImage;
                } else {
                    return true;
                }
            case 6:
                return false;
            case 8:
                return false;
            default:
                return false;
        }
    }

    //-- CommitListener
    @Override
    public void onCommitResult(int resultCode, String referId, String commentText,
            String pid, String resultMsg) {
        // referId, pid and resultMsg are only logged; React receives just the result code and
        // comment text, and only when a root view exists.
        LogUtils.d("RNNativePage", String.format("onComment resultCode:%s referId:%s commentText:%s pid:%s resultMsg:%s",
                resultCode, referId, commentText, pid, resultMsg));
        if (rnRootView != null) {
            Bundle extra =  new Bundle();
            extra.putInt("result", resultCode);
            extra.putString("commentText", commentText);
            RnPageEventHub.sendReactEvent("@common:comment", rnRootView.getId(), "", "onComment", null, moduleName, String.valueOf(instanceKey), extra);
        }
    }

    //-- PortalActions.Listener
    @Override
    public void onEvent(String eventName, Bundle args) {
        // An event for another page is dropped if either the nested "args" bundle or the top-level
        // bundle carries a primaryKey other than this instanceKey. For example, with instanceKey
        // 12345 a primaryKey "999" is dropped, and an event with no primaryKey is accepted.
        LogUtils.d("RNNativePage", "onReactEvent: " + eventName);
        // receive inner call
        if (args.containsKey("args")) {
            String primaryKey = args.getBundle("args").getString("primaryKey");
            if (!TextUtils.equals(String.valueOf(instanceKey), primaryKey)) {
                Logs.d("RNNativePage", "have a rn event:" + eventName + ", continued");
                return;
            }
        }
        if(args.containsKey("primaryKey")) {
            String primaryKey = args.getString("primaryKey");
            if (!TextUtils.equals(String.valueOf(instanceKey), primaryKey)) {
                Logs.d("RNNativePage", "have a rn event:" + eventName + ", continued");
                return;
            }
        }

        // 设置评论区
        if (PortalActions.SET_TOOLBAR_MODE.name.equalsIgnoreCase(eventName)) {
            // Toolbar changes go through the handler as what 2. The event still falls through to
            // the generic what 1 delivery below.
            Message message = handler.obtainMessage(2, new Object[] { eventName, args });
            message.sendToTarget();
        } else if (PortalActions.SET_PAGE_TITLE.name.equalsIgnoreCase(eventName)) {
            pageTitle = args.getString("title");
            Logs.d("RNNativePage", "setPageTitle:" + pageTitle);
            // Set on the calling thread, but reported to the web view client from a main-thread
            // task.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {

                @Override
                public void run() {
                    if (getNativeGroup() != null && getNativeGroup().getWebViewClient() != null) {
                        getNativeGroup().getWebViewClient().onReceivedTitle(RnNativePage.this, pageTitle);
                    }
                }
            });
        }

        // Every accepted event, including the two handled above, is also delivered to
        // messageCallback.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = new Object[]{eventName, args};
        handler.sendMessage(message);
    }

    @Override
    public String getRestoreUrl() {
        // The same url that restoreState reloads.
        return url;
    }
}
