package com.tencent.mtt.external.circle.facade;

/**
 * Receives the topic the user picked in the topic window ("#topic#"), or null when none was.
 */
public interface TopicCallback {
    void insertColoredText(String topic);
}
