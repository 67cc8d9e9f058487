/*
 * Handles calls from the comic reader page. It first checks domain permission through the mapped
 * name, then logs reading events such as page scrolls, chapter scrolls and taps from their JSON
 * args. Every path returns null, so results never reach the page through the return value.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsComicContentExtension extends JsApiBase {
    
    /**
     * Used both as the stat tag and the log tag.
     */
    static String logTag = "jsComicContent";
    protected JsHelper host;

	public JsComicContentExtension(JsHelper host)
	{
		super();
		this.host = host;

		// Only these six actions are domain-checked. previewLoadContent and addBookShelf are
		// absent from the map and skip the check.
		domainMap = new HashMap<String, String>();
		domainMap.put("taponheadarea","comic.taponheadarea");
		domainMap.put("tapontailarea","comic.tapontailarea");
		domainMap.put("taponmiddlearea","comic.taponmiddlearea");
		domainMap.put("didscrolltopage","comic.didscrolltopage");
		domainMap.put("didscrolltochapter","comic.didscrolltochapter");
		domainMap.put("getinitinfo","comic.getinitinfo");
		
	}
	
	@Override
	public String exec(String service, String callbackId, JSONObject args) {
	    JsHelper.statJsApiCall(logTag,service);
        // The lookup runs before the empty check. A null service gets null from the HashMap, skips
        // the permission check and then returns null below.
        String unidName = this.domainMap.get(service);
        if(!TextUtils.isEmpty(unidName) && !this.host.checkCanJsApiVisit_QQDomain(unidName))
        {
            JsHelper.statJsApiCheckDomainFail(logTag, service);
            return null;            
        }
        if(TextUtils.isEmpty(service))
        {
            return null;
        }
        try
        {
            if(service.equals("didscrolltopage"))
            {
                // getInt throws JSONException when a key is missing or not numeric. The catch
                // below logs it and the result is still null. For example,
                // {"cid":3,"total":20,"seq":5} for didscrolltochapter logs "3,20,5".
                int page = args.getInt("pageindex");
                LogUtils.d(logTag, "KEY_DID_SCROLL_TO_PAGE =" +page);
            }
            else if(service.equals("didscrolltochapter"))
            {
                int cid = args.getInt("cid");
                int pagecount = args.getInt("total");
                int currentpage = args.getInt("seq");
                LogUtils.d(logTag, "KEY_DID_SCROLL_TO_CHAPTER =" +cid+","+pagecount+","+currentpage);
            }
            else if(service.equals("getinitinfo"))
            {
            }
            else if(service.equals("taponmiddlearea"))
            {
                LogUtils.d(logTag, "KEY_TAP_ON_MIDDLE");
            }
            else if(service.equals("tapontailarea"))
            {
                LogUtils.d(logTag, "KEY_TAP_ON_TAIL");
            }
            else if(service.equals("taponheadarea"))
            {
                LogUtils.d(logTag, "KEY_TAP_ON_HEADER");
            }
            else if(service.equals("previewLoadContent"))
            {
                
            }
            else if(service.equals("addBookShelf"))
            {
                
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
	}

}
