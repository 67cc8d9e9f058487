/*
 * Receives domain lists by type from DomainWhiteListManager2 and fetches, stores and reloads a JS
 * API whitelist over WUP. The constructor registers this singleton as the list listener.
 * handleDomainList routes each list by type: three types are buffered in domainLists until
 * onListsUpdated hands them to ISecurityManager, two save their first entry as a string setting,
 * and two others are reshaped. The whitelist request is built with type 67 and this object as
 * callback. onWUPTaskSuccess parses the reply, saves it to jsApiDomain.ini and tells the stored
 * WupCallback. loadJsApiWhitelist reads that file back, or the bundled asset if it is absent, and
 * both paths share cachedBytes through IpListManager.
 */
package com.tencent.mtt.businesscenter.wup;

import MTT.JSApiGetWhitelistReq;
import MTT.JSApiGetWhitelistRsp;
import MTT.JSApiWhitelistItem;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.DomainWhiteListManager2;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.WupCallback;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainWhiteListManager implements IWUPRequestCallBack, DomainWhiteListManager2.DomainListListener {
	/**
	 * Created on the first getInstance call; the constructor's registration happens at that
	 * moment.
	 */
	private static DomainWhiteListManager instance = null;
	/**
	 * Replaced by every requestWhitelist call, even when no request is sent; read by both WUP
	 * result callbacks.
	 */
	private WupCallback listener = null;
	/**
	 * Set by the first buildWhitelistRequest and never set back to false in this class, so every
	 * later build returns null.
	 */
	private boolean requesting = false;
	/**
	 * Created on first use; filled by handleDomainList for types 19, 20 and 52 and emptied by
	 * onListsUpdated.
	 */
	private Map<Integer, ArrayList<String>> domainLists = null;

    private DomainWhiteListManager()
	{
		DomainWhiteListManager2.getInstance().setListener(this);
	}

	public static DomainWhiteListManager getInstance()
	{
		if (instance == null) {
			instance = new DomainWhiteListManager();
		}
		return instance;
	}

	/**
	 * Sends only when buildWhitelistRequest returns a request, which happens once per singleton.
	 */
	public void requestWhitelist(WupCallback waaUtils, Object bindObject) {
		listener = waaUtils;
		RawWupRequest request = buildWhitelistRequest(bindObject);
		if (request != null) {
			WUPTaskProxy.send(request);
		}
	}

	@Override
	public boolean handleDomainList(int type, ArrayList<String> domainList) {

		boolean handled = true;
		switch (type) {
		case 19:
			if (domainLists == null) {
				domainLists = new HashMap<Integer, ArrayList<String>>();
			}
			// A null or empty list leaves any earlier buffered list for this type in place; a
			// second non-empty list for the same type before a flush replaces the first.
			if (domainList != null && domainList.size() > 0) domainLists.put(type, domainList);
			break;
		case 20:
			if (domainLists == null) {
				domainLists = new HashMap<Integer, ArrayList<String>>();
			}
			if (domainList != null && domainList.size() > 0) domainLists.put(type, domainList);
			break;
		case 52:
			if (domainLists == null) {
				domainLists = new HashMap<Integer, ArrayList<String>>();
			}
			if (domainList != null && domainList.size() > 0) domainLists.put(type, domainList);
			break;
		case 55:
			{
	    		// Starts as an empty string, so a null or empty list stores "" and clears the
	    		// setting; a null first entry is also stored as "".
	    		String appid = "";
	    		if(domainList != null && domainList.size()!=0){
	    			appid = domainList.get(0);
	    		}
	    		LogUtils.d("DomainWhiteListManager", "wechat appid :"+appid);
	    		PublicSettingManager2.getInstance().setStringValue("key_wechat_appid",appid==null ? "" : appid);
			}
			break;
		case 59:
			{
	    		String pattern = "";
	    		if(domainList != null && domainList.size()!=0){
	    			pattern = domainList.get(0);
	    		}
	    		LogUtils.d("DomainWhiteListManager", "CallWeChatPattern :"+pattern);
	    		PublicSettingManager2.getInstance().setStringValue("key_call_wechat_pattern", pattern == null ? "" : pattern);
			}
			break;
		case 62:
			LogUtils.d("DomainWhiteListDataManager", "updateDomainWhiteList: type=" + type + ", domains=" + domainList);
			// Entries of the form "F2V|domain" become base list 62; see updateF2vDomains.
			updateF2vDomains(domainList);
			break;
		case 146:
			LogUtils.d("DomainWhiteListDataManager", "updateDomainWhiteList: type=" + type + ", domains=" + domainList);
			saveHomePartySites(domainList);
			break;
		default:
			handled = false;
			break;
		}
		
		return handled;
	}

	private void saveHomePartySites(ArrayList<String> domainList)
    {
		// A null or empty list returns early and keeps the previously saved JSON.
		if (domainList == null || domainList.size() == 0) return;

		try {
	        JSONArray jsonArray = new JSONArray();

	        Iterator<String> iterator = domainList.iterator(); 
	        while(iterator.hasNext()) { 
	          String partySite = iterator.next();

	          // The pipe is escaped because split takes a regex; "A|B" becomes
	          // {"name":"A","url":"B"}, an entry without a pipe is skipped and any fields after
	          // the second are ignored.
	          String[] strings = partySite.split("\\|");
	          if (strings.length > 1) {
		          JSONObject site = new JSONObject();
		          site.put("name", strings[0]);
		          site.put("url", strings[1]);
		          jsonArray.put(site);
	          }
	        } 

	        // The whole array replaces the old value; if no entry had a pipe, "[]" is stored.
	        PublicSettingManager2.getInstance().setStringValue("key_home_party_site_config", jsonArray.toString());

		} catch (Exception e) {
			// Any exception, including a null entry, skips the save, so the earlier setting stays.
			e.printStackTrace();
		}
    }

	@Override
	public void onListsUpdated() {
		// Hands over the buffered lists, then clears the map so the next round starts empty.
		if (domainLists != null && !domainLists.isEmpty()) {
			QBContext.getInstance().getService(ISecurityManager.class).updateDomainLists(domainLists);
			domainLists.clear();
		}
	}

	/**
	 * On a non-zero ret the method returns before the need-request flag is cleared. In every other
	 * case, including a missing rsp or an empty list, key_need_req_js_api_list is set to false.
	 */
	public static void handleWhitelistResponse(WUPResponseBase waaRsp) {
		if (waaRsp != null) {
			JSApiGetWhitelistRsp rsp = null;

			Object oRsp = waaRsp.get("rsp");

			if (oRsp instanceof JSApiGetWhitelistRsp) {
				rsp = (JSApiGetWhitelistRsp) oRsp;
			}

			if (rsp != null) {
				int rspRet = rsp.ret;
				LogUtils.d("DomainWhiteListManager", "onJsApiWhiteList rspRet: " + rspRet);
				if (rspRet != 0) {
					return;
				}
				ArrayList<JSApiWhitelistItem> configList = rsp.whitelist;
				// The in-memory list is replaced only when one already exists and the reply has at
				// least one item.
				if (QBContext.getInstance().getService(IConfigService.class).getUserInfo().getJsApiDomainList() != null && configList != null && configList.size() > 0) {
					QBContext.getInstance().getService(IConfigService.class).getUserInfo().getJsApiDomainList().clear();
					LogUtils.d("DomainWhiteListManager", "js api configList clear");
					QBContext.getInstance().getService(IConfigService.class).getUserInfo().setJsApiDomainList(rsp.whitelist);
				}					
				// An empty reply is not saved, so the last good jsApiDomain.ini is kept.
				if (configList != null && configList.size() > 0) {
					LogUtils.d("DomainWhiteListManager", "js api save config list: " + configList.size());
					saveJsApiWhitelist(rsp);
				}

			} else {
				LogUtils.d("DomainWhiteListManager", "packet.get(rsp) failed");
			}
			PublicSettingManager2.getInstance().setBooleanValue("key_need_req_js_api_list", false);
		}
	}

	/**
	 * Writes the whole response, cachedBytes included, as UTF-8 Jce into the data dir. Returns
	 * true only when FileUtils.save returns without throwing; the pooled stream is released only
	 * on that path.
	 */
	private static boolean saveJsApiWhitelist(Object obj) {
		boolean ret = false;
		if (obj != null) {
			JSApiGetWhitelistRsp rsp = (JSApiGetWhitelistRsp) obj;

			try {
				JceOutputStream output = JceSynchronizedPool.getInstance().acquireout();
				output.setServerEncoding("UTF-8");
				rsp.writeTo(output);
				File file = new File(FileUtils.getDataDir(), "jsApiDomain.ini");
				FileUtils.save(file, output.toByteArray());
				ret = true;
				JceSynchronizedPool.getInstance().releaseOut(output);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static InputStream openJsApiAsset(String file) throws IOException {
		// Every asset name is looked up under the jsApi/ folder.
		return ContextHolder.getAppContext().getAssets().open("jsApi/" + file);
	}

	/**
	 * Prefers the file written by saveJsApiWhitelist and falls back to the bundled asset. Either
	 * way rsp.cachedBytes is copied to IpListManager.cachedBytes, which the next request sends.
	 * Returns null if reading or parsing fails.
	 */
	public static ArrayList<JSApiWhitelistItem> loadJsApiWhitelist() {
		ArrayList<JSApiWhitelistItem> configList = null;
		File whiteListFile = new File(FileUtils.getDataDir(), "jsApiDomain.ini");
		if (!whiteListFile.exists()) { // 未加载配置化
			InputStream input = null;
			try {			
				input = openJsApiAsset("jsApiDomain.ini");
				// Sizes the buffer from available() and reads it in a single call.
				byte[] buf = new byte[input.available()];
				input.read(buf);
				if (null != buf) {
					JceInputStream inputStream = new JceInputStream(buf);
					inputStream.setServerEncoding("UTF-8");
					JSApiGetWhitelistRsp rsp = new JSApiGetWhitelistRsp();
					rsp.readFrom(inputStream);
					IpListManager.cachedBytes = rsp.cachedBytes;
					configList = rsp.whitelist;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null)
					FileUtils.closeQuietly(input);
			}
			return configList;
		}

		ByteBuffer byteBuffer = null;
		try {			
			byteBuffer = FileUtils.read(whiteListFile);
			if (byteBuffer != null) {
				JceInputStream inputStream = new JceInputStream(byteBuffer);
				inputStream.setServerEncoding("UTF-8");
				JSApiGetWhitelistRsp rsp = new JSApiGetWhitelistRsp();
				rsp.readFrom(inputStream);
				// Returns the buffer to FileUtils once the response has been parsed from it.
				FileUtils.getInstance().releaseByteBuffer(byteBuffer);
				IpListManager.cachedBytes = rsp.cachedBytes;
				configList = rsp.whitelist;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configList;
	}

	/**
	 * Clears base list 62 in place, then keeps the part after the pipe for entries tagged F2V:
	 * ["F2V|a.com", "X|b.com", null] yields ["a.com"].
	 */
	private void updateF2vDomains(ArrayList<String> domainList)
	{
		ArrayList<String> domains = com.tencent.mtt.base.wup.DomainWhiteListManager.getInstance().getDomainList(62);
		domains.clear();
		for (int i = 0; i < domainList.size(); i++) {
			String s = domainList.get(i);
			if (s != null) {
				String[] ss = s.split("\\|");
				if (ss.length > 1 && ss[0].equals("F2V")) {
					domains.add(ss[1]);
				}
			}
		}
		// Passes the rebuilt list back, which the base manager may use to apply the change.
		com.tencent.mtt.base.wup.DomainWhiteListManager.getInstance().updateDomainList(62, domains);
	}
	
	/**
	 * The request carries the common user base and the last cachedBytes. Type 67 is how the two
	 * WUP callbacks recognise it, and the bind object is echoed back to the listener.
	 */
	public RawWupRequest buildWhitelistRequest(Object bindObject) {
		if (requesting) { // 已经请求过了
			return null;
		}
		requesting = true;

		JSApiGetWhitelistReq req = new JSApiGetWhitelistReq();
		req.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
		req.cachedBytes = IpListManager.cachedBytes;
		RawWupRequest request = new RawWupRequest("jsapi", "getWhitelistData");
		request.put("req", req);
		request.setRequestCallBack(this);
		request.setType((byte) 67);
		request.setBindObject(bindObject);
		return request;
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase reqbase, WUPResponseBase rspbase) {		
		LogUtils.d("WUPRequestCallBack", "Domain onWUPTaskSuccess");
		LogUtils.startTiming("getJsApiDomainRequest saveDomainList");
		// Other request types are ignored; the listener is called only if both request and
		// response are present.
		if (reqbase != null && reqbase.getType() == 67) {
			handleWhitelistResponse(rspbase);
			if (listener != null && reqbase != null && rspbase != null) {
				// The listener gets the bind object and the response's context feature.
				listener.onResultWithMessage(reqbase.getBindObject(), rspbase.getContextFeature());
			}
		}
		LogUtils.printCostTime("MultiWUPRequestTimeCost", "getJsApiDomainRequest saveDomainList", "getJsApiDomainRequest saveDomainList");
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase reqbase) {
		LogUtils.d("DomainWhiteListManager", "onDomainWhiteListFailed...");
        // On failure the listener gets only the bind object, through onResult rather than
        // onResultWithMessage.
        if (reqbase != null && reqbase.getType() == 67 && listener != null) {
			listener.onResult(reqbase.getBindObject());
		}
	}

	public void sendWhitelistRequest(WupCallback waaUtils, Object bindObject) {
		// This and createWupRequest delegate to DomainWhiteListManager2, whose replies reach this
		// object through handleDomainList and onListsUpdated.
		DomainWhiteListManager2.getInstance().requestDomainWhiteList(waaUtils, bindObject);
	}

	public WUPRequestBase createWupRequest(Object bindObject,boolean forceRequest) {
		return DomainWhiteListManager2.getInstance().createRequest(bindObject,forceRequest);
	}


}
