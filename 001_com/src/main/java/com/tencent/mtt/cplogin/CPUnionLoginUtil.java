/*
 * Maps a URL to a login type using whitelist entries of the form prefix|type, and stores the cloud
 * switch that CPUnionLoginController reads.
 */
package com.tencent.mtt.cplogin;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;

public class CPUnionLoginUtil {

    /**
     * Returns the type of the first entry whose prefix starts the URL, so entry x/|3 and URL
     * x/page give 3. No match or an empty list gives 0. An entry with a non-numeric type is logged
     * and the scan goes on. url must not be null when the list has entries.
     */
    @SuppressWarnings("ConstantConditions")
    public static int getLoginType(String url){

        int result = 0;

        ArrayList<String> list = DomainWhiteListManager
                .getInstance().getDomainList(230);
        LogUtils.d("CPUnionLoginUtil","get Recharge Panel list" + list);

        if(list != null && list.size() > 0){
            int size = list.size();
            for(int i = 0;i < size;i++){
                String whiteUrl = list.get(i);
                if(TextUtils.isEmpty(whiteUrl))
                    continue;
                String[] url_key = whiteUrl.split("\\|");
                if(url_key.length < 2){// 异常数据
                    LogUtils.d("CPUnionLoginUtil","findCpLoginValidHost whiteUrl config error!");
                    continue;
                }
                if(url.startsWith(url_key[0])){
                    try {
                        result = Integer.parseInt(url_key[1]);
                        break;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;

    }

    /**
     * Only the CP_LOGIN_INTERCEPT_SWITCH key is handled. Value "1" turns interception on, and any
     * other value, null included, turns it off.
     */
    public static void applyInterceptSwitch(String key ,String switchValue){
        if(TextUtils.equals(key,"CP_LOGIN_INTERCEPT_SWITCH")){
            PublicSettingManager2.getInstance().setBoolean(
                    "PREF_CP_LOGIN_INTERCEPT_SWITCH", TextUtils.equals(switchValue,"1"));
        }
    }

}
