package com.tencent.mtt.browser.file.facade;

/** The cloud drive of the file manager module. */
public interface IWeiyunManager {
    boolean shareFileToWeiyun();

    void continueInterruptedUploadTask();
}
