/*
 * Translates action id strings into integer stat codes for StatReporter. A fixed table built in
 * the constructor covers the known ids, and ids starting with 0007 are computed from their numeric
 * value. Anything else, including null or a non-numeric 0007 id, yields -1. The instance is
 * created lazily on the first getInstance call.
 */
package com.tencent.mtt.base.stat;

import android.text.TextUtils;

import java.util.HashMap;

public class StatIdMapper {
    private static StatIdMapper instance = null;
    /**
     * Filled once by initMap; several ids share a code, e.g. 000800 and 000900 both map to 15.
     */
    private HashMap<String, Integer> statCodeMap = null;

    private StatIdMapper() {
        initMap();
    }

    public static StatIdMapper getInstance() {
        if (instance == null) {
            instance = new StatIdMapper();
        }
        return instance;
    }

    // action id -> stat code
    private void initMap() {
        statCodeMap = new HashMap<String, Integer>();

        statCodeMap.put("000200", 2);
        statCodeMap.put("000300", 3);
        statCodeMap.put("000400", 4);
        statCodeMap.put("000500", 17);
        statCodeMap.put("000600", 1);
        statCodeMap.put("000800", 15);
        statCodeMap.put("000900", 15);

        statCodeMap.put("001203", 5);
        statCodeMap.put("001204", 5);

        statCodeMap.put("001401", 20);

        statCodeMap.put("001402", 7);

        statCodeMap.put("001403", 20);

        statCodeMap.put("001404", 19);
        statCodeMap.put("001405", 18);

        statCodeMap.put("001700", 8);

        statCodeMap.put("001901", 14);

        statCodeMap.put("002000", 16);

        statCodeMap.put("010101", 11);
        statCodeMap.put("010102", 11);
        statCodeMap.put("010103", 11);

        statCodeMap.put("030000", 12);

        statCodeMap.put("002600", 23);

        statCodeMap.put("020100", 24);

        statCodeMap.put("000901", 25);
        statCodeMap.put("000902", 26);
        statCodeMap.put("000903", 34);

        statCodeMap.put("020200", 27);

        statCodeMap.put("030001", 29);

        statCodeMap.put("030002", 30);

        // Native page
        statCodeMap.put("native_page", -2);

        statCodeMap.put("020300", 80);

        statCodeMap.put("030003", 31);

        statCodeMap.put("030004", 28);

        statCodeMap.put("030005", 32);

        statCodeMap.put("000201", 33);

        statCodeMap.put("030007", 72);

        statCodeMap.put("030006", 71);

        statCodeMap.put("030008", 36);
        statCodeMap.put("030009", 37);
        statCodeMap.put("030010", 38);
        statCodeMap.put("030012", 39);

        statCodeMap.put("030013", 61);
        statCodeMap.put("030018", 75);

        statCodeMap.put("030014", 76);
        statCodeMap.put("030015", 77);
        statCodeMap.put("030016", 78);
        statCodeMap.put("030017", 78);
        statCodeMap.put("030019", 79);

        statCodeMap.put("030021", 62);
        statCodeMap.put("030022", 63);
        statCodeMap.put("030023", 64);

        // The empty id maps to -1 explicitly, the same value getStatCode returns for unknown ids.
        statCodeMap.put("", -1);
    }

    /**
     * Looks up the table first, falls back to the 0007 rule, and turns a miss or any exception
     * into -1. A null action misses the table and fails the prefix check, so it also gives -1.
     */
    public int getStatCode(String action) {
        int retValue = -1;
        try {
            if (statCodeMap == null) {
                initMap();
            }
            Integer val = statCodeMap.get(action);
            if (val == null) {
                if (isDynamicCode(action)) {
                    val = mapDynamicCode(action);
                }
            }
            if (val == null) {
                retValue = -1;
            } else {
                retValue = val.intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            retValue = -1;
        }
        return retValue;
    }

    private boolean isDynamicCode(String action) {
        // Only the prefix is checked here, so non-numeric ids such as 0007ab still pass on to
        // parsing.
        return (action != null && action.startsWith("0007"));
    }

    // 0007xx ids map to 40 + offset from 000700
    private int mapDynamicCode(String action) {
        // Parses the whole id as decimal, so 000712 gives 712 - 700 = 12 and a code of 52; a
        // non-numeric tail such as 0007ab throws, is swallowed and returns -1.
        int retValue = -1;
        if (!TextUtils.isEmpty(action)) {
            try {
                int sourceBase = Integer.parseInt("000700");
                int sourceOffset = Integer.parseInt(action) - sourceBase;

                retValue = 40 + sourceOffset;
            } catch (Exception e) {
            }
        }
        return retValue;
    }
}
