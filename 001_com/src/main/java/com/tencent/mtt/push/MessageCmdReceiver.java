package com.tencent.mtt.push;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.businesscenter.facade.IBrowserCmdExtension;

/**
 * The server's command CMD_DEL_MC_SYSMSG: deletes the system message whose id the parameter "id"
 * names, or all of them without one.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IBrowserCmdExtension.class, filters = {"CMD_DEL_MC_SYSMSG"})
public class MessageCmdReceiver implements IBrowserCmdExtension {
    Callback callback;

    @Override
    public void setCallback(Callback listener) {
        callback = listener;
    }

    @Override
    public Boolean receiveBrowserCmd(String action, CmdData data, Object ext) {
        if (!"CMD_DEL_MC_SYSMSG".equals(action)) {
            return false;
        }
        McSystemMessageBeanDao dao = DbMaster.getPublicDao(McSystemMessageBeanDao.class);
        String id = data != null && data.getParams() != null ? data.getParams().get("id") : null;
        boolean done = true;
        if (TextUtils.isEmpty(id)) {
            dao.deleteAll();
        } else {
            try {
                dao.deleteByKey(Long.valueOf(id));
            } catch (NumberFormatException e) {
                done = false;
            }
        }
        NewMessageCenterImp.getInstance().notifyOthers(2);
        if (callback != null) {
            callback.onCmdResult(action, done);
        }
        return done;
    }
}
