package com.tencent.mtt.base.wup;

/** The GUID fetch callback under the name some callers import; the interface is {@link GuidFetchCallBack}. */
public interface IGuidFetchCallBack extends GuidFetchCallBack {
    abstract class GuidFetchCallBackStub extends GuidFetchCallBack.GuidFetchCallBackStub implements IGuidFetchCallBack {
    }
}
