package com.tencent.mtt.external.circle.publisher.selectPublisher;

/**
 * A circle as a tile of the circle strip shows it, and whether it is the selected one.
 */
public class CircleItemData {
    public final String circleId;
    public final String circleName;
    public final String iconUrl;
    private boolean selected;

    public CircleItemData(String circleId, String circleName, String iconUrl) {
        this.circleId = circleId;
        this.circleName = circleName;
        this.iconUrl = iconUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
