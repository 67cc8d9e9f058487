package com.tencent.mtt.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCUserInfo;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.List;

/** The signed-in user as the message centre names it, and small helpers of its pages. */
public class MCenterUtils {
    static AccountInfo account() {
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        return service != null ? service.getCurrentUserInfo() : null;
    }

    /** The signed-in user's message centre id (its browser id), "" when signed out. */
    public static String getCurrentUid() {
        AccountInfo info = account();
        return info != null && info.isLogined() && info.qbId != null ? info.qbId : "";
    }

    public static MCUserInfo getCurrentUserInfo() {
        MCUserInfo user = new MCUserInfo();
        AccountInfo info = account();
        if (info != null && info.isLogined()) {
            user.uid = info.qbId != null ? info.qbId : "";
            user.name = info.nickName != null ? info.nickName : "";
            user.nickName = user.name;
            user.iconUrl = info.iconUrl != null ? info.iconUrl : "";
            user.accountId = info.getQQorWxId();
            user.accountType = info.mType;
            user.originId = user.accountId;
            user.userName = user.accountId;
        }
        return user;
    }

    /** The other side of a conversation: the first sender who is not me. */
    public static MCUserInfo findPeerUserInfo(List<MCDetailMsg> msgs, String myUid, boolean canReply) {
        if (msgs != null) {
            for (MCDetailMsg m : msgs) {
                if (m != null && m.sender != null && !m.sender.uid.equals(myUid)) {
                    return m.sender;
                }
            }
        }
        return null;
    }

    /** A full page (10 messages) may have older ones behind it. */
    public static boolean hasMoreMessages(List<MCDetailMsg> msgs, RecyclerViewHost list) {
        return msgs != null && msgs.size() >= 10;
    }

    public static void hideInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
