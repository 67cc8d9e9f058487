/*
 * Keeps the circle topic red-dot flag in the shared public settings store, behind one eagerly
 * created instance.
 */
package com.tencent.mtt.external.circle;

import com.tencent.mtt.settings.PublicSettingManager2;

public class CircleSettings {

    private static final CircleSettings instance = new CircleSettings();
    public static CircleSettings getInstance () {
        return instance;
    }

    public void setRedDot(boolean value) {
        PublicSettingManager2.getInstance().setBoolean("key_comment_topic_red_dot", value);
    }

    public boolean isRedDot () {
        // Returns true when the flag was never written, so the dot shows until setRedDot(false) is
        // called.
        return PublicSettingManager2.getInstance().getBoolean("key_comment_topic_red_dot", true);
    }

}
