package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A button made of an image and a label, side by side (STYLE_HORIZONTAL, the default and 1 or 2)
 * or the image above the label (STYLE_VERTICAL, 3). Each part stays hidden until it is given
 * content. It is also checkable: once setChecked or setOnCheckedChangeListener is used on a button
 * with no image of its own, the image shows a check box and a click toggles it.
 */
public class QBCheckBox extends QBLinearLayout implements Checkable {

    public static final int STYLE_HORIZONTAL = 1;
    public static final int STYLE_VERTICAL = 3;

    /** The image; iconView is the same view. */
    public final QBImageView imageView;
    public final QBImageView iconView;
    /** The label; titleView and labelView are the same view. */
    public final QBTextView textView;
    public final QBTextView titleView;
    public final QBTextView labelView;

    private boolean mChecked;
    private boolean mBoxMode;
    private boolean mHasImage;
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public QBCheckBox(Context context) {
        this(context, STYLE_HORIZONTAL, true);
    }

    public QBCheckBox(Context context, int style) {
        this(context, style, true);
    }

    public QBCheckBox(Context context, int style, boolean isSecondaryHome) {
        super(context, isSecondaryHome);
        setOrientation(style == STYLE_VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        imageView = new QBImageView(context, isSecondaryHome);
        imageView.setDuplicateParentStateEnabled(true);
        imageView.setVisibility(View.GONE);
        iconView = imageView;
        textView = new QBTextView(context, isSecondaryHome) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                // Text set on the label itself shows it too.
                if (!TextUtils.isEmpty(text)) {
                    setVisibility(View.VISIBLE);
                }
            }
        };
        textView.setDuplicateParentStateEnabled(true);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.GONE);
        titleView = textView;
        labelView = textView;
        addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    // ---- checking

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        useBox();
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(null, checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /** The listener is called with a null button and the new state. */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        useBox();
        mOnCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        if (mBoxMode) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, new int[]{android.R.attr.state_checked});
        }
        return state;
    }

    public int getBoxWidth() {
        useBox();
        Drawable d = imageView.getDrawable();
        return d != null ? d.getIntrinsicWidth() : LayoutParams.WRAP_CONTENT;
    }

    public int getBoxHeight() {
        useBox();
        Drawable d = imageView.getDrawable();
        return d != null ? d.getIntrinsicHeight() : LayoutParams.WRAP_CONTENT;
    }

    private void useBox() {
        if (mBoxMode) {
            return;
        }
        mBoxMode = true;
        if (!mHasImage) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked},
                    getResources().getDrawable(android.R.drawable.checkbox_on_background));
            box.addState(new int[]{}, getResources().getDrawable(android.R.drawable.checkbox_off_background));
            imageView.setImageDrawable(box);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    // ---- image

    private QBImageView image() {
        mHasImage = true;
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

    public void setIcon(Drawable drawable) {
        image().setImageDrawable(drawable);
    }

    public void setIconId(int image) {
        image().setImageNormalIds(image);
    }

    public void setImageId(int image) {
        image().setImageNormalIds(image);
    }

    public void setImageIds(int image, int color, int pressImage, int pressColor) {
        image().setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    public void setImageNormalPressIds(int image, int color, int pressImage, int pressColor) {
        image().setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    public void setMenuIcon(Drawable drawable) {
        setIcon(drawable);
    }

    public void setIconDrawable(Drawable drawable) {
        setIcon(drawable);
    }

    public void setImageNormalIds(int image, int color) {
        image().setImageNormalIds(image, color);
    }

    public void setImageNormalPressDisableIds(int image, int color, int pressImage, int pressColor) {
        image().setImageNormalPressIds(image, color, pressImage, pressColor);
    }

    /** Shows image as the box, tinted by tint (a colour value, 0 for none); clicks then toggle. */
    public void setCheckDrawable(int image, int tint) {
        mBoxMode = true;
        Drawable d = ResourceUtils.getDrawable(image);
        if (d != null && tint != 0) {
            d = d.mutate();
            d.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
        image().setImageDrawable(d);
    }

    public void setIconWidth(int width) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = width;
        imageView.setLayoutParams(lp);
    }

    public void setIconSize(int width, int height) {
        LayoutParams lp = (LayoutParams) imageView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    public void setImageSize(int width, int height) {
        setIconSize(width, height);
    }

    /** The gap between image and label. */
    public void setIconTextGap(int gap) {
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        if (getOrientation() == LinearLayout.VERTICAL) {
            lp.topMargin = gap;
        } else {
            lp.leftMargin = gap;
        }
        textView.setLayoutParams(lp);
    }

    public void setImageTextSpacing(int gap) {
        setIconTextGap(gap);
    }

    public void setIconPadding(int gap) {
        setIconTextGap(gap);
    }

    public void setTextPadding(int gap) {
        setIconTextGap(gap);
    }

    // ---- label

    private QBTextView label() {
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    public void setText(String text) {
        label().setText(text);
    }

    public void setLabel(String text) {
        setText(text);
    }

    public void setLabelText(String text) {
        setText(text);
    }

    public void setMenuText(String text) {
        setText(text);
    }

    /** In pixels. */
    public void setTextSize(int px) {
        textView.setTextSize(px);
    }

    public void setTextSize(float px) {
        setTextSize(Math.round(px));
    }

    public void setLabelTextSize(int px) {
        setTextSize(px);
    }

    public void setLabelSize(int px) {
        setTextSize(px);
    }

    public void setMenuTextSize(int px) {
        setTextSize(px);
    }

    public void setTextColorNormalIds(int color) {
        textView.setTextColorNormalIds(color);
    }

    public void setTextColorId(int color) {
        textView.setTextColorNormalIds(color);
    }

    public void setTextColorNormalPressDisableIds(int color, int pressColor, int disabledColor, int disabledAlpha) {
        textView.setTextColorNormalPressDisableIds(color, pressColor, disabledColor, disabledAlpha);
    }

    public void setLabelColors(int color, int pressColor, int disabledColor, int disabledAlpha) {
        textView.setTextColorNormalPressDisableIds(color, pressColor, disabledColor, disabledAlpha);
    }

    public void setLabelTextColorIds(int color, int pressColor) {
        textView.setTextColorNormalPressIds(color, pressColor);
    }

    /** The menu item's background colours: normal, pressed, and the disabled alpha. */
    public void setMenuColors(int color, int pressColor, int disabledColor, int disabledAlpha) {
        setBackgroundNormalPressDisableIds(0, color, 0, pressColor, 0, disabledAlpha);
    }

    public void setTextColorIds(int color, int pressColor, int disabledColor, int disabledAlpha) {
        textView.setTextColorNormalPressDisableIds(color, pressColor, disabledColor, disabledAlpha);
    }

    public void setTextColorNormalPressIds(int color, int pressColor) {
        textView.setTextColorNormalPressIds(color, pressColor);
    }

    public void setLabelColorIds(int color, int pressColor) {
        textView.setTextColorNormalPressIds(color, pressColor);
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        imageView.switchSkin();
        textView.switchSkin();
    }
}
