/*
 * Gathers push-related status values into a map keyed by stat codes for the status protocol
 * extension. The values have mixed types: the two push switches are stored as Booleans, the sync
 * flags as "1"/"0" strings, and CB001 as a Boolean or an error text. CB001 comes from
 * isNotificationAllowed, which reads the post-notification app-op through reflection. Any
 * exception or error there is written into the map instead of being thrown, so getStatus always
 * returns a map.
 */
package com.tencent.mtt.browser.push.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.push.facade.IServiceManager;
import com.tencent.mtt.businesscenter.facade.IStatusProtocolExtension;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension=IStatusProtocolExtension.class)
public class PushStatusProtocolExt implements IStatusProtocolExtension {
    @Override
    public Map<String, Object> getStatus() {
        HashMap<String, Object> map = new HashMap<>();

        map.put("N1",  MultiProcessSettingManager.getInstance().getBoolean("push_global",true));
        map.put("AWNF011", MultiProcessSettingManager.getInstance().getBoolean("push_copy_url_enable", true));
        // The IServiceManager service is looked up again for each key, and both results come from
        // SyncService.
        map.put("BKN14", QBContext.getInstance().getService(IServiceManager.class).isSyncEnabled() ? "1" : "0");
        map.put("BKN13", QBContext.getInstance().getService(IServiceManager.class).isSyncAvailable() ? "1" : "0");

        try {
            // AppOpsManager exists from API 19 on, so older devices get a fixed message instead of
            // a reflective call.
            if (Build.VERSION.SDK_INT >= 19) {
                map.put("CB001", isNotificationAllowed(ContextHolder.getAppContext()));
            } else {
                map.put("CB001",  "API小于18,无法判断");
            }

        } catch (Exception e) {
            map.put("CB001", e.toString());
        } catch (Error e) {
            if (Build.VERSION.SDK_INT < 18) {
                map.put("CB001",  "API小于18,无法判断");
            } else {
                map.put("CB001", e.toString());
            }
        }

        return map;
    }


    /**
     * Calls the hidden checkOpNoThrow with the hidden OP_POST_NOTIFICATION code for this app's uid
     * and package, and returns true only for MODE_ALLOWED. Any reflection failure propagates to
     * the caller.
     */
    public static boolean isNotificationAllowed(Context context) throws Exception {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        if (Build.VERSION.SDK_INT >= 19) {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
        }
        if(appOpsClass == null){
            throw new java.lang.Exception("api版本太低");
        }
        Method checkOpNoThrowMethod = null;
        checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,String.class);
        Field opPostNotificationValue = null;
        opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

        // OP_POST_NOTIFICATION is static, so Field.get ignores the object passed in.
        int value = (Integer)opPostNotificationValue.get(Integer.class);
        return ((Integer)checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

    }



}
