/*
 * Supplies cell and Wi-Fi identifiers for location lookups, each kept in static fields for 60
 * seconds. getCachedCellInfo refreshes the cell cache through fetchCellInfo, which obtains the
 * TelephonyManager once, delegates to CellInfoCollector and reports timing to
 * LocationStatReporter. getLbsCellString formats the cached cell list as text. getWifiSsidList
 * reads Wi-Fi scan results on its own timestamp, keeps up to 40 positive ids and caches them.
 */
package com.tencent.mtt.base.cell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.location.CellRecord;
import com.tencent.mtt.base.location.stat.LocationStatReporter;
import com.tencent.mtt.base.stat.StatManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellWifiScanner {

    private static TelephonyManager telephonyManager = null;

    /**
     * Shared by getCachedCellInfo and getLbsCellString and null only until the first refresh;
     * together with cellCacheTime, in epoch milliseconds, it decides when the next fetch happens.
     */
    private static List<CellRecord> cellInfoCache = null;
    private static long cellCacheTime = 0;

    private static ArrayList<Long> wifiSsidCache = null;
    private static long wifiCacheTime = 0;


    public static List<CellRecord> getCachedCellInfo() {
        int interval =  60 * 1000;
        // Refreshes when nothing has been fetched yet or 60000 ms have passed. An empty result is
        // cached too, so a failed lookup is retried only after the interval.
        if(cellInfoCache == null || System.currentTimeMillis() - cellCacheTime >= interval) {
            List<CellRecord> tmp = fetchCellInfo();
            cellInfoCache = tmp;
            cellCacheTime = System.currentTimeMillis();
            if (tmp == null || tmp.isEmpty()) {
                StatManager.getInstance().reportKey("BALB2");
            } else {
                StatManager.getInstance().reportKey("BALB1");
            }
        }
        return cellInfoCache;
    }

    private static List<CellRecord> fetchCellInfo() {
        // Starts as an empty list, so if CellInfoCollector throws before the assignment the method
        // still returns an empty list rather than null.
        ArrayList<CellRecord> list = new ArrayList<CellRecord>();;
        long startTime = System.currentTimeMillis();
        try {
            // Looked up once from the application context and kept in the static field for later
            // fetches.
            if (telephonyManager == null)
                telephonyManager = (TelephonyManager) ContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            list = CellInfoCollector.getCellInfoList(telephonyManager);

            if (list != null && !list.isEmpty()) {
                boolean supportgse = false;
                for (CellRecord cellData : list) {
                    // Type 1 marks records from the legacy GSM path; whether any such record is
                    // present selects "16" or "17" for the report.
                    if (cellData.getType() == 1) {
                        supportgse = true;
                    }
                }
                long usedTime = System.currentTimeMillis() - startTime;
                LocationStatReporter.report("cell", 1, "1", usedTime, supportgse ? "16" : "17", "");
            } else {
                LogUtils.d("CellWifiMacUtils", "getAllCellData is Empty");
            }
        } catch (Exception e) {
            LogUtils.e("CellWifiMacUtils", e);
            long usedTime = System.currentTimeMillis() - startTime;
            LocationStatReporter.report("cell", 1, "0", usedTime, "", e.getMessage());
        }
        return list;
    }

    public static String getLbsCellString(boolean hasMcc, boolean scanAll) {
        List<CellRecord> cellList = getCachedCellInfo();
        String mLbsCellString = null;
        if (cellList != null && !cellList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Without scanAll, only the first record of the list is written.
            int length = scanAll ? cellList.size() : 1;
            for (int i = 0; i < length; i++) {
                CellRecord cellData = cellList.get(i);
                // hasMcc sets the order of the first two fields. For example, MCC 100, MNC 2, LAC
                // 30 and CID 400 give "100,2,30,400" with hasMcc and "2,100,30,400" without;
                // records are joined by semicolons.
                if (hasMcc) {
                    sb.append(cellData.getMcc()).append(",").append(cellData.getMnc()).append(",");
                } else {
                    sb.append(cellData.getMnc()).append(",").append(cellData.getMcc()).append(",");
                }
                sb.append(cellData.getLac()).append(",").append(cellData.getCid()).append(";");
            }
            // The list is non-empty, so at least one ';' was appended, and this removes the last
            // one.
            sb.setLength(sb.length() - 1);

            mLbsCellString = sb.toString();
            LogUtils.d("", String.format("getLbsCellString %b %b %s", hasMcc, scanAll, mLbsCellString));
        }
        // Null when there are no cell records.
        return mLbsCellString;
    }

    /**
     * Returns a new list on each call. It is empty when the service is missing, Wi-Fi is not
     * enabled, or getWifiState or getScanResults throws; those cases leave the cache untouched, so
     * the next call tries again.
     */
    public static ArrayList<Long> getWifiSsidList() {
        ArrayList<Long> outList = new ArrayList<Long>();
        ArrayList<Long> mWifiSsidList = outList;
        long startTime = System.currentTimeMillis();

        if (wifiSsidCache == null || startTime - wifiCacheTime >= 60 * 1000) {
            WifiManager manager = (WifiManager) ContextHolder.getAppContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null) {
                int state;
                try{
                    state = manager.getWifiState();
                }catch(Exception e){
                    LocationStatReporter.report("wifi", 1, "0", System.currentTimeMillis() - startTime, "", e.getMessage());
                    return mWifiSsidList;
                }
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    List<com.tencent.common.utils.WifiInfo> wifiInfoList = new ArrayList<com.tencent.common.utils.WifiInfo>();
                    List<ScanResult> scanResults;
                    try {
                        scanResults = manager.getScanResults();
                    } catch (Exception e) {
                        LocationStatReporter.report("wifi", 1, "0", System.currentTimeMillis() - startTime, "", e.getMessage());
                        return mWifiSsidList;
                    }
                    if (scanResults != null) {
                        int count = scanResults.size();
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                ScanResult wifiInfo = scanResults.get(i);
                                wifiInfoList.add(new com.tencent.common.utils.WifiInfo(wifiInfo.SSID, wifiInfo.BSSID, wifiInfo.level));
                            }
                            // Entries are sorted with WifiInfo.BySigalLevelComparator before
                            // filtering, so the 40-entry cap keeps the ones that sort first; ids
                            // of 0 or below are skipped.
                            Collections.sort(wifiInfoList, new com.tencent.common.utils.WifiInfo.BySigalLevelComparator());
                            for (int i = 0; i < count; i++) {
                                long ssid = wifiInfoList.get(i).getSsid();
                                if (ssid > 0) {
                                    outList.add(ssid);
                                    if (outList.size() >= 40) {
                                        break;
                                    }
                                }
                            }
                            // After a fresh scan the cache and the returned list are the same
                            // object, whereas a cache hit returns a copy.
                            wifiSsidCache = outList;
                            wifiCacheTime = System.currentTimeMillis();
                            long usedTime = wifiCacheTime - startTime;
                            LocationStatReporter.report("wifi", 1, "1", usedTime, "", "");
                            return mWifiSsidList;
                        }
                    }

                    // No scan results: fall back to the currently connected network
                    try {
                        // Reached when scan results are null or empty. The list is cached even if
                        // no id was added, so another scan waits for the 60-second interval.
                        android.net.wifi.WifiInfo wifiInfo = manager.getConnectionInfo();
                        long ssid = new com.tencent.common.utils.WifiInfo(wifiInfo.getMacAddress(), wifiInfo.getBSSID(), wifiInfo.getLinkSpeed()).getSsid();
                        if (ssid > 0)
                            outList.add(ssid);
                    } catch (Exception e) {
                        LocationStatReporter.report("wifi", 1, "0", System.currentTimeMillis() - startTime, "", e.getMessage());
                    }
                    wifiSsidCache = outList;
                    wifiCacheTime = System.currentTimeMillis();
                }
            }
        } else {
            // Copies the cached ids into the new list, so the caller's list is separate from the
            // cache.
            mWifiSsidList.addAll(wifiSsidCache);
        }

        return mWifiSsidList;
    }

}
