/*
 * Uploads one local file in segments through a remote file-share service. upload() opens the file,
 * describes it by name, size and MD5, and sends a first request whose reply carries a file key, a
 * segment size and the file info. Each later reply goes to handleResponse, which reads the next
 * segment at the offset the server reports and sends it. The transfer is a chain of requests and
 * callbacks, not a loop. The open RandomAccessFile, fileKey, bindObject and cancelled flag are
 * shared across that chain, and the listener hears progress, success with the returned URL, or
 * failure.
 */
package com.tencent.mtt.browser.share.export.lan;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.share.export.protocol.MTT.FileShareFileInfo;
import com.tencent.mtt.browser.share.export.protocol.MTT.FileShareGetExtractNumReq;
import com.tencent.mtt.browser.share.export.protocol.MTT.FileShareGetExtractNumRsp;
import com.tencent.mtt.browser.share.export.protocol.MTT.FileShareUploadFileReq;
import com.tencent.mtt.browser.share.export.protocol.MTT.FileShareUploadFileRsp;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class FileUploader {
    UploadListener listener;
    Object bindObject;
    File file = null;
    private boolean cancelled = false;
    private RandomAccessFile randomFile = null;
    private String fileKey = null;

    /**
     * Request type tags: sendRequest sets one on each request, and WupCallback switches on it to
     * tell which reply it is reading.
     */
    final  byte extractType = 1;
    final  byte uploadType = 2;

    class WupCallback implements IWUPRequestCallBack {

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {
            // The return code may be null; both null and any non-zero value go to the failure
            // branch below.
            Integer returnCode = ret.getReturnCode();
            Object oRsp = ret.get("rsp");
            if (returnCode != null && returnCode == 0) {
                switch (request.getType()) {
                    case extractType:
                        if (oRsp != null && oRsp instanceof FileShareGetExtractNumRsp) {
                            handleResponse(oRsp);
                        }
                        break;
                    case uploadType:
                        // Any non-null upload reply is passed on; if it is not an upload response,
                        // handleResponse finds no info and does nothing.
                        if (oRsp != null) {
                            handleResponse(oRsp);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (listener != null) {

                    listener.onFailure(bindObject, file.getName());
                }
            }
        }

        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
            if (listener != null) {
                listener.onFailure(bindObject, file.getName());
            }
        }
    }

    /**
     * One callback object serves both request types, since each request carries its type tag.
     */
    private WupCallback callback = new WupCallback();

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the per-upload state first, so the same uploader can start another file after a
     * finished or cancelled one.
     */
    public void upload(File wantUploadFile, Object obj) {
        this.file = wantUploadFile;
        this.cancelled = false;
        this.fileKey = null;
        this.bindObject = obj;
        try {
            randomFile = FileUtils.openRandomAccessFile(this.file);
        } catch (IOException e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.onFailure(this.bindObject, wantUploadFile.getName());
            }

            return;
        }
        FileShareFileInfo info = new FileShareFileInfo();
        info.e = file.length();
        info.d = file.length();
        // The MD5 is computed only for non-empty files; a zero-length file sends the literal
        // "NULL" instead.
        if(info.d > 0)
          info.b = Md5Utils.getMD5(file);
        else
          info.b = "NULL";
        info.a = file.getName();

        ArrayList<FileShareFileInfo> list = new ArrayList<FileShareFileInfo>();
        list.add(info);

        FileShareGetExtractNumReq req = new FileShareGetExtractNumReq();
        req.b = QBContext.getInstance().getService(IConfigService.class).buildUserBase(7);
        req.a = list;

        sendRequest(extractType, "fileshare", "getExtractNum4FileShare", "req", req);
    }

    /**
     * Both reply types yield a segment size, a file info and an offset; the first reply always
     * starts at offset 0 and also stores the file key used by every later segment.
     */
    void handleResponse(Object rsp) {
        // A cancelled upload ends silently: no listener callback is made and no further segment is
        // sent.
        if (cancelled) return;

        int seg = 0;
        long offset = 0L;
        FileShareFileInfo info = null;
        if (rsp instanceof FileShareGetExtractNumRsp) {
            FileShareGetExtractNumRsp extractRsp = (FileShareGetExtractNumRsp) rsp;
            seg = (int) extractRsp.c;
            info = extractRsp.e.get(0);
            fileKey = extractRsp.a;
        } else if (rsp instanceof FileShareUploadFileRsp) {
            FileShareUploadFileRsp uploadRsp = (FileShareUploadFileRsp) rsp;
            seg = (int) uploadRsp.b;
            info = uploadRsp.a;
            offset = uploadRsp.c;
        }
        if (info != null) {
            // The upload is complete once the offset reaches the total size d. A zero-length file
            // therefore succeeds on the first reply, with no upload request.
            if (offset >= info.d) {
                try {
                    if (randomFile != null) {
                        randomFile.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (listener != null) {
                    //info.c 是网络返回的 fileUrl
                    listener.onSuccess(this.bindObject, info.a, info.c);
                }
                LogUtils.d("FileUpload", "fileUrl:" + info.c);
            } else {
                if (listener != null)
                    listener.onProgress(bindObject, (int) ((offset * 100l) / file.length()));
                try {
                    byte[] buf = null;
                    // Each chunk is one segment, trimmed at the end of the file: with seg 65536, d
                    // 100000 and offset 65536, the sum is not below d, so the buffer is 34464
                    // bytes.
                    if (offset + seg < info.d) {
                        buf = new byte[seg];
                    } else {
                        buf = new byte[(int) (info.d - offset)];
                    }
                    randomFile.seek(offset);
                    int readLen = randomFile.read(buf);

                    FileShareUploadFileReq uploadReq = new FileShareUploadFileReq();
                    uploadReq.e = QBContext.getInstance().getService(IConfigService.class).buildUserBase(7);
                    uploadReq.c = readLen;
                    uploadReq.d = offset;
                    // A read shorter than one segment, or end of file, marks this chunk as the
                    // last one (1); otherwise 0.
                    uploadReq.f = (short) (readLen == -1 || readLen < seg ? 1 : 0);
                    uploadReq.b = this.fileKey;
                    uploadReq.a = info;
                    uploadReq.g = buf;

                    // Cancellation is checked again here, because cancel() may have run while the
                    // chunk was being read.
                    if (!cancelled) {
                        sendRequest(uploadType, "fileshare", "uploadFile4FileShare", "req", uploadReq);
                    }
                } catch (IOException e) {
                    try {
                        if (randomFile != null) {
                            randomFile.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure(this.bindObject, info.a);
                    }
                }

            }
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * 取消上传
     */
    public void cancel() {
        // Only sets a flag: a request already sent still completes, but its reply is then ignored.
        cancelled = true;
    }

    /**
     * Every callback site checks for null, so after this call the upload goes on without any
     * notifications.
     */
    public void detachListener() {
        this.listener = null;
    }

    /**
     * Each request is sent encrypted, answered through the shared callback, and tagged with its
     * type and the current bindObject.
     */
    private void sendRequest(byte type, String server, String fun, String uniName, Object sobj) {
        RawWupRequest request = new RawWupRequest();
        request.setServerName(server);
        request.setFuncName(fun);
        request.put(uniName, sobj);
        request.setRequestCallBack(callback);
        request.setNeedEncrypt(true);
        request.setType(type);
        request.setBindObject(bindObject);
        request.setClassLoader(this.getClass().getClassLoader());
        WUPTaskProxy.send(request);
    }
}
