package com.tencent.mtt.browser.window.templayer;

/**
 * The business proxy a page frame is injected with: the host side of its temp layer.
 */
public interface IBusinessProxy extends TempLayerHost {
}
