package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the WeChat SDK's request to add cards to the user's WeChat card package. */
public final class AddCardToWXCardPackage {
    public static final int TYPE = 9;

    public static final class WXCardItem {
        public String cardId;
        public String cardExtMsg;
    }

    public static class Req extends BaseReq {
        public List<WXCardItem> cardArrary;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> ext = new ArrayList<String>();
            if (cardArrary != null) {
                for (WXCardItem item : cardArrary) {
                    ids.add(item.cardId);
                    ext.add(item.cardExtMsg);
                }
            }
            bundle.putStringArrayList("wx_card_ids", ids);
            bundle.putStringArrayList("wx_card_ext", ext);
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
