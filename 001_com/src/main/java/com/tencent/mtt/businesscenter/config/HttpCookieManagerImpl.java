/*
 * Adapts the browser's cookie store to IHttpCookieManager: each cookie get and set is forwarded
 * unchanged to BrowserFeatureHolder, and isQQDomain asks IConfigService about the URL's host. One
 * lazily created instance is shared through getInstance.
 */
package com.tencent.mtt.businesscenter.config;

import com.tencent.common.http.IHttpCookieManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpCookieManagerImpl implements IHttpCookieManager {
    private static IHttpCookieManager instance = null;

    public static IHttpCookieManager getInstance() {
        if(instance == null){
            instance = new HttpCookieManagerImpl();
        }
        return instance;
    }

    private HttpCookieManagerImpl(){}

    public String getCookie(String url) {
        return BrowserFeatureHolder.getInstance().getCookie(url);
    }
    public String getQCookie(String url) {
        return BrowserFeatureHolder.getInstance().getQCookie(url);
    }
    public void setQCookie(String url,String QCookie) {
        BrowserFeatureHolder.getInstance().setQCookie(url,QCookie);
    }
    @Override
    public void setCookie(URL url,Map<String,List<String>> map){
        BrowserFeatureHolder.getInstance().setCookie(url,map);
    }
    /**
     * A null URL counts as outside the domain; otherwise only the host is checked, so path and
     * port do not affect the result.
     */
    public boolean isQQDomain(URL url){
        if(url == null){
            return false;
        }else{
            return QBContext.getInstance().getService(IConfigService.class).isQQDomain(url.getHost());
        }
    }

}
