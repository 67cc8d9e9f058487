package com.tencent.mtt.browser.db.pub;

import java.util.Date;

/** A row of the skin table. */
public class SkinDownloadRecord {
    public Long id;
    public Integer position;
    public String name;
    public String path;
    public String displayName;
    public Integer state;
    public Integer downloadState;
    public String extInfo;
    public String fileName;
    public Integer type;
    public Integer version;
    public Date createTime;
    public Date updateTime;
    public String size;
    public String downloadSize;
    public String previewUrl;
    public String imageUrl;
    public String fileUrl;
    public Integer status;
    public Integer skinId;
    public String title;

    public SkinDownloadRecord() {
    }

    public SkinDownloadRecord(Long id, Integer position, String name, String path, String displayName, Integer state, Integer downloadState, String extInfo, String fileName, Integer type, Integer version, Date createTime, Date updateTime, String size, String downloadSize, String previewUrl, String imageUrl, String fileUrl, Integer status, Integer skinId) {
        this.id = id;
        this.position = position;
        this.name = name;
        this.path = path;
        this.displayName = displayName;
        this.state = state;
        this.downloadState = downloadState;
        this.extInfo = extInfo;
        this.fileName = fileName;
        this.type = type;
        this.version = version;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.size = size;
        this.downloadSize = downloadSize;
        this.previewUrl = previewUrl;
        this.imageUrl = imageUrl;
        this.fileUrl = fileUrl;
        this.status = status;
        this.skinId = skinId;
    }

    @Override
    public String toString() {
        return "SkinDownloadRecord{" + "id=" + id + ", " + "position=" + position + ", " + "name=" + name + ", " + "path=" + path + ", " + "displayName=" + displayName + ", " + "state=" + state + ", " + "downloadState=" + downloadState + ", " + "extInfo=" + extInfo + ", " + "fileName=" + fileName + ", " + "type=" + type + ", " + "version=" + version + ", " + "createTime=" + createTime + ", " + "updateTime=" + updateTime + ", " + "size=" + size + ", " + "downloadSize=" + downloadSize + ", " + "previewUrl=" + previewUrl + ", " + "imageUrl=" + imageUrl + ", " + "fileUrl=" + fileUrl + ", " + "status=" + status + ", " + "skinId=" + skinId + ", " + "title=" + title + "}";
    }
}
