/*
 * Uploads one file to the circle service in sequential chunks over a dedicated WUP connection and
 * reports progress, success or failure to an UploadListener. execute opens the connection and asks
 * the session manager for a session. onSessionReady opens the file, counts the chunks and sends
 * chunk 0. Each reply in onResponse either carries the final file URL, which ends the upload, or
 * carries the file id and token that later chunks echo back. Only one chunk is in flight at a
 * time, and the read offset, chunk counters and stream are shared across these callbacks;
 * onUploadSuccess and onUploadFailed both close the stream and the connection.
 */
package com.tencent.mtt.external.circle.command;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.taf.UniPacket;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.connection.Connection;
import com.tencent.mtt.base.connection.ConnectionCloseListener;
import com.tencent.mtt.base.connection.ConnectionListener;
import com.tencent.mtt.base.wup.WupConnection;
import com.tencent.mtt.base.wup.WupRequestCallback;
import com.tencent.mtt.external.circle.facade.ICircleSessionManager;
import com.tencent.mtt.external.circle.implement.CircleSessionManager;
import com.tencent.mtt.external.circle.publisher.PublishStats;
import com.tencent.mtt.external.circle.resourceuploader.CPUploaderException;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.utils.Apn;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import qb.circle.ClientFileItem;
import qb.circle.FileFragment;
import qb.circle.FileUploadReq;
import qb.circle.FileUploadRsp;
import qb.circle.UserSession;

public class UploadCommand implements WupRequestCallback, UploadTask, ICircleSessionManager.SessionCallback {

    public int fileSize;
    private String filePath;
    private UploadInfo info;
    private String name;
    private int type;

    private UploadListener listener;

    private final int chunkSize;
    private final byte[] chunkBuffer;

    private int offset;          // 当前上传到的位置
    /**
     * Total chunk count, the file size divided by the chunk size and rounded up; it is the upper
     * bound that onResponse checks completedChunks against.
     */
    private int chunkCount;
    /**
     * Also serves as the seq of the next chunk, since onResponse increments it right before
     * calling uploadChunk.
     */
    private int completedChunks; // 已经上传成功的chunk数

    private boolean cancelled;
    /**
     * File id and token taken from the server's reply to the previous chunk, and attached to every
     * chunk after the first.
     */
    private String serverFileId;
    private String serverToken;
    private UserSession session;
    private BufferedInputStream inputStream;

    // 性能数据相关
    private final ArrayList<Long> timings = new ArrayList<Long>();
    /**
     * startTime marks when the current chunk was sent, so onResponse can record each chunk's round
     * trip; connectTime marks the call to execute and is used for the total duration.
     */
    private long startTime;
    private long connectTime;
    private String apnInfo;

    // wup 相关
    private final Object lock = new Object();
    /**
     * Every read and write of wupConnection goes through lock; once disconnect nulls it,
     * uploadChunk skips the send.
     */
    private WupConnection wupConnection = null;
    private byte connectionState = 0;
    private int requestId = 0;
    private boolean finished = false;
    private boolean failed = false;
    private boolean connected = false;

    private int retryLimit = 2;
    /**
     * Request id for the next packet; it advances only when a packet was actually handed to the
     * connection.
     */
    private int nextRequestId = 1;

    public UploadCommand(String path, UploadInfo resource, int type, UploadListener listener) {
        this.filePath = path;
        this.info = resource;
        this.name = resource.fileName;
        this.type = type;
        this.listener = listener;

        // Type 3 uses 512 KB chunks and every other type uses 64 KB; the buffer matches the chunk
        // size, so one read yields at most one chunk.
        if (this.type == 3) {
            chunkSize = 512 * 1024;// 512k
            chunkBuffer = new byte[512 * 1024];
        } else {
            chunkSize = 64 * 1024;// 64k
            chunkBuffer = new byte[64 * 1024];
        }
    }

    @Override public void onSessionFailed(int requestId, int sceneId, String errMsg) {
        PublishStats.report(1, name, type, "SESSION-" + errMsg);
        if (listener != null) {
            listener.onFailure("SESSION-" + errMsg);
        }
    }

