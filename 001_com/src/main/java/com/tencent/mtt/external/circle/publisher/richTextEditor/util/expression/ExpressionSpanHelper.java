package com.tencent.mtt.external.circle.publisher.richTextEditor.util.expression;

import android.text.Editable;
import android.widget.EditText;

import com.tencent.mtt.comment.EmojiManager;

/**
 * Shows the emoji codes typed into a text field as their pictures, at the field's text size.
 */
public class ExpressionSpanHelper {
    /** The code of expression id was inserted at start..end of the field's text. */
    public static void setExpressionSpan(EditText edit, int expressionId, int start, int end) {
        Editable text = edit.getText();
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        EmojiManager.getInstance().replaceEmoji(text.toString(), (int) edit.getTextSize(), text);
    }
}
