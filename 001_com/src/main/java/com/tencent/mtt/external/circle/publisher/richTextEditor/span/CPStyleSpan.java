/*
 * StyleSpan base built with style 0, only by subclasses or this package.
 */
package com.tencent.mtt.external.circle.publisher.richTextEditor.span;

import android.text.style.StyleSpan;

/**
 * 圈子发布器StyleSpan
 *
 */
public class CPStyleSpan extends StyleSpan {

    protected CPStyleSpan() {
        super(0);
    }
}