    /**
     * Reads the next chunk at the current offset and wraps it in a FileUploadReq with its byte
     * range, sequence number and MD5, then sends it. The reply arrives in onResponse, which calls
     * this method again for the following chunk.
     */
    private void uploadChunk(int seq) {
        notifyProgress();

        startTime = System.currentTimeMillis();
        if (inputStream == null) {
            Logs.d("UploadCommand", "mStream == null");
            PublishStats.report(1, name, type, "SEND-STEAM-NULL");
            onUploadFailed("SEND-STEAM-NULL");
            return;
        } else {
            boolean sFinished = false;
            try {
                int startPos = offset;
                int endPos;

                // When at most one chunk's worth of bytes remains, this read is the last one, and
                // the finally block closes the stream after the send. For example, with 64 KB
                // chunks and 22528 bytes left, the flag is set.
                int available = inputStream.available();
                if (available <= chunkSize) {
                    sFinished = true;
                }

                // A read can return fewer bytes than the buffer holds, as the last chunk does; -1
                // means nothing was left, and the upload fails.
                int readBytes = inputStream.read(chunkBuffer);
                if (-1 != readBytes) {

                    endPos = startPos + readBytes;
                } else {
                    PublishStats.report(1, name, type, "SEND-READ-0");
                    onUploadFailed("SEND-READ-0");
                    return;
                }

                // Trims the buffer to the bytes actually read, so the payload and its MD5 cover
                // only this chunk.
                byte[] chunk = Arrays.copyOf(chunkBuffer, readBytes);

                FileUploadReq req = new FileUploadReq();

                req.session = session;
                req.fileItem = new ClientFileItem();
                req.fileItem.chunkCount = chunkCount;// 文件切片总数
                req.fileItem.uniqueId = "";
                req.fileItem.uploadType = type;
                req.fileItem.encryptType = 0;
                req.fileItem.uploadKey = info.uploadKey;
                req.fileItem.filePath = info.filePath;
                req.fileItem.fileType = info.fileType;
                req.fileItem.fileName = name;
                if (seq > 0) {// 第2,3,...,n片需要将第一次返回的fileId和fileToken上传回去
                    req.fileItem.fileId = serverFileId;
                    req.fileItem.fileToken = serverToken;
                }

                req.fileItem.fragment = new FileFragment();
                req.fileItem.fragment.start = startPos;// 区间起始位置
                // end is start plus the bytes read; for example, the second 64 KB chunk spans
                // 65536 to 131072.
                req.fileItem.fragment.end = endPos;    // 区间结束位置
                req.fileItem.fragment.seq = seq;       // 上传次序，第几片
                req.fileItem.fragment.data = chunk;    // 数据
                req.fileItem.fragment.md5 = ByteUtils.byteToHexString(Md5Utils.getMD5(chunk));// 数据md5

                Log.d("UploadCommand", seq + "," + name + ",send ");
                // Cancellation is checked only here, before each send; a cancelled upload closes
                // the stream and the connection without calling the listener.
                if (!cancelled) {

                    // The request class's package becomes the protocol class-name prefix on both
                    // the packet and the connection.
                    String prefs = getCallerPackage(req);
                    UniPacket packet = new UniPacket();
                    packet.setEncodeName("UTF-8");
                    packet.setServantName("circle");
                    packet.setFuncName("uploadFile");
                    packet.setRequestId(nextRequestId);
                    packet.setProtocolClassNamePrefs(prefs);
                    packet.put("stReq", req);

                    synchronized (lock) {
                        if (wupConnection != null) {
                            wupConnection.setProtocolPrefs(prefs);
                            wupConnection.send(packet);
                            nextRequestId++;
                        }
                    }
                    // Advancing the offset makes the next chunk's range start where this one
                    // ended.
                    offset += readBytes;

                } else {
                    Log.d("UploadCommand", seq + "," + name + ",canceled");
                    closeStream();
                    disconnect();
                }
            } catch (Exception e) {
                // Any exception in this step is reported to the cooperate service, wrapped in a
                // CPUploaderException, and ends the upload with EXCEPTION.
                PublishStats.report(1, name, type, "EXCEPTION");
                CPUploaderException e2 = new CPUploaderException("CPUloaderEx:" + name, e);
                QBContext.getInstance().getService(ICooperateService.class)
                    .reportException(Thread.currentThread(), e2, "", null);
                onUploadFailed("EXCEPTION");
            } finally {
                if (sFinished) {
                    closeStream();
                }
            }
        }
    }

    private void notifyProgress() {
        if (listener != null) {
            listener.onProgress(getProgress());
        }
    }

