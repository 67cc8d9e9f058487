package com.tencent.common.wup;

import com.taf.UniPacket;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.mtt.base.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts one encoded WUP request to its URL and decodes the answer packet. The outcome is left on
 * the task for {@link WUPTaskProxy} to hand to the request callbacks.
 */
public class WUPTask extends Task {
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 20000;

    private final WUPRequestBase mRequest;
    private final byte[] mPostData;
    private volatile boolean mCanceled = false;
    private UniPacket mResponsePacket;
    private long mRequestFlow;
    private long mResponseFlow;

    private final long mSequence;

    public WUPTask(WUPRequestBase request, byte[] postData, long sequence) {
        mRequest = request;
        mPostData = postData;
        mSequence = sequence;
    }

    long getSequence() {
        return mSequence;
    }

    public WUPRequestBase getRequest() {
        return mRequest;
    }

    @Override
    public void cancel() {
        mCanceled = true;
        mStatus = STATUS_CANCELED;
    }

    /** Posts the request, then hands the outcome to the request's callbacks. */
    @Override
    public void doRun() {
        WUPTaskProxy.deliver(this, execute());
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public UniPacket getResponsePacket() {
        return mResponsePacket;
    }

    public long getRequestFlow() {
        return mRequestFlow;
    }

    public long getResponseFlow() {
        return mResponseFlow;
    }

    /** Sends the request; true when an answer packet decoded, else the request holds the reason. */
    public boolean execute() {
        String url = mRequest.getUrl();
        mTaskUrl = url;
        mStatus = STATUS_RUNNING;
        mRequest.setCurrentIP(url);
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/multipart-formdata");
            connection.setFixedLengthStreamingMode(mPostData.length);
            OutputStream out = connection.getOutputStream();
            out.write(mPostData);
            out.close();
            mRequestFlow = mPostData.length;
            mMttRequest = new MttRequestBase();
            mMttRequest.setUrl(url);
            mMttRequest.setMethod(MttRequestBase.REQUEST_METHOD_POST);
            mMttRequest.setIsWupRequest(true);
            mMttRequest.setDownFlow(mPostData.length);
            int status = connection.getResponseCode();
            mMttResponse = new MttResponse();
            mMttResponse.setStatusCode(status);
            mMttResponse.setFlow(connection.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                mRequest.setErrorCode(status);
                throw new IOException("HTTP " + status + " from " + url);
            }
            byte[] body = readAll(connection.getInputStream());
            mResponseFlow = body.length;
            UniPacket packet = new UniPacket();
            packet.setEncodeName(mRequest.getEncodeName());
            packet.decode(body);
            mResponsePacket = packet;
            mRequest.setErrorCode(0);
            mRequest.setExecuteRes((byte) 1);
            mStatus = STATUS_COMPLETED;
            return true;
        } catch (Exception e) {
            if (mRequest.getErrorCode() == 0) {
                mRequest.setErrorCode(e instanceof IOException ? -1 : -3);
            }
            mRequest.setFailedReason(e);
            mRequest.setExecuteRes((byte) 0);
            mFailReason = e;
            mStatus = STATUS_FAILED;
            return false;
        } finally {
            ArrayList<Long> times = new ArrayList<Long>();
            times.add(System.currentTimeMillis() - start);
            mRequest.addNetTime(times);
            if (connection != null && mRequest.getNeedCloseConnection()) {
                connection.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
