/*
 * Keeps the ordered list of push connection servers for the current network, identified by an APN
 * key, and picks the current entry with serverIndex to build a HostAddress. In test mode the list
 * holds one fixed address. Otherwise it comes from preferences saved per APN key, or from a
 * default address while a route-IP request runs, with a backup address appended when missing.
 * createConnConfig counts attempts, switchToNextServer moves on after two attempts on one server
 * until retryCount reaches the list size, and resetRetry starts over. Lists from the route request
 * or updateServerList are saved and can trigger a reconnect. The list and retryCount are guarded
 * by the servers lock.
 */
package com.tencent.mtt.browser.push.service;

import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.UserBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.net.HostAddress;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class PushServerConfigs implements IWUPRequestCallBack {
	/**
	 * Supplies the context for the test-mode check and receives reconnect requests.
	 */
	private PushRemoteServiceBase service;
	private ArrayList<String> servers = new ArrayList<String>();
	/**
	 * Index of the current server in servers.
	 */
	private int serverIndex;
	/**
	 * Connection attempts built for the current server; reset on a switch or by resetRetry.
	 */
	private int connectCount;
	/**
	 * Server switches since the last resetRetry.
	 */
	private int retryCount;
	/**
	 * APN key the list was loaded for; a different key makes getCurrentServer reload.
	 */
	private String apnKey;

	public PushServerConfigs(PushRemoteServiceBase service) {
		this.service = service;
	}

	private void loadServers() {
		synchronized (servers) {
			servers.clear();

			if (isPushTestMode(service)) {
				servers.add("203.0.113.10:8080");
			} else {
				apnKey = getApnKey();
				// The saved value is the list joined with "|", so a two-entry value gives two
				// servers.
				String str = PushRemoteServiceBase.prefs.getString("pref_addr_" + apnKey, null);
				if (!TextUtils.isEmpty(str)) {
					for (String addr : TextUtils.split(str, "\\|")) {
						servers.add(addr);
					}
				} else {
					// The request is asynchronous: this load still uses the default address, and
					// the answer later arrives through onWUPTaskSuccess and applyServerList.
					requestRouteIpList();
				}

				if (servers.isEmpty()) {
					LogUtils.d("PushServerConfigs", "No server list, use the default one");
					servers.add("conn-main.example:8080");
				}
				
				// The backup address sits last, so it is tried after every other entry.
				if (!servers.contains("conn-backup.example:14000")) {
					servers.add("conn-backup.example:14000");
				}
			}

			serverIndex = 0;
			LogUtils.d("PushServerConfigs", "Loaded servers:" + servers + " apn:" + apnKey);
		}
	}

	private String getCurrentServer() {
		String addr=null;
		synchronized (servers) {
			// A null key returns null without loading anything.
			String apnKey = getApnKey();
            if (apnKey != null) {
                // Reloads when the list is empty or the network changed; loadServers takes the
                // same lock, which is reentrant.
                if (servers.isEmpty() || !apnKey.equals(this.apnKey)) {
                    loadServers();
                }
                
                LogUtils.d("PushServerConfigs", "" + servers);
                if (!servers.isEmpty()) {
                    // An out-of-range index falls back to the first entry.
                    if (serverIndex < 0 || serverIndex >= servers.size()) {
                        serverIndex = 0;
                    }
                    addr = servers.get(serverIndex);
                    LogUtils.d("PushServerConfigs", "current server:" + addr);
                }
            }
		}
		
		return addr;
	}

	HostAddress createConnConfig() {
		HostAddress ret = null;
		String addr = getCurrentServer();

		LogUtils.d("PushServerConfigs", "[createConnConfig] addr:" + addr);
		if (!TextUtils.isEmpty(addr)) {
			try {
				ret = new HostAddress(addr);
				// Read timeout 0 and a 5000 ms connect timeout; connectCount grows only when the
				// address parses.
				ret.setReadTimeout(0);
				ret.setConnectTimeout(5 * 1000);
				++connectCount;
			} catch (MalformedURLException e) {
				LogUtils.d("PushServerConfigs", e.getLocalizedMessage());
			}
		}

		return ret;
	}
	
	public String getHttpServerUrl()
	{
		String ret = null;
		synchronized (servers) {
			for(String addr : servers)
			{
				if(addr.endsWith(":80") || addr.endsWith(":8080"))
				{
					ret = "http://" + addr;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public String getServerList() {
		return(servers==null || servers.size()==0) ? "" : TextUtils.join(",", servers.toArray());
	}

	public boolean isLastServer() {
        // True only when the index sits on the final entry; false for an empty list.
        return(servers==null || servers.size()==0) ? false : (serverIndex == servers.size()-1);
    }
	
	// 同一服务器连接两次后才切换到下一个服务器
	boolean switchToNextServer() {
		boolean ret = true;

		// Fewer than two attempts returns true without switching. With three servers, the first
		// two switches move to index 1 and then 2; the third makes retryCount 3, returns false and
		// leaves the index unchanged.
		if (connectCount >= 2) {
			synchronized (servers) {
				ret = (++retryCount < servers.size());
				if (ret) {
					serverIndex++;
					connectCount = 0;

					if (serverIndex >= servers.size()) {
						serverIndex = 0;
					}
				}
			}
		}

		return ret;
	}

	boolean hasReachedRetryLimit() {
		// True only at exactly two attempts on the current server.
		return connectCount == 2;
	}

	void resetRetry() {
		connectCount = 0;
		synchronized (servers) {
			retryCount = 0;
		}
	}
	
	void updateServerList(List<String> newServerList) {
		// The list is stored under the current network key.
		applyServerList( getApnKey(), newServerList);
	}

	private void applyServerList(String apnKey, List<String> newServerList) {
		// Test mode keeps its fixed address and ignores server lists.
		if (isPushTestMode(service))
			return;

		synchronized (servers) {
			boolean reload = true;
            // An empty list changes nothing and is not saved.
            if (!newServerList.isEmpty()) {
                PushRemoteServiceBase.prefs.edit().putString("pref_addr_" + apnKey, TextUtils.join("|", newServerList)).commit();
                // Read before the list is replaced, so the reconnect decision compares against the
                // server in use; this may itself reload servers.
                String oldAddr = getCurrentServer();
                this.apnKey = apnKey;
                servers.clear();
                servers.addAll(newServerList);
                if (!servers.contains("conn-backup.example:14000")) {
                	servers.add("conn-backup.example:14000");
                }
                if (serverIndex >= servers.size()) {
                    serverIndex = 0;
                }

                // 当前服务器仍在新列表中（或是默认服务器）时不重连
                if (oldAddr != null && service.isConnected()) {
                    if (newServerList.contains(oldAddr)) {
                        reload = false;
                    } else if ("conn-main.example:8080".equals(oldAddr)) {
                        reload = false;
                    }
                }

                if (reload) {
                    serverIndex = 0;
                    service.requestReconnect();
                }
            }

			LogUtils.d("PushServerConfigs", apnKey + " server list change to:" + servers.toString());
		}
	}

	private static String getApnKey() {
		int apnType = Apn.getApnTypeS();
		String apnKey = Apn.getApnName(apnType);
		// For APN type 4 the Wi-Fi SSID is appended, giving one list per SSID; if reading it
		// throws, the key is the APN name alone.
		if (apnType == 4) {
			try {
				apnKey += Apn.getWifiSSID();
			} catch (Exception e) {
			}
		}

		return apnKey;
	}

	private void requestRouteIpList() {
		RouteIPListReq req = new RouteIPListReq();
		UserBase userBase = QBContext.getInstance().getService(IConfigService.class)
			.buildUserBase(3);
		userBase.apn = getApnKey();
		req.userBase = userBase;
		
		ArrayList<Integer> ipTypes = new ArrayList<Integer>();
		// Asks only for IP type 10; the answer is handled in onWUPTaskSuccess.
		ipTypes.add(10);
		req.typeList = ipTypes;

		RawWupRequest in = new RawWupRequest("proxyip", "getIPListByRouter");
		in.put("req", req);
		in.setRequestCallBack(this);
		WUPTaskProxy.send(in);
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {
		if (ret.isSuccess()) {
			Object rspObj = ret.get("rsp");
			if (rspObj instanceof RouteIPListRsp) {
				RouteIPListRsp rsp = (RouteIPListRsp) rspObj;

				if (rsp != null) {
					for (JoinIPInfo ipInfo : rsp.ipInfoList) {
						// Only entries of type 10 are applied, each replacing the current list.
						switch (ipInfo.type) {
						case 10:
							applyServerList(getApnKey(), ipInfo.ipList);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		LogUtils.d("PushServerConfigs", "Failed to get IP list");
	}
	
	public static boolean isPushTestMode(Context context) {
		boolean ret = false;
		SharedPreferences pref = QBSharedPreferences.getDirectSharedPreferences(context, "push_settings",
				Context.MODE_PRIVATE);

		long lastTimeTested = pref.getLong("key_push_test_time", 0);

		// The stored test flag counts only within 24 hours (86,400,000 ms) of the saved test time;
		// after that the result is false.
		if (System.currentTimeMillis() - lastTimeTested < 24 * 60 * 60 * 1000) {
			ret = pref.getBoolean("pref_test", false);
		}

		return ret;
	}
}
