/*
 * Static helpers that build button backgrounds from TBSResources drawables looked up by name. One
 * kind is a state list keyed on the pressed, focused and enabled states, and the other is a stack
 * of layers. Empty names are skipped rather than looked up.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.tencent.tbs.common.resources.TBSResources;

public class VideoButtonResourceCreater {


    /**
     * A leading minus means the state must be absent, so the normal set matches an enabled view
     * that is neither focused nor pressed, and the disable set matches any disabled view.
     */
    public static int[] mNormalState = new int[] { -android.R.attr.state_focused, -android.R.attr.state_pressed, android.R.attr.state_enabled };
    public static int[] mPressState  = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
    public static int[] mFocusState = new int[] { android.R.attr.state_focused, android.R.attr.state_enabled };
    public static int[] mDisableState = new int[] { -android.R.attr.state_enabled };

    /**
     * Uses normal for the normal, focus and disable images and pressed for the pressed image, and
     * returns null when normal is empty.
     */
    public static Drawable createStateDrawable(String normal, String pressed) {
        return TextUtils.isEmpty(normal) ? null : createStateDrawable("video_transparent", normal, pressed, normal, normal);
    }

    public static Drawable createStateDrawable(String defaultRes, String normal, String pressed, String focus, String disable) {
        StateListDrawable sld = new StateListDrawable();

        Drawable normalDrawable = TextUtils.isEmpty(normal) ? null : TBSResources.getDrawable(normal);
        Drawable pressDrawable  = TextUtils.isEmpty(pressed) ? null : TBSResources.getDrawable(pressed);
        Drawable focusDrawable  = TextUtils.isEmpty(focus) ? null : TBSResources.getDrawable(focus);
        Drawable disableDrawable  = TextUtils.isEmpty(disable) ? null : TBSResources.getDrawable(disable);

        if (normalDrawable != null) {
            sld.addState(mNormalState, normalDrawable);
        }
        // StateListDrawable picks the first entry that matches, so a view that is both pressed and
        // focused shows the pressed image because that entry is added before focus. If every name
        // is empty, the list holds no states.
        if (pressDrawable != null) {
            sld.addState(mPressState, pressDrawable);
        }
        if (focusDrawable != null) {
            sld.addState(mFocusState, focusDrawable);
        }
        if (disableDrawable != null) {
            sld.addState(mDisableState, disableDrawable);
        }

        return sld;
    }

    public static Drawable createLayerDrawable(String... drawableStrs) {
        // Returns null for a null or empty array, and otherwise builds one layer per name, with
        // the first name drawn at the bottom.
        if (drawableStrs == null || drawableStrs.length <= 0) return null;
        Drawable[] layers = new Drawable[drawableStrs.length];
        for (int i = 0; i < drawableStrs.length; i++) {
            layers[i] = TBSResources.getDrawable(drawableStrs[i]);
        }
        return new LayerDrawable(layers);
    }

    public static Drawable createLayerDrawable(Drawable... drawables) {
        if (drawables == null || drawables.length <= 0) return null;
        return new LayerDrawable(drawables);
    }
}
