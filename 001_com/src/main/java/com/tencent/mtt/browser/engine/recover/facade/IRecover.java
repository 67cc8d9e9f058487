package com.tencent.mtt.browser.engine.recover.facade;

import com.tencent.mtt.browser.window.BrowserWindow2;

/** Saves the open pages so that they come back after an abnormal exit. */
public interface IRecover {
    void saveWindowState(BrowserWindow2 window);

    void updateWindowIndex(int index, int position);

    void removeAbnormalPage(int selectedId);

    boolean needRecover();

    boolean isRecovering();

    void recover(byte sourceInfo);

    void cancelRecover();

    void clearAbnormalData(boolean clearAll);

    void deleteKilledMark();

    void registerToCooperate();
}
