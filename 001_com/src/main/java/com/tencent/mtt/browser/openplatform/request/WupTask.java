package com.tencent.mtt.browser.openplatform.request;

import com.tencent.mtt.base.task.Task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts one open-platform request body to its URL and keeps the answer; observers hear
 * completion (an HTTP 200 answer) or failure.
 */
public class WupTask extends Task {
    private final byte[] data;
    private HttpsTask request;
    private boolean postRequest = true;
    private int timeout = 20 * 1000;
    private boolean forceSend;
    private boolean connectionClose;
    private String encodeName = "UTF-8";
    private byte[] responseData;
    private int requestType;
    private final ArrayList<String> taskPaths = new ArrayList<String>();
    private volatile boolean canceled;

    public String mRequestName;
    public long mThreadWaitTime;
    public int mErrorCode;
    public ArrayList<Long> mNetTimeList = new ArrayList<Long>();

    public WupTask(byte[] data) {
        this.data = data;
    }

    public void setTaskType(byte type) {
        mTaskType = type;
    }

    public void setRequest(HttpsTask request) {
        this.request = request;
    }

    public HttpsTask getRequest() {
        return request;
    }

    public void setPostRequest(boolean post) {
        this.postRequest = post;
    }

    public void setTimeout(int timeoutMs) {
        this.timeout = timeoutMs;
    }

    public void setUrl(String url) {
        mTaskUrl = url;
    }

    public void setForceSend(boolean forceSend) {
        this.forceSend = forceSend;
    }

    public void setConnectionClose() {
        this.connectionClose = true;
    }

    public void setEncodeName(String encodeName) {
        if (encodeName != null) {
            this.encodeName = encodeName;
        }
    }

    public String getEncodeName() {
        return encodeName;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public int getRequestType() {
        return requestType;
    }

    public ArrayList<String> getTaskPaths() {
        return taskPaths;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void doRun() {
        if (canceled) {
            return;
        }
        mThreadWaitTime = System.currentTimeMillis() - mThreadWaitTime;
        fireObserverEvent(STATUS_RUNNING);
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            taskPaths.add("conn");
            connection = (HttpURLConnection) new URL(mTaskUrl).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(postRequest ? "POST" : "GET");
            connection.setRequestProperty("Content-Type", "application/json; charset=" + encodeName);
            if (connectionClose) {
                connection.setRequestProperty("Connection", "close");
            }
            if (postRequest && data != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                mErrorCode = code;
                taskPaths.add("http" + code);
                fireObserverEvent(STATUS_FAILED);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            responseData = buf.toByteArray();
            mNetTimeList.add(System.currentTimeMillis() - start);
            fireObserverEvent(canceled ? STATUS_CANCELED : STATUS_COMPLETED);
        } catch (Exception e) {
            mErrorCode = -1;
            setFailedReason(e);
            mNetTimeList.add(System.currentTimeMillis() - start);
            fireObserverEvent(STATUS_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
