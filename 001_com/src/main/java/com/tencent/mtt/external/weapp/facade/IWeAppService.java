/*
 * Declares an empty service interface, marked with @Service.
 */
package com.tencent.mtt.external.weapp.facade;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IWeAppService {
}
