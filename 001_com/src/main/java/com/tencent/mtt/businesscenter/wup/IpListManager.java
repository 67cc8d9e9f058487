/*
 * Builds and handles the request that fetches server IP lists, and records how long the fetched
 * lists stay fresh. createLoginIpListTask picks the list types and hands them to createIpListTask,
 * which fills the request with the current network details and registers this object as its
 * callback. A successful reply goes through onWUPTaskSuccess into handleIpListResponse, which
 * stores each list by entry type and then calls setHasUpdateCurrIPList. shouldUpdateCurrIPList
 * reads back the expiry time written there. Both methods are synchronized and share one
 * per-network, per-process settings key. The JS API whitelist is cached in a field, loaded on
 * first read or replaced by the setter.
 */
package com.tencent.mtt.businesscenter.wup;

import MTT.JSApiWhitelistItem;
import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.UserBase;

import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.serverconfig.IPListDataManager;
import com.tencent.common.serverconfig.IPListUtils;
import com.tencent.common.serverconfig.WupServerConfigsWrapper;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.facade.WupFactory;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;

public class IpListManager
        implements WupFactory, IWUPRequestCallBack
{
    public static byte[] cachedBytes = null;
    /**
     * Lazily filled cache for getJsApiDomainList. It is also replaced wholesale by
     * setJsApiDomainList, with no locking between the two.
     */
    private ArrayList<JSApiWhitelistItem> jsApiWhitelist = null;

    private void saveWupSocketList(ArrayList<String> socketList)
    {
        LogUtils.d("UserInfo", "saveWupSocketList: " + socketList);
        // Socket entries are stored under server-list key "2". They are only written to storage
        // when handleIpListResponse later calls saveServerList.
        IPListDataManager.getInstance(ContextHolder.getAppContext()).updateServerList("2", socketList);
    }

    @Override
    public RawWupRequest createIpListTask(ArrayList<Integer> typeList)
    {
        LogUtils.d("ip-list", "login, get ip-list synchronously.");
        RawWupRequest request = new RawWupRequest("proxyip", "getIPListByRouter");
        RouteIPListReq req = new RouteIPListReq();
        UserBase userBase = QBContext.getInstance().getService(IConfigService.class).buildUserBase(3);
        userBase.apnName = Apn.getApnNameWithBSSID(Apn.getApnTypeS());
        req.userBase = userBase;
        req.typeList = typeList;
        req.connectType = IPListUtils.getConnectType(ContextHolder.getAppContext());
        // With connect type 1, the extra info is the Wi-Fi BSSID; otherwise it is the generic
        // connect extra info. In both branches an empty value is sent as "UNKNOW".
        if (req.connectType == 1)
        {
            String netInfo = IPListUtils.getWifiBSSID(ContextHolder.getAppContext());
            req.connectExtraInfo = (TextUtils.isEmpty(netInfo) ? "UNKNOW" : netInfo);
        }
        else
        {
            String netInfo = IPListUtils.getConnectExtraInfo(ContextHolder.getAppContext());
            req.connectExtraInfo = (TextUtils.isEmpty(netInfo) ? "UNKNOW" : netInfo);
        }
        // Each missing half becomes "NULL". For example, MCC "123" and an empty MNC give
        // "123NULL".
        StringBuilder mccMnc = new StringBuilder();
        String mcc = IPListUtils.getMCC(ContextHolder.getAppContext());
        if (TextUtils.isEmpty(mcc))
            mccMnc.append("NULL");
        else
            mccMnc.append(mcc);
        String mnc = IPListUtils.getMNC(ContextHolder.getAppContext());
        if (TextUtils.isEmpty(mnc))
            mccMnc.append("NULL");
        else
            mccMnc.append(mnc);
        req.mccMnc = mccMnc.toString();
        String connInfo = IPListUtils.getConnectTypeName(ContextHolder.getAppContext());
        req.connectTypeName = (TextUtils.isEmpty(connInfo) ? "UNKNOW" : connInfo);
        request.put("req", req);
        // Registering this object routes both success and failure back into onWUPTaskSuccess and
        // onWUPTaskFail.
        request.setRequestCallBack(this);
        // Type 53 marks the plain request in the callbacks; createLoginIpListTask overwrites it
        // with 54.
        request.setType((byte)53);
        request.setUrl("http://wup.example:8080");
        return request;
    }

    @Override
    public RawWupRequest createLoginIpListTask(boolean isRoute)
    {
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(Integer.valueOf(8));
        typeList.add(Integer.valueOf(7));
        typeList.add(Integer.valueOf(10));
        typeList.add(Integer.valueOf(11));
        // List type 1 is requested only when isRoute is false. handleIpListResponse saves type 1
        // entries as the proxy list.
        if (!isRoute)
            typeList.add(Integer.valueOf(1));
        RawWupRequest request = createIpListTask(typeList);
        request.setType((byte)54);
        return request;
    }

    @Override
    public ArrayList<JSApiWhitelistItem> getJsApiDomainList()
    {
        LogUtils.d("jsApi", "getJSApiDomainList");
        // A null result from loadJsApiWhitelist leaves the cache empty, so the load is repeated on
        // the next call.
        if (this.jsApiWhitelist == null)
            this.jsApiWhitelist = DomainWhiteListManager.loadJsApiWhitelist();
        return this.jsApiWhitelist;
    }

    public void handleIpListResponse(WUPResponseBase resp)
    {
        Integer result = resp.getReturnCode();
        // A missing or negative return code, or a missing "rsp" payload, returns before anything
        // is saved, and the has-ever-login flag stays untouched.
        if ((result == null) || (result.intValue() < 0))
            return;
        RouteIPListRsp rsp = (RouteIPListRsp)resp.get("rsp");
        if (rsp == null)
            return;
        boolean hasValidData = false;
        // life period in hours; the shortest one of the socket and push entries is kept
        long lowestExpDur = 8L;
        for (int i = 0; i < rsp.ipInfoList.size(); i++)
        {
            JoinIPInfo ipInfoResult = rsp.ipInfoList.get(i);
            switch (ipInfoResult.type)
            {
            case 1:
            {
                LogUtils.d("ip-list-check", "onIPList: _WUPPROXY = " + ipInfoResult.ipList);
                // The proxy list key joins connect type, extra info, MCC/MNC and type name with
                // the suffix "wup". For example, 1, "X", "123NULL", "WIFI" gives
                // "1X123NULLWIFIwup".
                String netInfo = rsp.connectType + rsp.connectExtraInfo + rsp.mccMnc + rsp.connectTypeName + "wup";
                WupServerConfigsWrapper.saveWupProxyList(netInfo, ipInfoResult.ipList);
                LogUtils.d("wup-ip-list", "from UI, netinfo = " + netInfo + ", onIPList: _WUPPROXY = " + ipInfoResult.ipList);
                break;
            }
            case 7:
                LogUtils.d("ip-list-check", "onIPList: _WUPSOCKET = " + ipInfoResult.ipList);
                saveWupSocketList(ipInfoResult.ipList);
                // Only types 7, 10 and 11 set hasValidData and lower the life period. Types 1, 15
                // and 16 are saved without affecting freshness.
                lowestExpDur = Math.min(lowestExpDur, ipInfoResult.expireHours);
                hasValidData = true;
                break;
            case 10:
                LogUtils.d("ip-list-check", "onIPList: _PUSHSOCKETKEEPALIVE = " + ipInfoResult.ipList);
                lowestExpDur = Math.min(lowestExpDur, ipInfoResult.expireHours);
                hasValidData = true;
                break;
            case 11:
                LogUtils.d("ip-list-check", "onIPList: _WUPPUSH = " + ipInfoResult.ipList);
                lowestExpDur = Math.min(lowestExpDur, ipInfoResult.expireHours);
                hasValidData = true;
                break;
            case 15:
                LogUtils.d("ip-list-check", "onIPList: _HTTPDOWN = " + ipInfoResult.ipList);
                IPListDataManager.getInstance(ContextHolder.getAppContext()).updateServerList("queen_http", ipInfoResult.ipList);
                break;
            case 16:
                LogUtils.d("ip-list-check", "onIPList: _HTTPSTUNNEL = " + ipInfoResult.ipList);
                IPListDataManager.getInstance(ContextHolder.getAppContext()).updateServerList("queen_https", ipInfoResult.ipList);
                break;
            default:
                break;
            }
        }
        // Runs on every reply that passed the checks above, even one whose list is empty. This
        // persists the socket and HTTP lists updated in the loop.
        IPListDataManager.getInstance(ContextHolder.getAppContext()).saveServerList();
        PublicSettingManager2.getInstance().setBoolean("key_has_ever_login", true);
        if (hasValidData)
            setHasUpdateCurrIPList(rsp.netInfo, lowestExpDur);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request)
    {
        // A null request is ignored. The failure is reported with true only for the login task
        // (type 54).
        if (request != null)
            switch (request.getType())
            {
            case 53:
                WUPManager.getInstance().ipListFailed(false, String.valueOf(request.getFailedReason()));
                break;
            case 54:
                WUPManager.getInstance().ipListFailed(true, String.valueOf(request.getFailedReason()));
                break;
            default:
                break;
            }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
    {
        LogUtils.startTiming("getIPlistReq");
        byte type = request.getType();
        LogUtils.d("WUPRequestCallBack", "===onWUPTaskSuccess=== Userinfo Iplist" + request.getType());
        LogUtils.d("UserInfo", "===onWUPTaskSuccess===" + type);
        switch (type)
        {
        case 53:
        case 54:
            LogUtils.d("UserInfo", "===onWUPTaskSuccess===WUP_REQUEST_TYPE_IP_LIST" + request.getType());
            if (response != null)
            {
                handleIpListResponse(response);
                // The fetch time is stored whenever a response exists, even if
                // handleIpListResponse returned early on a bad code.
                PublicSettingManager2.getInstance().setLong("key_cmd_ex_t_ui_iplist", System.currentTimeMillis());
            }
            break;
        default:
            break;
        }
        LogUtils.printCostTime("MultiWUPRequestTimeCost", "getIPlistReq", "getIPlistReq");
    }

    public synchronized void setHasUpdateCurrIPList(String netInfo, long expDur)
    {
        if (TextUtils.isEmpty(netInfo))
            LogUtils.d("ip-list-check", "setHasUpdateCurrIPList: meets null param");
        else
        {
            // The key includes the process name, so each process tracks its own expiry.
            // shouldUpdateCurrIPList finds it only when netInfo equals the APN name with BSSID
            // built there.
            String keySuffix = netInfo + "_" + ThreadUtils.getCurrentProcessNameIngoreColon(ContextHolder.getAppContext());
            LogUtils.d("ip-list-check", "setHasUpdateCurrIPList: netInfo = " + keySuffix + ", lifePeriod = " + expDur);
            // Converts hours to an absolute deadline. With 2 hours this gives now + 2×3600×1000 =
            // now + 7,200,000 ms.
            long lifeLongMs = System.currentTimeMillis() + expDur * 60L * 60L * 1000L;
            PublicSettingManager2.getInstance().setLong("key_last_get_iplist_" + keySuffix, lifeLongMs);
        }
    }

    @Override
    public void setJsApiDomainList(ArrayList<JSApiWhitelistItem> list)
    {
        this.jsApiWhitelist = list;
    }

    @Override
    public synchronized boolean shouldUpdateCurrIPList(int apnType)
    {
        boolean shouldGetIPlist = true;
        LogUtils.d("ip-list-check", "shoudlUpdateCurrIPList: begin check");
        String keySuffix = Apn.getApnNameWithBSSID(apnType) + "_" + ThreadUtils.getCurrentProcessNameIngoreColon(ContextHolder.getAppContext());
        // The default -1 means no fetch was ever recorded for this network and process.
        long lifeLongMs = PublicSettingManager2.getInstance().getLong("key_last_get_iplist_" + keySuffix, -1L);
        // A fetch is skipped only while a stored positive deadline is still in the future. An
        // unset, non-positive or past deadline all return true.
        if ((lifeLongMs > 0L) && (System.currentTimeMillis() < lifeLongMs))
            shouldGetIPlist = false;
        if (shouldGetIPlist)
            LogUtils.d("ip-list-check", "shoudlUpdateCurrIPList: netInfo = " + keySuffix + ", should get Iplist");
        else
            LogUtils.d("ip-list-check", "shoudlUpdateCurrIPList: netInfo = " + keySuffix + ", should NOT get Iplist, expTime = " + lifeLongMs + ", currTime = " + System.currentTimeMillis());
        return shouldGetIPlist;
    }
}
