package com.tencent.common.wup;

import com.tencent.mtt.base.wup.RawWupRequest;

import java.util.ArrayList;

/**
 * Several requests sent in one post: a packet of servant {@link #SERVANT} whose function is the
 * request name and whose value "reqs" lists each request's own packet; the answer's "rsps" lists
 * their answers in the same order, and each request's callback gets its own.
 */
public class MultiWUPRequestBase extends WUPRequestBase {
    public static final String SERVANT = "multi";
    public static final String KEY_REQUESTS = "reqs";
    public static final String KEY_RESPONSES = "rsps";

    private final ArrayList<WUPRequestBase> mRequests = new ArrayList<WUPRequestBase>();

    public MultiWUPRequestBase() {
        super(SERVANT, SERVANT);
    }

    @Override
    public void setRequestName(String requestName) {
        super.setRequestName(requestName);
        setFuncName(requestName);
    }

    /** False when the request is null or already in the batch. */
    public boolean addWUPRequest(WUPRequestBase request) {
        if (request == null || mRequests.contains(request)) {
            return false;
        }
        mRequests.add(request);
        return true;
    }

    public boolean addRawRequest(RawWupRequest request) {
        return addWUPRequest(request);
    }

    public ArrayList<WUPRequestBase> getRequests() {
        return mRequests;
    }

    @Override
    public byte[] getPostData() {
        if (mPostData == null) {
            ArrayList<byte[]> packets = new ArrayList<byte[]>();
            for (WUPRequestBase request : mRequests) {
                packets.add(request.getPostData());
            }
            put(KEY_REQUESTS, packets);
        }
        return super.getPostData();
    }
}
