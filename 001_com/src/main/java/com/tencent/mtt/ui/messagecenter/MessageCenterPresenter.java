package com.tencent.mtt.ui.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.MTT.ClearMsgReq;
import com.tencent.mtt.base.MTT.ClearMsgRsp;
import com.tencent.mtt.base.MTT.GetMCListReq;
import com.tencent.mtt.base.MTT.GetMCListRsp;
import com.tencent.mtt.base.MTT.PreviewInfo;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.ui.util.DetailCache;
import com.tencent.mtt.ui.utils.MessageCenterUtils;

import java.util.List;

/**
 * The message centre home's data: the previews of its conversations from the server
 * (msgcenterservice.getMCList4Client), kept in the cache file mc_previewinfo.dat with the list's
 * md5 in the setting "mc_preview_md5", and deleting a conversation (clearMsg4Client). Answers go to
 * the page on the main thread: onDataLoaded(0, previews, 101), previews null when the request failed.
 */
public class MessageCenterPresenter implements IWUPRequestCallBack {
    static final String CACHE_FILE = "mc_previewinfo.dat";
    static final byte TYPE_LIST = 1;
    static final byte TYPE_DELETE = 2;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private MessageCenterMainPage page;

    public void setPage(MessageCenterMainPage page) {
        this.page = page;
    }

    /** The previews last loaded, or null. */
    public GetMCListRsp loadCachedList(Bundle args) {
        return DetailCache.readCache(MessageCenterUtils.getCacheDir() + CACHE_FILE, GetMCListRsp.class);
    }

    public void requestMessageList() {
        GetMCListReq req = new GetMCListReq();
        req.userInfo = DetailCache.getCurrentUser();
        req.cookie = PublicSettingManager2.getInstance().getString("mc_preview_md5", "");
        RawWupRequest request = new RawWupRequest("msgcenterservice", "getMCList4Client", this);
        request.putRequestParam("req", req);
        request.setType(TYPE_LIST);
        if (!WUPTaskProxy.send(request)) {
            onWUPTaskFail(request);
        }
    }

    /** Deletes the conversation of preview (its kind and, for a letter, its peer); the list reloads. */
    public void deletePreview(PreviewInfo preview) {
        if (preview == null) {
            return;
        }
        ClearMsgReq req = new ClearMsgReq();
        req.type = preview.type;
        req.userInfo = DetailCache.getCurrentUser();
        req.clearAll = false;
        req.extra = preview.userId;
        RawWupRequest request = new RawWupRequest("msgcenterservice", "clearMsg4Client", this);
        request.putRequestParam("req", req);
        request.setType(TYPE_DELETE);
        WUPTaskProxy.send(request);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Object rsp = response != null ? response.get("rsp", getClass().getClassLoader()) : null;
        if (rsp instanceof GetMCListRsp && ((GetMCListRsp) rsp).result == 0) {
            GetMCListRsp list = (GetMCListRsp) rsp;
            MessageCenterUtils.saveObject(MessageCenterUtils.getCacheDir() + CACHE_FILE, list);
            PublicSettingManager2.getInstance().setString("mc_preview_md5", list.message);
            post(list.previews);
        } else if (rsp instanceof ClearMsgRsp) {
            if (((ClearMsgRsp) rsp).result == 0) {
                requestMessageList();
            }
        } else {
            onWUPTaskFail(request);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        if (request != null && request.getType() == TYPE_LIST) {
            post(null);
        }
    }

    private void post(final List<PreviewInfo> previews) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (page != null) {
                    page.onDataLoaded(0, previews, 101);
                }
            }
        });
    }
}
