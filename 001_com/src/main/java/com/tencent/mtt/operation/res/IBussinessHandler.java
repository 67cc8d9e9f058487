/*
 * Plug-in contract for one business, driven by OperationBussiness. An implementation creates and
 * sends WUP requests, parses responses and pushes into maps of ResponseInfo keyed by string, and
 * exposes flags that decide which actions trigger it. OperationBussiness calls parseResponse on
 * success, onRequestSent on failure, release after each processed batch and reset to cancel.
 */
package com.tencent.mtt.operation.res;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.io.Serializable;
import java.util.HashMap;

@Extension
public interface IBussinessHandler {
    @Nullable
    public abstract RawWupRequest createRequest(@NonNull String funcName);

    public abstract int getBussinessId();

    @Nullable
    public abstract RawWupRequest getRequest();

    public abstract void release();

    /**
     * Returns a long that OperationBussiness hands back to its own caller unchanged.
     */
    public abstract long sendRequest(@Nullable WUPRequestBase wupRequest, @Nullable WUPResponseBase wupResponse, String user);

    public abstract void reset();

    @Nullable
    public abstract SparseArray<Long> getActionIntervals();

    public abstract int getQbActionFlag();

    public abstract int getReqFlag();

    /**
     * Bit 1 turns on removal of expired tasks after each processed batch.
     */
    public abstract int getStatusFlags();

    public abstract boolean isNeedCheckVersion();

    public abstract void onRequestSent(@Nullable WUPRequestBase wupRequest);

    @Nullable
    public abstract HashMap<String, ResponseInfo> parsePushMsg(@Nullable Serializable serializable);

    @Nullable
    public abstract HashMap<String, ResponseInfo> parseResponse(@Nullable WUPRequestBase wupRequest, @Nullable WUPResponseBase wupResponse);
}
