package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's factory. The API object hands requests to the WeChat app (when it
 * is installed) as a Bundle, and turns the Bundle WeChat sends back into the matching answer.
 * With checkSignature, a reply that doesn't name the installed WeChat package as its sender
 * (KEY_SENDER_PACKAGE) is refused.
 */
public class WXAPIFactory {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String KEY_SENDER_PACKAGE = "wx_sender_package";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId, checkSignature);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private final boolean checkSignature;

        Api(Context context, String appId, boolean checkSignature) {
            this.context = context;
            this.appId = appId;
            this.checkSignature = checkSignature;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return context != null && context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE) != null;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = isWXAppInstalled() ? context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE) : null;
            if (intent == null || req == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString("wx_app_id", appId);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            if (checkSignature && (!WX_PACKAGE.equals(extras.getString(KEY_SENDER_PACKAGE)) || !isWXAppInstalled())) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_TYPE)) {
                case SendAuth.TYPE:
                    resp = new SendAuth.Resp();
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case AddCardToWXCardPackage.TYPE:
                    resp = new AddCardToWXCardPackage.Resp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
