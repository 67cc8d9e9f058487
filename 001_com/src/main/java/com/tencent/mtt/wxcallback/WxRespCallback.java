/*
 * Callback interface that receives a WeChat open SDK response object.
 */
package com.tencent.mtt.wxcallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public abstract interface WxRespCallback
{
  public abstract void callback(BaseResp paramBaseResp);
}
