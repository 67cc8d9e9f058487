/*
 * Builds an Intent that opens a permission settings screen by comparing Build.MANUFACTURER,
 * ignoring case, against fixed constants and picking the matching vendor PermissionIntent. Any
 * other manufacturer, or any failure while building, falls back to DefaultPermissionIntent. It
 * also offers two small device checks: a match against two of the constants and an API-level range
 * test.
 */
package com.tencent.mtt.base.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.mtt.base.utils.permission.intent.DefaultPermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.HuaweiPermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.MeizuPermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.OppoPermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.PermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.VivoPermissionIntent;
import com.tencent.mtt.base.utils.permission.intent.XiaomiPermissionIntent;

public class PermissionIntentHelper {

    /**
     * Read once when the class is initialised; every check in this class compares against this
     * cached value.
     */
    private static final String manufacturer = Build.MANUFACTURER;

    public static String getManufacturer() {
        return manufacturer;
    }

    /**
     * 获取应用权限界面的Intent，用于通过startActivity跳转到相应页面
     */
    public static Intent getPermissionIntent(Activity context) {
        // Starts as the default so that a manufacturer matching none of the constants still gets
        // its intent from the same createIntent call below.
        PermissionIntent intent = new DefaultPermissionIntent(context);
        try {
            //按厂商选择对应的权限设置页面，其他ROM使用默认页面
            if (PermissionIntentHelper.HUAWEI.equalsIgnoreCase(manufacturer)) {
                intent = new HuaweiPermissionIntent(context);
            } else if (PermissionIntentHelper.OPPO.equalsIgnoreCase(manufacturer)) {
                intent = new OppoPermissionIntent(context);
            } else if (PermissionIntentHelper.VIVO.equalsIgnoreCase(manufacturer)) {
                intent = new VivoPermissionIntent(context);
            } else if (PermissionIntentHelper.XIAOMI.equalsIgnoreCase(manufacturer)) {
                intent = new XiaomiPermissionIntent(context);
            } else if (PermissionIntentHelper.MEIZU.equalsIgnoreCase(manufacturer)) {
                intent = new MeizuPermissionIntent(context);
            }
            // Any exception from a vendor constructor or from createIntent lands in the catch,
            // which builds a fresh default intent; an exception from that default call is not
            // caught and reaches the caller.
            return intent.createIntent();
        } catch (Exception e) {
            Log.e("Permissions4M", "手机品牌为：" + manufacturer + "异常抛出，：" + e.getMessage());
            return new DefaultPermissionIntent(context).createIntent();
        }
    }

    public static boolean isMeizuOrXiaomi() {
        return PermissionIntentHelper.getManufacturer().equalsIgnoreCase(PermissionIntentHelper.MEIZU)
                || PermissionIntentHelper.getManufacturer().equalsIgnoreCase(PermissionIntentHelper.XIAOMI);
    }

    public static boolean isLollipop() {
        // True only on API 21 and 22: LOLLIPOP is 21 and M is 23, so level 23 and above fail the
        // upper bound.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    private static final String HUAWEI = "HUAWEI";
    private static final String OPPO = "OPPO";
    private static final String VIVO = "vivo";
    private static final String XIAOMI = "XIAOMI";
    private static final String MEIZU = "meizu";

}
