/*
 * Hosts an RnNativePage inside a temporary layer and receives that page's messages. The builder
 * passes coverToolbar and an orientation code. buildEntryPage creates the page on first use or
 * reuses the current one, and the URL of a newly created page is recorded and loaded only when
 * groupActive runs. getExtraInfo turns the orientation code into an x5-orientation header, and
 * onMessage turns LOAD_RN_PAGE and BACK actions into framework loads and back navigation.
 */
package com.tencent.mtt.portal;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.ExtraInfoProvider;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

/**
 * RN引擎容器
 */
public class RNNativeContainer extends TempLayerContainer implements ExtraInfoProvider ,RnNativePage.MessageCallback{

    protected String pendingUrl = "";
    protected boolean coverToolbar = false;
    /**
     * -1 means no orientation header is sent; 1 selects portrait, and any other value selects
     * landscape.
     */
    protected int orientation = -1;
    protected HashMap<String,String> extraHeaders = null;

    public RNNativeContainer(Context context, boolean isScreenPortrait, BrowserWindow2 window) {
        super(context,window);
    }

    public RNNativeContainer(Context context, boolean isScreenPortrait,boolean coverToolbar,int orientation, BrowserWindow2 window) {
        super(context,window);
        this.coverToolbar = coverToolbar;
        this.orientation = orientation;
    }

    @Override
    public HashMap<String, String> getExtraInfo() {
         HashMap<String,String> retHeader = null;
         // The header map is built on the first call and reused afterwards. For example,
         // orientation 1 gives {x5-orientation=portrait}, 0 or 2 gives landscape, and -1 returns
         // null.
         if(orientation != -1){

             if(extraHeaders == null){
                 extraHeaders = new HashMap<String,String>();
                 if(orientation == 1){
                     extraHeaders.put("x5-orientation","portrait");
                 }else{
                     extraHeaders.put("x5-orientation","landscape");
                 }
             }
             retHeader = extraHeaders;
         }
         return retHeader;
    }

    @Override
    public WebPage buildEntryPage(WindowRequest windowRequest) {
        String url = windowRequest.url;
        Logs.d("RNNativeContainer", "loadUrl:" + url);
        WebPage webpage = null;
        // An empty URL yields no page.
        if(TextUtils.isEmpty(url)){
            return  webpage;
        }
        webpage = getCurrentPage();
        // A fresh page is built only when the current page is missing or of another type. Its URL
        // is also stored in pendingUrl so that groupActive loads it once the container is active.
        if (webpage == null || !(webpage instanceof RnNativePage)) {
            webpage = new RnNativePage(getContext(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),this
                    ,orientation == 1 ? 0 : 2,coverToolbar,this
                    ,url);
            ((RnNativePage) webpage).setInitialUrl(url);
            this.pendingUrl = url;

        } else if(isSameUrl(url,webpage.getUrl())) {
            // A page already showing exactly this URL is not reloaded.
            Logs.d("RNNativeContainer", "url is same ,and do nothing");
        }else{
            // An existing RnNativePage on a different URL loads the new one in place.
            webpage.loadUrl(url);
        }
        return webpage;
    }

    // 延迟到容器激活之后再加载URL
    @Override
    public void groupActive() {
        // The super call runs first, so the group is activated before the pending URL loads.
        // pendingUrl is cleared even when no page exists, so each recorded URL is loaded at most
        // once.
        super.groupActive();
        if(!TextUtils.isEmpty(pendingUrl)){
            WebPage activedPage = getCurrentPage();
            if(activedPage != null){
                activedPage.loadUrl(pendingUrl);
            }
            pendingUrl = "";
        }
    }


    private boolean isSameUrl(String url,String url2){
        return TextUtils.equals(url,url2);
    }

    /**
     * Hook for subclasses: returning true stops onMessage before any action is handled.
     */
    protected boolean interceptMessage(Message message){
        return false;
    }

    @Override
    public void groupDeActive() {
        super.groupDeActive();
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public void onMessage(Message message) {
       // message.obj must be an Object[] whose first element is the action name and whose second
       // is a Bundle. These casts run before interceptMessage, so even intercepted messages need
       // that shape.
       Object[] array = (Object[]) message.obj;
        String action = (String) array[0];
        Bundle extra = (Bundle)array[1];
        if(interceptMessage(message)){
            return;
        }
        // LOAD_RN_PAGE reads the url extra and asks the framework delegate to open it with the
        // flag set, load type 0 and open type 1.
        if(action.equals(PortalActions.LOAD_RN_PAGE.name)){
            String url = extra.getString("url");
            extra.getString("args");
            QBContext.getInstance().getService(IFrameworkDelegate.class)
                    .doLoad((new WindowRequest(url)).setFlag(true).setLoadType((byte) 0).setOpenType(1));
        } else if(action.equals(PortalActions.BACK.name)){
            // BACK acts on the browser's current page frame and goes back only when that frame
            // reports that it can.
            PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
            if(pageFrame != null && pageFrame.canGoBack(false)){
                pageFrame.back(false);
            }

        }
    }
}
