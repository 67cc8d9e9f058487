package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;

import java.util.ArrayList;
import java.util.HashMap;

/** One stat file's worth of data (wup_data_<id % 5>.dat): app infos, content PVs and common stats. */
class StatRecord {
    static final String VERSION = "000001";

    String version = VERSION;
    int id = 0;
    long time = 0;
    ArrayList<STCommonAppInfo> appInfos = new ArrayList<STCommonAppInfo>();
    HashMap<String, CommContentPV> contentPvs = new HashMap<String, CommContentPV>();
    HashMap<String, CommStatData> statDatas = new HashMap<String, CommStatData>();

    /** A copy whose lists and maps can be written while the original keeps changing. */
    StatRecord copy() {
        StatRecord r = new StatRecord();
        r.version = version;
        r.id = id;
        r.time = time;
        r.appInfos = new ArrayList<STCommonAppInfo>(appInfos);
        r.contentPvs = new HashMap<String, CommContentPV>(contentPvs);
        r.statDatas = new HashMap<String, CommStatData>(statDatas);
        return r;
    }
}
