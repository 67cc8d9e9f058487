/*
 * Edits the post title. It is an EditText capped at 20 characters that mirrors its text into a
 * PublishTextModel. A counter label shows either the limit hint or the characters remaining. On
 * gaining focus it calls updateToolbarState on the CirclePublisherEditor in inputHandler with true
 * and no content view, so inputHandler must be set first.
 */
package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.tencent.mtt.base.utils.ImeUtils;

public class CirclePublisherTitleTextView extends EditText {

    public CirclePublisherEditor inputHandler;
    TitleCounterView counterView;
    public final int maxLength = 20;
    private PublishTextModel textModel;

    public CirclePublisherTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The filter caps typed, pasted and set text at maxLength, so the remaining count below
        // can't go negative.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (ImeUtils.isInputExtrasSupported()) {
            Bundle bundle = getInputExtras(true);
            if (bundle != null) {
                bundle.putByte("etype", (byte) 0);
                bundle.putString("curl", "qb://explorerone");
                bundle.putString("heclass", "input");
                bundle.putString("heid", "search");
                bundle.putString("hename", "explorerinput");
            }
        }

        setBackgroundColor(Color.TRANSPARENT);
        textModel = new PublishTextModel();
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextModel(PublishTextModel m) {
        textModel = m;
        // setText triggers onTextChanged, which writes the text into this new model and refreshes
        // the counter.
        setText(textModel.text);
    }

    public PublishTextModel getTextModel() {
        return textModel;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            inputHandler.updateToolbarState(true, null);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check covers onTextChanged calls made during EditText construction, before
        // textModel is assigned.
        if (textModel != null) {
            textModel.text = text.toString();
        }

        // The counter updates only once counterView and its text view are attached.
        if (counterView != null && counterView.countTextView != null) {
            // An empty title shows the hint with 20 filled in; otherwise the remaining count
            // shows, e.g. 7 characters typed gives "13".
            if (TextUtils.isEmpty(getText()))
                counterView.countTextView.setText(String.format("标题限%d字", maxLength));
            else
                counterView.countTextView.setText(maxLength - getText().length() + "");
        }
    }

}
