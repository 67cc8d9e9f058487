package com.tencent.mtt.external.circle.publisher.selectPublisher;

/**
 * The circle a tile selection names (an empty id when the selection was cleared).
 */
public class CircleSelectionInfo {
    public final String circleId;
    public final String circleName;

    public CircleSelectionInfo(String circleId, String circleName) {
        this.circleId = circleId;
        this.circleName = circleName;
    }
}
