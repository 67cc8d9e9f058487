package com.tencent.mtt.businesscenter.facade;

/** Service of the WeChat article reader (it declares no members). */
public interface IWXReadService {
}
