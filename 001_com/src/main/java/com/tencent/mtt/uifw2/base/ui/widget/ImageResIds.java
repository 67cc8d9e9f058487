package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * The skin resources of one QB widget: the resource ids of its background, text colours and
 * image, kept so that switchSkin can resolve them again. Each part is given as ids per state
 * (normal, pressed, disabled). An image id with a colour id draws the image tinted by the colour;
 * a colour id alone fills with the colour; 0 means none. A pressed or disabled state with no ids
 * of its own shows the normal look (the disabled one at disabledAlpha, 1..254).
 */
public class ImageResIds {

    /** "No resource" in its several names. */
    public static final int NONE = 0;
    public static final int NO_ID = 0;
    public static final int NO_IMAGE = 0;
    public static final int DEFAULT_IMAGE = 0;
    public static final int DEFAULT_MASK = 0;
    public static final int DEFAULT_PRESS = 0;
    public static final int DEFAULT_COLOR_ID = 0;
    public static final int DISABLED_TEXT_COLOR = 0;
    public static final int BG_DEFAULT = 0;
    public static final int BACKGROUND = 0;
    public static final int ITEM_BACKGROUND = 0;
    public static final int LIST_BACKGROUND = 0;
    public static final int LINE_BACKGROUND = 0;
    public static final int defaultBackground = 0;
    public static final int defaultPageBackground = 0;
    public static final int titleBarBackground = 0;

    /** "No resource name": callers compare against these by reference. */
    public static final String NO_NAME = "";
    public static final String DEFAULT_RES_NAME = "";
    public static final String DEFAULT_ICON = "";

    private final View view;

    public boolean isSecondaryHome;
    /** The skin the lookups read: the same flag as isSecondaryHome. */
    public boolean skinMode;
    public boolean useMaskForNightMode;
    /** The look of a gallery's pager (QBGalleryView): 0 plain. */
    public int pagerStyle;
    /** One-shot: the widget drops its next requestLayout. */
    public boolean skipRequestLayout;
    public boolean ignoreNextLayout;

    private int[] backgroundIds;
    private int[] textColorIds;
    private int[] imageIds;

    public ImageResIds(View view, boolean isSecondaryHome) {
        this.view = view;
        this.isSecondaryHome = isSecondaryHome;
        this.skinMode = isSecondaryHome;
    }

    public void setBackgroundIds(int normalImage, int normalColor, int pressImage, int pressColor,
                                 int disabledImage, int disabledAlpha) {
        backgroundIds = new int[]{normalImage, normalColor, pressImage, pressColor, disabledImage, disabledAlpha};
        applyBackground();
    }

    public void setTextColorIds(int normal, int press, int disabled, int disabledAlpha) {
        textColorIds = new int[]{normal, press, disabled, disabledAlpha};
        applyTextColors();
    }

    public void setImageIds(int normalImage, int normalColor, int pressImage, int pressColor,
                            int disabledImage, int disabledAlpha) {
        imageIds = new int[]{normalImage, normalColor, pressImage, pressColor, disabledImage, disabledAlpha};
        applyImage();
    }

    /** Resolves every id set so far again, from the current resources. */
    public void switchSkin() {
        if (backgroundIds != null) {
            applyBackground();
        }
        if (textColorIds != null) {
            applyTextColors();
        }
        if (imageIds != null) {
            applyImage();
        }
    }

    /** Animations are never taken over: the widget applies them itself. */
    public boolean interceptAnimation(Animation animation) {
        return false;
    }

    private void applyBackground() {
        view.setBackgroundDrawable(makeStates(backgroundIds));
    }

    private void applyImage() {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(makeStates(imageIds));
        }
    }

    private void applyTextColors() {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        int[] ids = textColorIds;
        if (ids[0] == 0 && ids[1] == 0 && ids[2] == 0) {
            return;
        }
        int normal = ids[0] != 0 ? ResourceUtils.getColor(ids[0]) : textView.getTextColors().getDefaultColor();
        int pressed = ids[1] != 0 ? ResourceUtils.getColor(ids[1]) : normal;
        int disabled = ids[2] != 0 ? ResourceUtils.getColor(ids[2]) : normal;
        if (ids[3] > 0 && ids[3] < 255) {
            disabled = (disabled & 0x00ffffff) | (((disabled >>> 24) * ids[3] / 255) << 24);
        }
        textView.setTextColor(new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}},
                new int[]{disabled, pressed, pressed, normal}));
    }

    /** The drawable for {normal image, colour, pressed image, colour, disabled image, alpha}. */
    static Drawable makeStates(int[] ids) {
        Drawable normal = make(ids[0], ids[1]);
        Drawable pressed = null;
        if (ids[2] != 0 || ids[3] != 0) {
            pressed = make(ids[2] != 0 ? ids[2] : ids[0], ids[3]);
        }
        Drawable disabled = null;
        if (ids[4] != 0) {
            disabled = make(ids[4], 0);
        } else if (normal != null && ids[5] > 0 && ids[5] < 255) {
            disabled = make(ids[0], ids[1]);
        }
        if (disabled != null && ids[5] > 0 && ids[5] < 255) {
            disabled.setAlpha(ids[5]);
        }
        if (pressed == null && disabled == null) {
            return normal;
        }
        StateListDrawable states = new StateListDrawable();
        if (disabled != null) {
            states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed}, pressed);
            states.addState(new int[]{android.R.attr.state_selected}, pressed);
        }
        states.addState(new int[]{}, normal != null ? normal : new ColorDrawable(0));
        return states;
    }

    /** image tinted by color, or color alone, or null when both are 0. */
    static Drawable make(int imageId, int colorId) {
        if (imageId != 0) {
            Drawable d = ResourceUtils.getDrawable(imageId);
            if (d != null) {
                d = d.mutate();
                if (colorId != 0) {
                    d.setColorFilter(ResourceUtils.getColor(colorId), PorterDuff.Mode.SRC_ATOP);
                }
            }
            return d;
        }
        return colorId != 0 ? new ColorDrawable(ResourceUtils.getColor(colorId)) : null;
    }
}
