/*
 * Declares a service that reports whether the SIM feature is available.
 */
package com.tencent.mtt.external.tencentsim.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface ITencentSimService {
    boolean isSimAvailable();
}
