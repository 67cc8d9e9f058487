package com.tencent.mtt.businesscenter;

import com.tencent.common.http.IHttpCookieManager;
import com.tencent.common.http.RequesterFactory;
import com.tencent.mtt.businesscenter.config.HttpCookieManagerImpl;

/** The cookie store of the app's HTTP requests: the web core's, so pages and requests share cookies. */
public class CookieManagerFactoryImpl implements RequesterFactory.ICookieManagerFactory {
    @Override
    public IHttpCookieManager getCookieManager() {
        return HttpCookieManagerImpl.getInstance();
    }
}
