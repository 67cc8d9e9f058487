/*
 * Empty service interface marked with @Service; it declares no methods.
 */
package com.tencent.mtt.browser.usercenter;

import com.tencent.common.manifest.annotation.Service;

@Service
public interface IUserCenterService {
}
