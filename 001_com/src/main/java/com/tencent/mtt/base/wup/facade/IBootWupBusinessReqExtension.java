package com.tencent.mtt.base.wup.facade;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.util.List;

/** Adds its own requests to the business batch sent at WUP boot. */
@Extension
public interface IBootWupBusinessReqExtension {
    List<RawWupRequest> provideBusinessRequests();
}
