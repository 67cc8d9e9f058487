/*
 * Gives pages a domain probe and a way to trigger a whitelist data fetch over WUP. checkDomain
 * returns the marker "test" only when the host reports a QQ domain, and null otherwise. testWUP
 * builds a jsapi/getWhitelistData request carrying the common user base, registers this object as
 * its callback and sends it. A successful response is handed to IWUPBusiness, while failures are
 * ignored.
 */
package com.tencent.mtt.browser.jsextension.api;

import MTT.JSApiGetWhitelistReq;

import android.webkit.JavascriptInterface;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

public class WhitelistJsApi extends JsApiBase implements IWUPRequestCallBack
{
    protected JsHelper host;
    
    public WhitelistJsApi(JsHelper host, String tag) {
    	super(host);
    	this.host = host;
    }
    
    @JavascriptInterface
    public String checkDomain() {
        return host.checkQQDomain()?"test":null;
    }

    @JavascriptInterface
    public void testWUP()
    {
        RawWupRequest request = buildWhitelistRequest();
        
        if (request != null) {
            WUPTaskProxy.send(request);
        }
    }
    
    private RawWupRequest buildWhitelistRequest() {
        JSApiGetWhitelistReq req = new JSApiGetWhitelistReq();
        req.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
        req.extraInfo = null;

        RawWupRequest request = new RawWupRequest("jsapi", "getWhitelistData");
        request.put("req", req);
        // Registering this object routes the server reply to onWUPTaskSuccess or onWUPTaskFail
        // below.
        request.setRequestCallBack(this);
        
        return request;
    }
    
    @Override
    @JavascriptInterface
    public void onWUPTaskFail(WUPRequestBase requestBase) {
    }

    @Override
    @JavascriptInterface
    public void onWUPTaskSuccess(WUPRequestBase requestBase, WUPResponseBase response) 
    {
    	// The response is not returned to the page; IWUPBusiness decides what to do with it.
    	QBContext.getInstance().getService(IWUPBusiness.class).handleResponse(response);
    }
}
