package com.tencent.mtt.base.stat.interfaces;

import MTT.CommContentPV;

import com.tencent.mtt.base.stat.CommStatData;

/** Keeps stats in the stat files uploaded over WUP (StatDataManager). */
public interface ExtraStatReporter {
    void saveIfChanged(boolean increase);

    void addStatData(CommStatData data);

    void addContentPV(CommContentPV pv);

    void uploadStatData();

    default void saveExitState(boolean exitFlag) {
        saveIfChanged(exitFlag);
    }

    default void statCommonData(CommStatData data) {
        addStatData(data);
    }

    default void statCommContentPV(CommContentPV pv) {
        addContentPV(pv);
    }
}
