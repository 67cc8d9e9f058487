/*
 * Sends the favorites add, list and delete calls as WUP requests to the favcenter service, each
 * carrying the current account's credentials from buildUserInfo. Each public method fills a
 * request struct, logs it, encodes it as UTF-8 under the key "req", attaches the caller's callback
 * and queues it with WUPTaskProxy. A send that fails to queue goes to onRequestError with code 62.
 * Add and delete bind a FavCallbackHolder to the request so the response handler can reach the
 * caller's listeners. getInstance hands out one shared instance.
 */
package com.tencent.mtt.favnew.inhost;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.favnew.inhost.MTT.AddFavReq;
import com.tencent.mtt.favnew.inhost.MTT.DelFavReq;
import com.tencent.mtt.favnew.inhost.MTT.FavUserInfo;
import com.tencent.mtt.favnew.inhost.MTT.GetFavReq;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

/**
 * 网络请求管理类
 */
public class FavRequestManager {

    private static final String TAG = FavRequestManager.class.getSimpleName();

    /**
     * Created lazily; the synchronized getInstance stops two threads from each creating their own
     * instance.
     */
    private static FavRequestManager instance = null;

    private FavRequestManager() {
    }

    public static synchronized FavRequestManager getInstance() {
        if (instance == null) {
            instance = new FavRequestManager();
        }
        return instance;
    }

    /**
     * Records BWSCADR000 on every call, then maps iType to the server type with its own event: 201
     * becomes 0, 301 becomes 1, 300 becomes 2, 500 becomes 3, 400 becomes 4, and 600 becomes 5
     * with no event. For example, iType 300 sends type 2 and records BWSCADR002. Any other iType
     * leaves req.type as AddFavReq sets it by default.
     */
    public void addFavorite(String sData, String sTitle, int iType, String sThumbUrl, String sFileExtension,
                            IWUPRequestCallBack callBack, final IFavService.AddFavListener addListener, IFavService.FavTipListener tipListener) {

        AddFavReq req = new AddFavReq();
        req.data = sData;
        req.title = sTitle;
        req.thumbUrl = sThumbUrl;
        req.fileExtension = sFileExtension;

        StatManager.getInstance().recordEvent("BWSCADR000");

        // map the caller's type code to the request type and report it
        switch (iType) {
            case 301:
                req.type = 1;
                StatManager.getInstance().recordEvent("BWSCADR001");
                break;
            case 201:
                req.type = 0;
                StatManager.getInstance().recordEvent("BWSCADR003");
                break;
            case 300:
                req.type = 2;
                StatManager.getInstance().recordEvent("BWSCADR002");
                break;
            case 500:
                req.type = 3;
                StatManager.getInstance().recordEvent("BWSCADR005");
                break;
            case 400:
                req.type = 4;
                StatManager.getInstance().recordEvent("BWSCADR004");
                break;
            case 600:
                req.type = 5;

                break;
        }

        req.userInfo = buildUserInfo();
        LogUtils.d(TAG, "addFavorite:" + req.toString());
        RawWupRequest wupRequest = new RawWupRequest("favcenter", "addFavorite");
        // Each request asks for its connection to be closed after use and is encoded as UTF-8,
        // with the struct stored under the key "req".
        wupRequest.setNeedCloseConnection(true);
        wupRequest.setEncodeName("UTF-8");
        wupRequest.put("req", req);
        wupRequest.setRequestCallBack(callBack);

        FavCallbackHolder callbackHolder = new FavCallbackHolder();
        callbackHolder.addListener = addListener;
        callbackHolder.tipListener = tipListener;
        // The holder goes along with the request, so the response handler can find the caller's
        // add and tip listeners.
        wupRequest.setBindObject(callbackHolder);
        wupRequest.setClassLoader(FavImpl.class.getClassLoader());
        // A false return means the request was not queued; the only report is onRequestError(null,
        // 62).
        if (WUPTaskProxy.send(wupRequest) == false) {
            LogUtils.d(TAG, "send failed!");
            onRequestError(null, 62);
        }
    }

    /**
     * Hook for sends that fail to queue; every call site here passes null and code 62, and the
     * body in this class is empty.
     */
    protected void onRequestError(Object o, int i) {
    }

    /**
     * Asks for count items starting at server position, using the current account's credentials.
     */
    public void getFavoriteList(long position, int count, IWUPRequestCallBack callBack) {
        GetFavReq req = new GetFavReq();
        req.userInfo = buildUserInfo();
        req.position = position;
        req.count = count;
        LogUtils.d(TAG, "getFavoriteList:" + req.toString());
        RawWupRequest wupRequest = new RawWupRequest("favcenter", "getFavoriteList");
        wupRequest.setNeedCloseConnection(true);
        wupRequest.setEncodeName("UTF-8");
        wupRequest.put("req", req);
        // No bind object is attached here, so callBack is the only way the response reaches the
        // caller.
        wupRequest.setRequestCallBack(callBack);
        wupRequest.setClassLoader(FavImpl.class.getClassLoader());
        if (WUPTaskProxy.send(wupRequest) == false) {
            LogUtils.d(TAG, "send failed!");
            onRequestError(null, 62);
        }
    }

    // 删除
    public void deleteFavorite(ArrayList<String> sDataList, IWUPRequestCallBack callBack, FavCallbackHolder callBackHolder) {
        DelFavReq req = new DelFavReq();
        req.userInfo = buildUserInfo();
        req.dataList = sDataList;
        LogUtils.d(TAG, "delFavorite:" + req.toString());
        RawWupRequest wupRequest = new RawWupRequest("favcenter", "delFavorite");
        wupRequest.setNeedCloseConnection(true);
        wupRequest.setEncodeName("UTF-8");
        wupRequest.put("req", req);
        wupRequest.setBindObject(callBackHolder);
        wupRequest.setRequestCallBack(callBack);
        wupRequest.setClassLoader(FavImpl.class.getClassLoader());
        if (WUPTaskProxy.send(wupRequest) == false) {
            LogUtils.d(TAG, "send failed!");
            onRequestError(null, 62);
        }
    }

    /**
     * WeChat is checked before QQ, so an account that reports both is sent as WeChat. WeChat gives
     * accountType 1, the token from getQQorWxToken and appId WX_APPID. QQ gives accountType 0,
     * token A2 and the QQ fast-login id as a string. Any other account returns a FavUserInfo whose
     * fields this method leaves unset.
     */
    private FavUserInfo buildUserInfo() {
        FavUserInfo userInfo = new FavUserInfo();
        AccountInfo account = QBContext.getInstance().getService(IAccountService.class)
                .getCurrentUserInfo();
        if (account.isWXAccount()) {
            userInfo.accountId = account.getQQorWxId();
            userInfo.token = account.getQQorWxToken();
            userInfo.qbId = account.qbId;
            userInfo.accountType = 1;
            userInfo.appId = AccountConst.WX_APPID;
        } else if (account.isQQAccount()) {
            userInfo.accountId = account.getQQorWxId();
            userInfo.token = account.A2;
            userInfo.qbId = account.qbId;
            userInfo.accountType = 0;
            userInfo.appId = String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID);
        }
        return userInfo;
    }

}
