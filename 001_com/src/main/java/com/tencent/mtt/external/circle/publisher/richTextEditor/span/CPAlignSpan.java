package com.tencent.mtt.external.circle.publisher.richTextEditor.span;

import android.os.Parcel;
import android.text.style.AlignmentSpan;

/**
 * 圈子发布器AlignSpan
 *
 */
public class CPAlignSpan extends AlignmentSpan.Standard {
    /**
     * Hands a null Parcel to the superclass; only subclasses or this package can create it.
     */
    protected CPAlignSpan() {
        super((Parcel)null);
    }

}
