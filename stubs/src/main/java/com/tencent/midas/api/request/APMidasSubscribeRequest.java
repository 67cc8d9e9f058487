package com.tencent.midas.api.request;

/** Stand-in for the Midas billing SDK's request to subscribe to a monthly service. */
public class APMidasSubscribeRequest extends APMidasBaseRequest {
    public String serviceCode;
    public String serviceName;
    public String productId;
    public String remark;
    public boolean autoPay;
}
