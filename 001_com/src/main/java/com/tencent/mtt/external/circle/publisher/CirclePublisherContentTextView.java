/*
 * Edits one body paragraph of the post. It is an EditText that mirrors its text into a
 * PublishTextModel and takes its size, weight and alignment from that model's styles. Focus, Enter
 * and Delete are passed to the CirclePublisherEditor in inputHandler. inputHandler must be set
 * before the view gets focus or key presses, since those paths use it without a null check.
 */
package com.tencent.mtt.external.circle.publisher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tencent.mtt.base.utils.ImeUtils;
import com.tencent.mtt.external.circle.publisher.richTextEditor.span.CPAbsoluteSizeSpan;

public class CirclePublisherContentTextView extends EditText {

    public CirclePublisherEditor inputHandler;
    private PublishTextModel textModel;

    public CirclePublisherContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The extra key-values are handed to the input method only when ImeUtils reports support.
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
        // styles must hold both FIELD_FONT_SIZE and FIELD_FONT_ALIGN, or get(...).equals throws
        // NullPointerException. Size "L" gives large fake-bold text and any other value small
        // plain text; an alignment other than L or M keeps the current gravity.
        if (textModel.styles.get("FIELD_FONT_SIZE").equals("L")) {
            setTextSize(CPAbsoluteSizeSpan.TEXT_SIZE_LARGE);
            getPaint().setFakeBoldText(true);
        } else {
            setTextSize(CPAbsoluteSizeSpan.TEXT_SIZE_SMALL);
            getPaint().setFakeBoldText(false);
        }
        String textAlign = textModel.styles.get("FIELD_FONT_ALIGN");
        if (textAlign.equals("L")) {
            setGravity(Gravity.LEFT);
        } else if (textAlign.equals("M")) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The model is assigned before setText, so onTextChanged writes the same text back into
        // the new model.
        setText(textModel.text);
    }

    public PublishTextModel getTextModel() {
        return textModel;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The null check covers onTextChanged calls made during EditText construction, before
        // textModel is assigned.
        if (textModel != null) {
            textModel.text = text.toString();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            inputHandler.updateToolbarState(false, this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter splits the paragraph and is consumed. Delete is consumed only when
        // mergeWithPreviousContent returns true; otherwise it, like every other key, gets default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            inputHandler.splitContentAtCursor();
        } else if (keyCode != KeyEvent.KEYCODE_DEL || !inputHandler.mergeWithPreviousContent()) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
