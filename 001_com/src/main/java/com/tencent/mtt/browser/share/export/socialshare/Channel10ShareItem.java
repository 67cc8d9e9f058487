package com.tencent.mtt.browser.share.export.socialshare;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.xiafan.R;

/** Copies the link to the clipboard (channel 10). */
public class Channel10ShareItem extends ShareItemBase {
    @Override
    public String getName() {
        return ResourceUtils.getString(R.string.copy_share);
    }

    @Override
    public int getAppType() {
        return 10;
    }

    @Override
    public void share() {
        super.share();
        String url = getShareMessage() == null ? null : getShareMessage().url;
        if (TextUtils.isEmpty(url)) {
            ShareManager.getInstance().notifyShareFinished(-1, getAppType());
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) ContextHolder.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getShareMessage().title, url));
        MttToaster.show(R.string.copy_share, 0);
        ShareManager.getInstance().notifyShareFinished(0, getAppType());
    }
}
