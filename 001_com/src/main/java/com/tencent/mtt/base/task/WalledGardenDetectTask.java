package com.tencent.mtt.base.task;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * Tells whether the network reaches the internet or stops at a sign-in page (a "walled garden"):
 * it asks the check address (setting "key_walled_garden_url") for an empty 204 answer. Result 0:
 * open internet; 1: something else answered (a sign-in page); -1: no answer.
 */
public class WalledGardenDetectTask extends Task {
    private volatile int mResult = -1;
    private volatile Requester mRequester;

    public WalledGardenDetectTask() {
        mTaskUrl = PublicSettingManager2.getInstance().getString("key_walled_garden_url",
                "http://connectivitycheck.gstatic.com/generate_204");
        mMttRequest = RequesterFactory.getMttRequestBase();
        mMttRequest.setUrl(mTaskUrl);
        mMttRequest.setMethod(MttRequestBase.REQUEST_METHOD_GET);
        mMttRequest.setInstanceFollowRedirects(false);
    }

    public int getResult() {
        return mResult;
    }

    @Override
    public void doRun() {
        fireObserverEvent(STATUS_RUNNING);
        Requester requester = RequesterFactory.getRequester();
        mRequester = requester;
        try {
            mMttResponse = requester.execute(mMttRequest);
            mResult = mMttResponse.getStatusCode() == 204 ? 0 : 1;
            fireObserverEvent(STATUS_COMPLETED);
        } catch (Exception e) {
            mFailReason = e;
            mResult = -1;
            fireObserverEvent(STATUS_FAILED);
        } finally {
            requester.close();
        }
    }

    @Override
    public void cancel() {
        Requester requester = mRequester;
        if (requester != null) {
            requester.abort();
        }
    }
}
