package com.tencent.mtt.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * The input row under a letter: a text box that expands when it takes focus, and a send button
 * that hands the text to the submit listener and empties the box.
 */
public class ReplyView extends QBLinearLayout {
    public interface OnSubmitListener {
        void onTextSubmit(String text);
    }

    public interface OnAnimationFinishListener {
        /** finished is true when the panel has opened, false when it has closed. */
        void onAnimationFinish(boolean finished);
    }

    final EditText input;
    final QBTextView sendButton;
    OnSubmitListener submitListener;
    OnAnimationFinishListener animationListener;
    boolean expanded;

    public ReplyView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !expanded) {
                    expanded = true;
                    if (animationListener != null) {
                        animationListener.onAnimationFinish(true);
                    }
                }
            }
        });
        sendButton = new QBTextView(context);
        sendButton.setText(ResourceUtils.getString(R.string.dl_send));
        sendButton.setTextColorNormalIds(R.color.title_text);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (submitListener != null) {
                    submitListener.onTextSubmit(text);
                }
                input.setText("");
            }
        });
        addView(input, new LinearLayout.LayoutParams(0, -2, 1f));
        addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        submitListener = listener;
    }

    public void setOnAnimationFinishListener(OnAnimationFinishListener listener) {
        animationListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            input.clearFocus();
            if (animationListener != null) {
                animationListener.onAnimationFinish(false);
            }
        }
    }
}
