package com.tencent.mtt.external.circle.publisher.richTextEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field of the rich-text publisher, into which emoji are inserted as pictures.
 */
public class CircleRiceEditText extends EditText {
    public CircleRiceEditText(Context context) {
        super(context);
    }

    public CircleRiceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
