package com.tencent.mtt.external.circle.publisher;

import java.util.ArrayList;
import java.util.Map;

import qb.circle.FieldDetail;
import qb.circle.ImageInfo;

/**
 * A post ready to send: the circle, its body (detail) and the fields of the write request taken
 * from it.
 */
public class PublishParams {
    public String circleId;
    public String circleName;
    public String circleDesc;
    public int businessId;
    public boolean canPublishWithoutCircle;
    public boolean isPrivateCircle;
    public FieldDetail detail;
    public String title;
    public String content;
    public ArrayList<ImageInfo> pictures;
    public ArrayList<String> videos;
    public int postType;
    public Map<String, String> extInfo;
}
