package com.tencent.mtt.browser.download.business;

/**
 * A flow-controlled download of one type (1 upgrade, 4 push): how often the server has delayed
 * it, when it may run, and whether it has run.
 */
public class DownloadStatusInfo {
    public byte type;
    public int flowCtrlNum;
    public long timeToExecute;
    public boolean hasBeenExecuted;
}
