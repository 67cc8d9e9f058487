/*
 * Empty interface registered through the Service annotation; it declares no methods.
 */
package com.tencent.mtt.browser.video.feeds.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IFeedsVideoService
{
}
