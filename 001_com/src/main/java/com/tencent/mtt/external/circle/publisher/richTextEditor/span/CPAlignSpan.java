package com.tencent.mtt.external.circle.publisher.richTextEditor.span;

import android.text.Layout;
import android.text.style.AlignmentSpan;

/**
 * 圈子发布器AlignSpan
 *
 */
public class CPAlignSpan extends AlignmentSpan.Standard {
    /**
     * Starts with normal alignment; only subclasses or this package can create it.
     */
    protected CPAlignSpan() {
        super(Layout.Alignment.ALIGN_NORMAL);
    }

}
