package com.tencent.mtt.base.notification.facade;

/** Hears what happens to a tip shown on the desktop. */
public interface DesktopTipCallback {
    void onAutoDismiss(String filterData);

    void onDelete(String filterData);

    boolean onClick(String filterData);

    void onClose(String filterData);
}
