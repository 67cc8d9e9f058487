/*
 * One unit of boot work with a single execute step.
 */
package com.tencent.mtt.boot.browser;

public interface BootTask {
    void execute();
}
