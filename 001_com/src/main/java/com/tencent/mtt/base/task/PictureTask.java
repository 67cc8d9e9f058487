package com.tencent.mtt.base.task;

import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.Requester;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.utils.FileUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one picture over HTTP. The body is read by onResponse (by default into
 * getResponseData()); on failure mThrowable, mErrorCode and mStatusCode say why. Pictures of 1 MB
 * or more are listed for crash reports (getLargeImageList).
 */
public class PictureTask extends Task {
    private static final int LARGE_IMAGE = 1024 * 1024;
    private static final int LARGE_IMAGE_KEEP = 10;
    private static final List<String> sLargeImages = new ArrayList<String>();

    public Throwable mThrowable;
    public int mErrorCode;
    public Integer mStatusCode;
    private byte[] mResponseData;
    private volatile Requester mRequester;
    private volatile boolean mCanceled;

    /** background: wait for TaskScheduler's background work; referer may be null; type is mTaskType. */
    public PictureTask(String url, TaskObserver observer, boolean background, String referer, byte type) {
        mTaskUrl = url;
        mTaskType = type;
        mIsBackgroundTask = background;
        addObserver(observer);
        mMttRequest = RequesterFactory.getMttRequestBase();
        mMttRequest.setUrl(url);
        mMttRequest.setMethod(MttRequestBase.REQUEST_METHOD_GET);
        if (referer != null) {
            mMttRequest.setReferer(referer);
        }
    }

    public void setConnectionClose() {
        mMttRequest.addHeader("Connection", "close");
    }

    /** Tells the server the app also decodes the SharpP picture format. */
    public void acceptSharpP(boolean accept) {
        mMttRequest.addHeader("Accept", accept ? "image/sharpp,image/webp,image/*,*/*;q=0.8" : "image/webp,image/*,*/*;q=0.8");
    }

    public byte[] getResponseData() {
        return mResponseData;
    }

    public static List<String> getLargeImageList() {
        synchronized (sLargeImages) {
            return new ArrayList<String>(sLargeImages);
        }
    }

    /** Reads the body; true when the picture was taken. */
    protected boolean onResponse(InputStream response) throws Exception {
        ByteBuffer buffer = FileUtils.toByteArray(response);
        if (buffer == null) {
            return false;
        }
        byte[] data = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, data, 0, data.length);
        mResponseData = data;
        if (data.length >= LARGE_IMAGE) {
            synchronized (sLargeImages) {
                sLargeImages.add(mTaskUrl + "(" + data.length + ")");
                if (sLargeImages.size() > LARGE_IMAGE_KEEP) {
                    sLargeImages.remove(0);
                }
            }
        }
        return true;
    }

    @Override
    public void doRun() {
        if (mCanceled) {
            return;
        }
        fireObserverEvent(STATUS_RUNNING);
        Requester requester = RequesterFactory.getRequester();
        mRequester = requester;
        boolean ok = false;
        try {
            mMttResponse = requester.execute(mMttRequest);
            mStatusCode = mMttResponse.getStatusCode();
            if (mStatusCode == 200 && mMttResponse.getInputStream() != null) {
                ok = onResponse(mMttResponse.getInputStream());
            } else {
                mErrorCode = mStatusCode;
            }
        } catch (Exception e) {
            mThrowable = e;
            mFailReason = e;
            mErrorCode = -1;
        } finally {
            requester.close();
        }
        if (!mCanceled) {
            fireObserverEvent(ok ? STATUS_COMPLETED : STATUS_FAILED);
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
