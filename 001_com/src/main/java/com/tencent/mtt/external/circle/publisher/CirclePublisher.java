package com.tencent.mtt.external.circle.publisher;

/**
 * The publisher's statistics keys, and the state of the last publish: 0 sent, -1 its result being
 * handled, -999 done.
 */
public class CirclePublisher {
    public static volatile int publishState = -999;

    public static final String STAT_ANONYMOUS = "CPPUB_ANONYMOUS";
    public static final String STAT_IMAGE_PICKED = "CPPUB_IMAGE_PICKED";
    public static final String STAT_INSERT_IMAGE = "CPPUB_INSERT_IMAGE";
    public static final String STAT_LBS = "CPPUB_LBS";
    public static final String STAT_LBS_CLICK = "CPPUB_LBS_CLICK";
    public static final String STAT_LBS_RESULT = "CPPUB_LBS_RESULT";
    public static final String STAT_NOT_ANONYMOUS = "CPPUB_NOT_ANONYMOUS";
    public static final String STAT_OPEN_IMAGE_PICKER = "CPPUB_OPEN_IMAGE_PICKER";
    public static final String STAT_PUBLISH = "CPPUB_PUBLISH";
    public static final String STAT_TAGGED = "CPPUB_TAGGED";
    public static final String STAT_TAG_2 = "CPPUB_TAG_2";
    public static final String STAT_TAG_3 = "CPPUB_TAG_3";
    public static final String STAT_TAG_4 = "CPPUB_TAG_4";
    public static final String STAT_TAG_5 = "CPPUB_TAG_5";
    public static final String STAT_TYPE_1 = "CPPUB_TYPE_1";
    public static final String STAT_TYPE_2 = "CPPUB_TYPE_2";
    public static final String STAT_VOTE_CONFIRM = "CPPUB_VOTE_CONFIRM";
}
