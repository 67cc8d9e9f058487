package com.tencent.mtt.browser.dynamic;

import com.tencent.common.manifest.annotation.Service;

/** The dynamic light window service. */
@Service
public interface IDynamicWindowService {
}
