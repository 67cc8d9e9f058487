package com.tencent.feedback.eup;

/**
 * Stand-in for the crash SDK's storage/upload limits.
 */
public class CrashStrategyBean {
    private boolean merged;
    private boolean storeCrashSdcard;
    private int crashSdcardMaxSize;
    private int maxStoredNum = 10;
    private int maxUploadNumGprs;
    private int maxUploadNumWifi;
    private int maxLogRow;

    public void setMerged(boolean merged) {
        this.merged = merged;
    }

    public void setStoreCrashSdcard(boolean store) {
        this.storeCrashSdcard = store;
    }

    public void setCrashSdcardMaxSize(int size) {
        this.crashSdcardMaxSize = size;
    }

    public void setMaxStoredNum(int num) {
        this.maxStoredNum = num;
    }

    public int getMaxStoredNum() {
        return maxStoredNum;
    }

    public void setMaxUploadNumGprs(int num) {
        this.maxUploadNumGprs = num;
    }

    public void setMaxUploadNumWifi(int num) {
        this.maxUploadNumWifi = num;
    }

    public void setMaxLogRow(int rows) {
        this.maxLogRow = rows;
    }
}
