/*
 * An AbsoluteSizeSpan base with two shared text sizes, read once in pixels from dimension
 * resources when the class loads.
 */
package com.tencent.mtt.external.circle.publisher.richTextEditor.span;

import android.text.style.AbsoluteSizeSpan;

import com.tencent.mtt.base.res.ResourceUtils;

import app.resources.alias.ResourceAliasesD;

/**
 * 圈子发布器AbsoluteSizeSpan
 *
 */
public class CPAbsoluteSizeSpan extends AbsoluteSizeSpan {

    public final static int TEXT_SIZE_LARGE = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD163);
    public final static int TEXT_SIZE_SMALL = ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD161);

    /**
     * Starts at size 0; being protected, only subclasses or this package can create it.
     */
    protected CPAbsoluteSizeSpan() {
        super(0);
    }


}
