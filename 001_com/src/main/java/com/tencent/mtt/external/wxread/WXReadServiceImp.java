/*
 * Registers an IWXReadService implementation created with CreateMethod.NEW; it adds no fields or
 * methods of its own.
 */
package com.tencent.mtt.external.wxread;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.businesscenter.facade.IWXReadService;

@ServiceImpl(createMethod = CreateMethod.NEW, service = IWXReadService.class)
public class WXReadServiceImp implements IWXReadService {
}