    /**
     * Closes the stream, passes the URL and serial number to the listener, reports success with
     * the size, network info and timings, then drops the connection.
     */
    private void onUploadSuccess(String url, String fileId) {
        Log.d("UploadCommand", name + "onUpdateSuccess url=" + url);
        closeStream();
        if (listener != null) {
            listener.onSuccess(url, fileId);
        }
        PublishStats.reportUpload(true, name, type, fileSize, apnInfo, timings);
        disconnect();
    }

    /**
     * Same teardown as on success, except that the listener gets the failure reason and the report
     * is marked as failed.
     */
    private void onUploadFailed(String msg) {
        Log.d("UploadCommand", name + "onUploadFailed reason=" + msg);
        closeStream();
        if (listener != null) {
            listener.onFailure(msg);
        }
        PublishStats.reportUpload(false, name, type, fileSize, apnInfo, timings);
        disconnect();
    }

    /**
     * Nulls the stream after closing it, so the null check in uploadChunk treats it as gone.
     */
    private void closeStream() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute() {
        // connectTime is taken before connecting, so the duration buckets in onResponse include
        // connection and session setup.
        connectTime = System.currentTimeMillis();
        // The connection is opened before the session is requested; uploadChunk sends only if
        // wupConnection is still set when the session arrives.
        connect();
        CircleSessionManager.getInstance().requestSession(false, this);
    }

    @Override
    public float getProgress() {
        // Percentage of acknowledged chunks; for example, 1 of 3 gives 33.3, and the last chunk is
        // counted only when its URL arrives.
        return completedChunks * 100f / chunkCount;
    }

    @Override
    public void cancel() {
        // Only sets the flag; the upload stops the next time uploadChunk checks it, before another
        // chunk is sent.
        cancelled = true;
    }

    @Override
    public String toString() {
        return "[" + completedChunks + "/" + chunkCount + "]";
    }

    /**
     * Handles each chunk reply. A missing or non-zero return code fails the upload, and a reply
     * with a file URL completes it. A reply without a URL stores the file id and token and sends
     * the next chunk while chunks remain.
     */
    @Override
    public void onResponse(UniPacket packet) {
        long currentTime = System.currentTimeMillis();
        Log.d("UploadCommand", "rsp 0 time=" + (currentTime - connectTime));
        // Round trip of this chunk, measured from the moment uploadChunk sent it.
        timings.add(currentTime - startTime);
        requestId = packet.getRequestId();
        Integer ret = (Integer) packet.get("");
        if (ret == null || ret != 0) {
            String strRet = "" + ret;
            PublishStats.report(1, name, type, strRet);
            Log.d("CPUploadTask", "0,response failed:rsp is " + ret);
            onUploadFailed(strRet);
        } else {

            FileUploadRsp rsp = (FileUploadRsp) packet
                .get("stRsp", false, FileUploadRsp.class.getClassLoader());
            if (rsp != null) {
                String url = rsp.fileInfo.fileUrl;
                if (!TextUtils.isEmpty(url)) {
                    completedChunks += 1;
                    notifyProgress();
                    onUploadSuccess(rsp.fileInfo.fileUrl, rsp.fileInfo.serialNo);
                    Log.d("CPUploadTask", "upload suc 1 :" + name);
                    Log.d("CPUploadTask", "upload suc 2 :" + rsp.fileInfo.fileUrl);

                    long pastTime = currentTime - connectTime;
                    String desc = "";
                    // Buckets the total time since execute for the success report; for example, 45
                    // s falls in -30, while 8 s leaves the tag empty.
                    if (pastTime > 60 * 1000) {
                        desc = "-60";
                    } else if (pastTime > 30 * 1000) {
                        desc = "-30";
                    } else if (pastTime > 10 * 1000) {
                        desc = "-10";
                    }
                    PublishStats.report(0, name, type, desc);
                } else {
                    // completedChunks doubles as the next seq: after chunk 0 is acknowledged it
                    // becomes 1, and chunk 1 is sent.
                    if (completedChunks < chunkCount) {
                        this.serverFileId = rsp.fileInfo.fileId;
                        serverToken = rsp.fileInfo.fileToken;
                        completedChunks += 1;
                        uploadChunk(completedChunks);
                    } else {
                        // A reply without a URL after every chunk has been counted fails the
                        // upload with URL.
                        PublishStats.report(1, name, type, "URL");
                        Log.d("CPUploadTask", "0,response failed:rsp sFileUrl is null");
                        onUploadFailed("URL");
                    }
                }
            } else {
                PublishStats.report(1, name, type, "RSP");
                Log.d("CPUploadTask", "0,response failed:rsp is null");
                onUploadFailed("RSP");
            }
        }
    }

