package com.tencent.mtt.qb2d.engine.node;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of the engine's scene: its children and the world transform (the camera turn).
 */
public class QB2DWorld extends QB2DNode {
    private final ArrayList<QB2DNode> children = new ArrayList<QB2DNode>();

    public synchronized void addChild(QB2DNode child) {
        children.add(child);
    }

    public synchronized void removeAll() {
        for (QB2DNode child : children) {
            child.release();
        }
        children.clear();
    }

    public synchronized List<QB2DNode> getChildren() {
        return new ArrayList<QB2DNode>(children);
    }
}
