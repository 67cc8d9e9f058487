package com.tencent.mtt.base.task;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.task.TaskScheduler;

/**
 * One HTTP request run as a task: start() runs it on the scheduler's pool, and the callback gets
 * the response (to read there) or the failure. A URL without a scheme is taken as http.
 */
public class NetworkTask extends Task {
    /** Hears the response (status not checked) or the failure (-1: no response). */
    public interface NetworkTaskCallback {
        void onTaskSuccess(MttRequestBase request, MttResponse response);

        void onTaskFailed(MttRequestBase request, int errorCode);
    }

    private final NetworkTaskCallback mCallback;
    private volatile Requester mRequester;
    private volatile boolean mCanceled;

    public NetworkTask(String url, NetworkTaskCallback callback) {
        this(url, MttRequestBase.REQUEST_METHOD_GET, callback);
    }

    public NetworkTask(String url, byte method, NetworkTaskCallback callback) {
        mCallback = callback;
        mTaskUrl = url;
        mMttRequest = RequesterFactory.getMttRequestBase();
        mMttRequest.setUrl(url != null && url.indexOf("://") < 0 ? "http://" + url : url);
        mMttRequest.setMethod(method);
    }

    public NetworkTask(String url, byte[] postData, NetworkTaskCallback callback) {
        this(url, MttRequestBase.REQUEST_METHOD_POST, callback);
        setPostData(postData);
    }

    public void setRequestProperty(String name, String value) {
        mMttRequest.addHeader(name, value);
    }

    public void setPostData(byte[] data) {
        mMttRequest.setMethod(MttRequestBase.REQUEST_METHOD_POST);
        mMttRequest.setPostData(data);
    }

    public void setPostData(IPostDataBuf data) {
        mMttRequest.setMethod(MttRequestBase.REQUEST_METHOD_POST);
        mMttRequest.setPostData(data);
    }

    public void setConnectTimeout(int timeoutMillis) {
        mMttRequest.connectTimeout = timeoutMillis;
    }

    public void setReadTimeout(int timeoutMillis) {
        mMttRequest.readTimeout = timeoutMillis;
    }

    public void start() {
        TaskScheduler.getInstance().execute(this);
    }

    @Override
    public void doRun() {
        if (mCanceled) {
            return;
        }
        fireObserverEvent(STATUS_RUNNING);
        Requester requester = RequesterFactory.getRequester();
        mRequester = requester;
        try {
            mMttResponse = requester.execute(mMttRequest);
            if (mCanceled) {
                return;
            }
            if (mCallback != null) {
                mCallback.onTaskSuccess(mMttRequest, mMttResponse);
            }
            fireObserverEvent(STATUS_COMPLETED);
        } catch (Exception e) {
            mFailReason = e;
            if (!mCanceled) {
                if (mCallback != null) {
                    mCallback.onTaskFailed(mMttRequest, -1);
                }
                fireObserverEvent(STATUS_FAILED);
            }
        } finally {
            requester.close();
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
        Requester requester = mRequester;
        if (requester != null) {
            requester.abort();
        }
        fireObserverEvent(STATUS_CANCELED);
    }
}
