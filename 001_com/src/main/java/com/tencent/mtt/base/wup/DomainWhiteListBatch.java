package com.tencent.mtt.base.wup;

import com.tencent.common.wup.MultiWUPRequestBase;

/**
 * Batch of WUP requests that makes the base class's add method public.
 */
public class DomainWhiteListBatch extends MultiWUPRequestBase {


    public boolean addRequest(RawWupRequest request) {
        return super.addWUPRequest(request);
    }

    
}
