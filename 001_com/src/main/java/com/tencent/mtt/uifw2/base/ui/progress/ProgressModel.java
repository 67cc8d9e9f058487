package com.tencent.mtt.uifw2.base.ui.progress;

/**
 * Something with progress: getProgress out of getMax.
 */
public interface ProgressModel {

    int getProgress();

    int getMax();
}
