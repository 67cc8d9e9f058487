package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;

/**
 * Collects an alert's title, message, buttons and listener, then builds it (create/build) over
 * the given context or the current activity. The positive button gets id 100, the negative 101,
 * the neutral 102. A button's style 3 marks it secondary; addButton puts a style-3 button in the
 * negative place and any other in the positive one.
 */
public class DialogBuilder {

    private String title;
    private String message;
    private Drawable titleIcon;
    private boolean titleIconLarge;
    private Drawable image;
    private boolean imageFullWidth;
    private String positive;
    private int positiveStyle = AlertDialog2.BUTTON_STYLE_MAIN;
    private String negative;
    private int negativeStyle = AlertDialog2.BUTTON_STYLE_SECONDARY;
    private String neutral;
    private int neutralStyle = AlertDialog2.BUTTON_STYLE_SECONDARY;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private View.OnClickListener listener;

    // ---- title and message

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The title with a look; the style number changes nothing here. */
    public DialogBuilder setTitle(String title, int style) {
        return setTitle(title);
    }

    public DialogBuilder setTitleWithStyle(String title, int style) {
        return setTitle(title);
    }

    public DialogBuilder setTitleRes(int id) {
        return setTitle(ResourceUtils.getString(id));
    }

    public DialogBuilder setTitleIcon(Drawable icon, boolean large) {
        this.titleIcon = icon;
        this.titleIconLarge = large;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setMessage(String message, int style) {
        return setMessage(message);
    }

    public DialogBuilder setMessageRes(int id) {
        return setMessage(ResourceUtils.getString(id));
    }

    /** An image shown as the content; fullWidth stretches it across the dialog. */
    public DialogBuilder setImage(Drawable image, boolean fullWidth) {
        this.image = image;
        this.imageFullWidth = fullWidth;
        return this;
    }

    // ---- buttons

    public DialogBuilder setPositiveButton(String text, int style) {
        this.positive = text;
        this.positiveStyle = style;
        return this;
    }

    public DialogBuilder setPositiveButton(String text) {
        return setPositiveButton(text, AlertDialog2.BUTTON_STYLE_MAIN);
    }

    public DialogBuilder setPositiveButton(int textId) {
        return setPositiveButton(ResourceUtils.getString(textId));
    }

    public DialogBuilder setPositiveButtonRes(int textId) {
        return setPositiveButton(textId);
    }

    public DialogBuilder setPositiveButtonText(String text) {
        return setPositiveButton(text);
    }

    public DialogBuilder setPositiveText(String text) {
        return setPositiveButton(text);
    }

    public DialogBuilder addPositiveButton(String text, int style) {
        return setPositiveButton(text, style);
    }

    public DialogBuilder addPositiveButtonRes(int textId, int style) {
        return setPositiveButton(ResourceUtils.getString(textId), style);
    }

    public DialogBuilder setRightButton(String text, int style) {
        return setPositiveButton(text, style);
    }

    public DialogBuilder setButtonText(String text) {
        return setPositiveButton(text);
    }

    public DialogBuilder setNegativeButton(String text, int style) {
        this.negative = text;
        this.negativeStyle = style;
        return this;
    }

    public DialogBuilder setNegativeButton(String text) {
        return setNegativeButton(text, AlertDialog2.BUTTON_STYLE_SECONDARY);
    }

    public DialogBuilder setNegativeButton(int textId) {
        return setNegativeButton(ResourceUtils.getString(textId));
    }

    public DialogBuilder setNegativeButtonRes(int textId) {
        return setNegativeButton(textId);
    }

    public DialogBuilder setNegativeButtonText(String text) {
        return setNegativeButton(text);
    }

    public DialogBuilder setNegativeText(String text) {
        return setNegativeButton(text);
    }

    public DialogBuilder addNegativeButton(String text, int style) {
        return setNegativeButton(text, style);
    }

    public DialogBuilder setLeftButton(String text, int style) {
        return setNegativeButton(text, style);
    }

    public DialogBuilder setNeutralButton(String text, int style) {
        this.neutral = text;
        this.neutralStyle = style;
        return this;
    }

    public DialogBuilder addButton(String text, int style) {
        return style == AlertDialog2.BUTTON_STYLE_SECONDARY ? setNegativeButton(text, style) : setPositiveButton(text, style);
    }

    public DialogBuilder addButton(int textId, int style) {
        return addButton(ResourceUtils.getString(textId), style);
    }

    // ---- behaviour

    public DialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public DialogBuilder setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogBuilder setButtonClickListener(View.OnClickListener listener) {
        return setOnClickListener(listener);
    }

    public DialogBuilder setOnButtonClickListener(View.OnClickListener listener) {
        return setOnClickListener(listener);
    }

    public DialogBuilder setClickListener(View.OnClickListener listener) {
        return setOnClickListener(listener);
    }

    public DialogBuilder setButtonListener(View.OnClickListener listener) {
        return setOnClickListener(listener);
    }

    // ---- building

    /** Over the activity in front. */
    public CommonDialog create() {
        return create(null);
    }

    public CommonDialog create(Context context) {
        CommonDialog dialog = new CommonDialog(context, title, positive, positiveStyle, negative, negativeStyle,
                neutral, neutralStyle, cancelable);
        fill(dialog);
        return dialog;
    }

    public CommonDialog build() {
        return create();
    }

    /** For content the caller sets itself: no message or image is added. */
    public CommonDialog buildCustom() {
        CommonDialog dialog = new CommonDialog(null, title, positive, positiveStyle, negative, negativeStyle,
                neutral, neutralStyle, cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }

    public CommonDialog createFor(Context context) {
        return create(context);
    }

    /**
     * A guide with images from the assets: bgImage behind, guideImage (or the gif's first frame
     * when guideImage is null) above the content text, and one button (id 105) labelled by this
     * builder's title.
     */
    public GuideDialogWithImage createGuideDialog(Context context, String bgImage, String guideImage, String content,
                                                  String gif, boolean tall) {
        GuideDialogWithImage dialog = new GuideDialogWithImage(context, bgImage, guideImage != null ? guideImage : gif,
                content, title, tall);
        dialog.setCancelable(cancelable);
        dialog.setButtonClickListener(listener);
        return dialog;
    }

    public CommonDialog show() {
        CommonDialog dialog = create();
        dialog.show();
        return dialog;
    }

    private AlertDialog2 fill(AlertDialog2 dialog) {
        if (titleIcon != null) {
            dialog.setTitleIcon(titleIcon, titleIconLarge);
        }
        if (image != null) {
            QBImageView imageView = new QBImageView(dialog.getContext());
            imageView.setImageDrawable(image);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(imageFullWidth ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_INSIDE);
            dialog.addContent(imageView);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.setOnButtonClickListener(listener);
        return dialog;
    }
}
