package com.tencent.mtt.external.setting.skin;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;

/**
 * Skin card store (page 35): the installed skins of one store, the store named by its hash
 * (cardStoreHash, from the "card_store_name" the caller gave; 0 means every store) and matched
 * against a skin's extInfo.
 */
public class SkinCardStoreView extends SkinChoiceView {
    public int cardStoreHash = 0;

    public SkinCardStoreView(Context context, Bundle data, BusinessContext window) {
        super(context);
        post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    @Override
    boolean accepts(SkinDownloadRecord skin) {
        return cardStoreHash == 0 || (skin.extInfo != null && skin.extInfo.hashCode() == cardStoreHash);
    }
}
