package com.tencent.mtt.external.circle.publisher;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.external.circle.command.WritePostCommand;
import com.tencent.mtt.external.circle.resourceuploader.CirclePublisherUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qb.circle.FieldDetail;
import qb.circle.FieldElement;
import qb.circle.ImageInfo;
import qb.circle.WritePostNewRsp;

/**
 * Sends a publisher's post: uploads the local pictures of its body first (reporting progress),
 * then has the provider build the post with the uploaded addresses and writes it
 * (circlenew/writePost). The result goes to the callback once.
 */
public class PublishSubmitter implements IResourceUploader.UploaderListener, WritePostCommand.PublishCallback {
    /** The circle the post goes to. */
    public static class Request {
        public String circleName;
        public String circleDesc;
        public String circleId;
        public boolean immediate;
    }

    /** The pictures picked for the post, by id: their path and what the picker gave with them. */
    public static class ImageCache {
        private final HashMap<String, Object[]> images = new HashMap<String, Object[]>();

        public synchronized void put(String id, String path, Object extra) {
            images.put(id, new Object[] {path, extra});
        }

        public synchronized void remove(String id) {
            images.remove(id);
        }

        public synchronized int size() {
            return images.size();
        }
    }

    private final PublishRequestProvider provider;
    private final ImageCache imageCache = new ImageCache();
    private PublishCallback callback;
    private Request request;

    public PublishSubmitter(PublishRequestProvider provider) {
        this.provider = provider;
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    /** false when the post is empty (nothing to send). */
    public boolean submit(Request request) {
        PublishParams draft = provider.buildRequest(new PublishRequestProvider.RequestInfo(null));
        if (draft == null || draft.detail == null || isEmpty(draft.detail)) {
            return false;
        }
        this.request = request;
        ArrayList<String> files = localFiles(draft.detail);
        if (files.isEmpty()) {
            send(new HashMap<String, Bundle>());
            return true;
        }
        CirclePublisherUploader uploader = new CirclePublisherUploader();
        uploader.addListener(this);
        for (String path : files) {
            uploader.addFileTask(path, path, null);
        }
        uploader.start();
        return true;
    }

    /** Sends the last submitted post again. */
    public void retry() {
        if (request != null) {
            submit(request);
        }
    }

    private static boolean isEmpty(FieldDetail detail) {
        if (!TextUtils.isEmpty(detail.title)) {
            return false;
        }
        if (detail.elements != null) {
            for (FieldElement e : detail.elements) {
                if (e.type != 1 || !TextUtils.isEmpty(e.text)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static ArrayList<String> localFiles(FieldDetail detail) {
        ArrayList<String> files = new ArrayList<String>();
        if (detail.elements != null) {
            for (FieldElement e : detail.elements) {
                if (e.image != null && !TextUtils.isEmpty(e.image.url) && new File(e.image.url).isFile()
                        && !files.contains(e.image.url)) {
                    files.add(e.image.url);
                }
            }
        }
        return files;
    }

    private void send(Map<String, Bundle> uploads) {
        PublishParams params = provider.buildRequest(new PublishRequestProvider.RequestInfo(uploads));
        FieldDetail detail = params.detail;
        params.circleId = request.circleId;
        params.title = detail.title;
        params.postType = detail.type;
        StringBuilder content = new StringBuilder();
        ArrayList<ImageInfo> pictures = new ArrayList<ImageInfo>();
        if (detail.elements != null) {
            for (FieldElement e : detail.elements) {
                if (e.type == 1 && e.text != null) {
                    if (content.length() > 0) {
                        content.append('\n');
                    }
                    content.append(e.text);
                } else if (e.image != null) {
                    pictures.add(new ImageInfo(e.type, e.image.url, e.image.width, e.image.height, null));
                }
            }
        }
        params.content = content.toString();
        params.pictures = pictures;
        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("businessId", String.valueOf(params.businessId));
        ext.put("isPrivateCircle", params.isPrivateCircle ? "1" : "0");
        if (detail.lbsField != null && detail.lbsField.name != null) {
            ext.put("lbs", detail.lbsField.name);
        }
        params.extInfo = ext;
        new WritePostCommand(params, this).execute();
    }

    @Override
    public void onProgress(int progress) {
        if (callback != null) {
            callback.onProgress(new PublishCallback.Progress(progress, 100));
        }
    }

    @Override
    public void onSuccess(Map<String, Bundle> results) {
        send(results);
    }

    @Override
    public void onFailure(String code) {
        PublishCallback.PublishResult result = new PublishCallback.PublishResult();
        result.status = 1;
        result.code = 3;
        result.responseCode = code;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onSuccess(int sceneId, WritePostNewRsp rsp, PublishParams publisher) {
        PublishCallback.PublishResult result = new PublishCallback.PublishResult();
        result.status = 0;
        result.code = sceneId;
        result.message = rsp.message;
        result.data = rsp.data;
        result.params = publisher;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onFailure(int sceneId, String retMsg, String errMsg) {
        PublishCallback.PublishResult result = new PublishCallback.PublishResult();
        result.status = 1;
        result.code = sceneId;
        result.responseCode = retMsg;
        result.message = errMsg;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
