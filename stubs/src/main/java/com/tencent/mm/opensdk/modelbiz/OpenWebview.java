package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's request to open a web page inside WeChat. */
public final class OpenWebview {
    public static final int TYPE = 12;

    public static class Req extends BaseReq {
        public String url;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_webview_url", url);
        }
    }
}
