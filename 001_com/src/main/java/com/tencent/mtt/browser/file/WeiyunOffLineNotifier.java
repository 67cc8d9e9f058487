package com.tencent.mtt.browser.file;

import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.file.facade.IWeiyunOffLineNotifier;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.xiafan.R;

import java.nio.charset.Charset;

import MTT.CommMsg;

/** Tells the user of a cloud-drive offline download: the push's text becomes a status-bar notice. */
public class WeiyunOffLineNotifier implements IWeiyunOffLineNotifier {
    @Override
    public void onPushMessage(CommMsg msg) {
        if (msg == null || msg.data == null) {
            return;
        }
        String text = new String(msg.data, Charset.forName("UTF-8")).trim();
        INotify notify = QBContext.getInstance().getService(INotify.class);
        if (text.length() > 0 && notify != null) {
            notify.showNotification(ResourceUtils.getString(R.string.svca_offline_download_title), text, false);
        }
    }
}
