package com.tencent.mtt.browser.share.export.devicebind;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/**
 * Base of the fast-send dialog pages: a description with a close button (id 1) and an action
 * button, over a content area. instance is the height of one row, in pixels.
 */
public class ShareDialogBase extends QBLinearLayout {
    public static int instance = (int) (56 * ContextHolder.getAppContext().getResources().getDisplayMetrics().density);

    protected final Dialog dialog;
    protected QBTextView actionButton;
    protected QBTextView closeButton;

    public ShareDialogBase(Context context, Dialog parent) {
        super(context);
        this.dialog = parent;
        setOrientation(VERTICAL);
    }

    protected QBLinearLayout createContentLayout() {
        QBLinearLayout content = new QBLinearLayout(getContext());
        content.setOrientation(VERTICAL);
        addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return content;
    }

    /** The description line with the close button (if showClose), the action button and an optional icon. */
    protected void addDescriptionView(String description, boolean showClose, String subDescription, String actionText, String secondActionText, Bitmap icon) {
        QBLinearLayout bar = new QBLinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (icon != null) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageBitmap(icon);
            bar.addView(iconView);
        }
        QBTextView text = new QBTextView(getContext());
        text.setText(subDescription == null ? description : description + "\n" + subDescription);
        bar.addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actionButton = new QBTextView(getContext());
        actionButton.setText(actionText);
        bar.addView(actionButton);
        if (showClose) {
            closeButton = new QBTextView(getContext());
            closeButton.setText("X");
            closeButton.setId(1);
            bar.addView(closeButton);
        }
        addView(bar, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, instance));
    }

    protected void setButtonListener(View.OnClickListener listener) {
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
}
