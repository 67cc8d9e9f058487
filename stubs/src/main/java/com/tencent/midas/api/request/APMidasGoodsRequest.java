package com.tencent.midas.api.request;

/** Stand-in for the Midas billing SDK's request to buy goods named by a goods-token URL. */
public class APMidasGoodsRequest extends APMidasBaseRequest {
    public String goodsTokenUrl;
    public int tokenType;
}
