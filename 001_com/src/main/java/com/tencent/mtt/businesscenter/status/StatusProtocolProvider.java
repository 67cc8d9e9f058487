/*
 * Builds the status key/value map sent by the status protocol and decides when a report should go
 * out. getProtocolMap returns empty maps for groups 0 and 1. Any other group merges statuses from
 * every IStatusProtocolExtension with built-in settings values, all converted to strings by
 * putStatus. shouldReport throttles reports using per-instance flags plus timestamps persisted per
 * group, allowing a repeat once the calendar day has changed.
 */
package com.tencent.mtt.businesscenter.status;

import android.text.TextUtils;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.interfaces.IStatusProtocolProvider;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.businesscenter.facade.IStatusProtocolExtension;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StatusProtocolProvider implements IStatusProtocolProvider{

    /**
     * Group 2 reads and sets hasReportedType2. Every other non-zero group reads hasReportedType1,
     * but only group 1 sets it.
     */
    private boolean hasReportedType2 = false;
    private boolean hasReportedType1 = false;

    @Override
    public HashMap<String, String> getProtocolMap(int antiGroup) {
        HashMap<String, String> result = null;
        switch (antiGroup) {
            case 0:
                result = createEmptyMap();
                break;
            case 1:
                result = createDefaultMap();
                break;
            default:
                // Any throwable while building is swallowed, so the caller gets null instead of a
                // partial map.
                try {
                    result = buildStatusMap();
                }catch (Throwable t){
                }
                break;
        }
        return result;
    }

    /**
     * Booleans become "1" or "0", Strings are stored as given, and Integers become decimal text.
     * Null values, other types such as Long, and a null map are skipped silently. A repeated key
     * overwrites the earlier value.
     */
    private static void putStatus(HashMap<String,String> map,String key,Object value){
        if(map!=null && value!=null){
            if(value instanceof Boolean){
                map.put(key, "" + (((Boolean) value ? 1 : 0)));
            }else if(value instanceof String){
                map.put(key,(String)value);
            }else if(value instanceof Integer){
                map.put(key,""+(Integer)value);
            }
        }
    }

    /**
     * @see IStatusProtocolExtension
     * 一定要小心,可能会出现崩溃
     */

    private static HashMap<String,String> buildStatusMap(){
        HashMap<String, String> statusMapStr = new HashMap<String, String>();
        // Extensions are asked in the order the manifest returns them. One that throws contributes
        // nothing and the rest still run. The built-in statuses below are written afterwards, so
        // they override extension values under the same keys.
        IStatusProtocolExtension[] exts = AppManifest.getInstance().queryExtensions(IStatusProtocolExtension.class);
        if(exts!=null && exts.length>0){
            for(IStatusProtocolExtension extension : exts){
                if(extension!=null) {
                    Map<String,Object> retMap = null;
                    try {
                        retMap = extension.getStatus();
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    if(retMap!=null ) {
                        Set<Map.Entry<String, Object>> entries = retMap.entrySet();
                        if (entries != null) {
                            for (Map.Entry<String, Object> entry : entries) {
                                if (entry != null) {
                                    putStatus(statusMapStr, entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * 以下为自定义status
         */
        PublicSettingManager2 publicSettingManager = PublicSettingManager2.getInstance();
        UserSettingManager userSettingManager = UserSettingManager.getInstance();

        String polarisPackageName = BrowserFeatureHolder.getInstance().getPackageName();
        // N73 becomes "1" only when the feature holder's package name matches the fixed name,
        // ignoring case.
        boolean needAddN73 = !TextUtils.isEmpty(polarisPackageName) && polarisPackageName.equalsIgnoreCase("com.tencent.xiafan");
        putStatus(statusMapStr, "N73",new Boolean(needAddN73));

        if (BrowserFeatureHolder.getInstance().isX5ProxySupported()) {
            putStatus(statusMapStr, "N92", new Boolean(userSettingManager.getBoolean("mKey4EnableX5Proxy", true)));
        }
        // Phone layout forces type 1; otherwise the setting is used, defaulting to 1. Only types 1
        // to 3 write ADHF100; any other value leaves the key out.
        int nRollToType = BaseSettings.getInstance().isPhoneLayout() ? 1
                : PublicSettingManager2.getInstance().getInt("key_home_feeds_update_mode", 1);
        switch (nRollToType) {
        case 1:
            putStatus(statusMapStr, "ADHF100", 1);
            break;
        case 2:
            putStatus(statusMapStr, "ADHF100", 2);
            break;
        case 3:
            putStatus(statusMapStr, "ADHF100", 3);
            break;
        default:
            break;
        }

        // This writes N92 on every call, overwriting the conditional entry above with the same
        // setting's value, so N92 is always present.
        if (userSettingManager.getBoolean("mKey4EnableX5Proxy", true)) {
            putStatus(statusMapStr, "N92", 1);
        } else {
            putStatus(statusMapStr, "N92", 0);
        }
        boolean bSwitch = publicSettingManager.getBoolean("key_mainactivity_imm_status_bar", false);
        // AWNC001 uses 1 and 2, not 1 and 0, unlike the Boolean statuses.
        putStatus(statusMapStr, "AWNC001",(bSwitch ? 1 : 2));

        // 地理位置权限
        boolean bGivenPermission =  PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION");
        putStatus(statusMapStr, "CAHP02",(bGivenPermission));

        return statusMapStr;
    }

    private static HashMap<String,String> createEmptyMap(){
        return new HashMap<String, String>();
    }

    private static HashMap<String,String> createDefaultMap() {
        return new HashMap<String, String>();
    }

    @Override
    public boolean shouldReport(int antiGroup) {
        boolean result = true;

        // Group 0 always reports and touches neither the flags nor the stored timestamps.
        if (antiGroup == 0) {
            return true;
        }

        if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            if (antiGroup == 2) {
                result = !hasReportedType2;
            } else {
                result = !hasReportedType1;
            }
            if (!result) {
                // Both the stored time and the current time are formatted as yyyy-MM-dd strings,
                // and differing strings permit a report. A missing key reads as 0L, which never
                // matches today. Example: a last report at 23:59 and a check at 00:01 the next day
                // differ, so a report goes out after two minutes.
                result = !StringUtils.isStringEqual(ActivityUtils.formatDate(PublicSettingManager2.getInstance()
                        .getLong("key_last_report_status_protocal_" + antiGroup, 0L), "yyyy-MM-dd"),
                        ActivityUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                if (result) {
                    LogUtils.d("StatusProtocolProvider", "check should report, has not report today, do report");
                }
            }

            // Answering yes also records the current time and sets the flag, so the call itself
            // uses up the slot. Two calls on the same day in one instance return true, then false.
            if (result) {
                PublicSettingManager2.getInstance().setLong("key_last_report_status_protocal_" + antiGroup,
                        System.currentTimeMillis());

                if (antiGroup == 2) {
                    hasReportedType2 = true;
                } else if (antiGroup == 1) {
                    hasReportedType1 = true;
                }
            }
        } else {
            // Outside the process accepted by ThreadUtils for the app context, groups other than 0
            // never report.
            result = false;
        }

        return result;
    }
}
