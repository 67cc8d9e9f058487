package com.tencent.mtt.browser.feeds.facade;

import com.tencent.common.manifest.annotation.Extension;

/**
 * A feeds parameter set, bound in the manifest under the feeds channel it is for.
 */
@Extension
public interface IFeedsParamExtension {
}
