package com.tencent.mtt.browser.homepage.facade;

import com.tencent.common.manifest.annotation.Extension;

/**
 * A page that can stand as the browser's home page.
 */
@Extension
public interface IHomePageExtension {
}
