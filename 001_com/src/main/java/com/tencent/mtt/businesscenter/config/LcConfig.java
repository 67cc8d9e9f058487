/*
 * Supplies the LC and LCID values, read once from the "lc.conf" asset as properties and replaced
 * by built-in defaults when the asset or a key is missing or empty. getLC and getLCID call
 * loadConfig only while their own field is still empty, so later calls reuse the static fields. It
 * also keeps a WupFactory taken from the IWUPBusiness service on first request.
 */
package com.tencent.mtt.businesscenter.config;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.base.wup.facade.WupFactory;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;
import java.util.Properties;

public class LcConfig {

    private static String lc = "";
    private static String lcId = "";
    private static HashMap<String, String> cache = new HashMap<String, String>();
    private static String buildType = "";

    private static WupFactory wupBusiness;

    public static String getLC() {
        if (TextUtils.isEmpty(lc)) {
            loadConfig();
        }
        return lc;
    }

    public static String getLCID() {
        if (TextUtils.isEmpty(lcId)) {
            loadConfig();
        }
        return lcId;
    }

    /**
     * An exception while loading the asset is printed and treated as no properties. getProperty
     * yields null for an absent key, and the checks below replace null or empty with defaults.
     * Both fields are refreshed together.
     */
    public static void loadConfig() {
        Properties prop = null;
        try {
            prop = FileUtils.loadPropertiesFromAsset("lc.conf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (prop != null) {
            lc = prop.getProperty("LC");
            lcId = prop.getProperty("LCID");
        }
        if (lc == null || lc.length() == 0) {
            lc = "BF3B95F101F6456";
        }

        if (lcId == null || lcId.length() == 0) {
            lcId = "10400";
        }
    }

    public static String getBuildType() {
        // "A", "P" and "RC" match ignoring case, but the "B" prefix test is case-sensitive, so
        // "beta" is returned unchanged. Any unmatched value, including empty, is returned as it
        // is.
        if (buildType != null) {
            if (buildType.equalsIgnoreCase("A")) {
                return "Alpha";
            } else if (buildType.startsWith("B")) {
                return "Beta";
            } else if (buildType.equalsIgnoreCase("P")) {
                return "Preview";
            } else if (buildType.equalsIgnoreCase("RC")) {
                return "Release";
            }
        }
        return buildType;
    }

    public static String getQua() {
        return buildParams(false, null, null);
    }

    public static String buildParams(boolean addAppName, String saTag, String sdk) {
        return "";
    }

    public static WupFactory getWupBusiness() {
        // The factory is looked up through QBContext once and reused on later calls.
        if(wupBusiness == null) {
            wupBusiness =  QBContext.getInstance().getService(IWUPBusiness.class).getWupFactory();
        }
        return wupBusiness;
    }

}