    @Override
    public void onError(Throwable throwable, int i) {
        // 网络异常
    }

    @Override
    public void onRequestStart() {
        PublishStats.report(1, name, type, "TCP-SEND");
        onUploadFailed("TCP-SEND");
    }

    @Override
    public void onRequestEnd() {
        timings.add((long) -1);
        PublishStats.report(1, name, type, "TCP-WUP");
        onUploadFailed("TCP-WUP");
    }

    /**
     * 获取wup连接
     */
    private void connect() {
        // Creates the connection once, with this object as its request callback plus close and
        // failure listeners, and connects it if not yet connected. An OutOfMemoryError while
        // connecting drops the connection and fails the upload.
        LogUtils.d("UploadCommand", name + " Connect...");

        if (connected) {
            return;
        }
        synchronized (lock) {
            if (wupConnection == null) {
                wupConnection = new WupConnection();
                connectionState = 0;
                wupConnection.setType((byte) 1);
                wupConnection.setRequestCallback(this);
                wupConnection.setCloseListener(new ConnectionCloseListener() {
                    @Override public void onClosed(Exception e) {
                        // 链接断开了
                        onUploadFailed("TCP-WUP-CLOSE");
                    }
                });
                wupConnection.setConnectionListener(new ConnectionListener() {
                    @Override public void onSuccess(Connection connection) {
                    }

                    @Override public void onFailure(Connection connection, Exception e) {
                        // IOException failures are only logged; any other exception fails the
                        // upload with TCP-WUP-CLOSE, the same reason used when the connection
                        // closes.
                        if (e instanceof IOException) {
                            Logs.d("UploadCommand", "IOException");
                        } else {
                            onUploadFailed("TCP-WUP-CLOSE");
                        }
                    }
                });
            }

            if (!wupConnection.isConnected()) {
                try {
                    wupConnection.connect(0L);
                } catch (OutOfMemoryError err) {
                    wupConnection = null;
                    onUploadFailed("TCP-WUP-OO");
                }
            }
        }
    }

    /**
     * 主动关闭当前连接状态
     */
    public void disconnect() {
        // Closes and nulls the connection under lock; later sends are skipped, and a later connect
        // would build a new one.
        synchronized (lock) {
            if (wupConnection != null) {
                wupConnection.close();
                wupConnection = null;
            }
        }
    }

    /**
     * Opens the file and rounds the chunk count up: for example, 153600 bytes in 64 KB chunks is 2
     * full chunks plus 22528 bytes, so 3. If the file is missing, the stream stays null and
     * uploadChunk(0) fails with SEND-STEAM-NULL.
     */
    @Override public void onSessionReady(int reqId, @NonNull UserSession session) {
        this.session = session;
        try {
            // 计算文件总块数
            File file = new File(filePath);
            fileSize = (int) file.length();
            inputStream = new BufferedInputStream(new FileInputStream(file));
            chunkCount =
                fileSize % chunkSize == 0 ? fileSize / chunkSize : fileSize / chunkSize + 1;

        } catch (FileNotFoundException e) {
            Logs.e("UploadCommand", e);
        }

        try {
            // Network info for the final report; any exception falls back to unknown.
            apnInfo = Apn.getApnInfo(ContextHolder.getAppContext());
        } catch (Exception e) {
            apnInfo = "unknown";
        }

        uploadChunk(0);
        // Reported after the first chunk has either been sent or has failed.
        PublishStats.report(2, name, type, null);
    }

    /**
     * Returns the package name of the object's class for use as the protocol prefix. It returns
     * empty when the object is null, when the name cannot be read, or when it equals one of the
     * listed names ignoring case. FileUploadReq, in qb.circle, yields qb.circle.
     */
    private static String getCallerPackage(Object object) {
        String prefs = "";
        if (object == null) {
            return prefs;
        }

        try {
            prefs = object.getClass().getPackage().getName();
        } catch (Exception e) {
            prefs = "";
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(prefs)) {
            prefs = "";
        } else if (prefs.equalsIgnoreCase("MTTGP") || prefs.equalsIgnoreCase("MTT")
            || prefs.equalsIgnoreCase("TIRI") || prefs.equalsIgnoreCase("circle")
            || prefs.equalsIgnoreCase("AppMarket")) {
            prefs = "";
        }

        return prefs;
    }
}
