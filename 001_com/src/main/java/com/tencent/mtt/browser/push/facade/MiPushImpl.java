/*
 * Contract for the implementation that MipushProxy loads through reflection. dexClassImple names
 * the class whose static getInstance supplies it.
 */
package com.tencent.mtt.browser.push.facade;

import android.content.Context;
import android.content.Intent;

public interface MiPushImpl {
    public void regist(Context context);
    public String getRegId(Context context);
    public void processMipushMessage(Intent intent,MipushProcess process) ;
    public static String dexClassImple="com.tencent.mtt.browser.push.external.third.MiPushManager";

}
