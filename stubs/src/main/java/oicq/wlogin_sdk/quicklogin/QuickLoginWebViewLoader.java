package oicq.wlogin_sdk.quicklogin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the QQ sign-in SDK's web quick-login loader. The web page's login is handed to the
 * QQ app; there is none here, so nothing is loaded and false is returned.
 */
public class QuickLoginWebViewLoader {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean load(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return false;
        }
        Intent qq = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (qq == null) {
            return false;
        }
        qq.putExtras(intent);
        activity.startActivity(qq);
        return true;
    }
}
