/*
 * Replaces a run of text with a picture loaded from imagePath, stretched to the screen width, and
 * draws an icon near its top right corner. getSize reports the full screen width and sets the font
 * metrics so the line is as tall as the picture. draw paints the picture resting on the line
 * bottom, then the icon in screen coordinates. Both drawables sit behind weak references and are
 * rebuilt on demand once collected. A file that cannot be decoded falls back to a solid colour
 * block.
 */
package com.tencent.mtt.external.circle.publisher.richTextEditor.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.external.circle.publisher.CircleBasePublisher;

import java.lang.ref.WeakReference;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;
import com.tencent.xiafan.R;

/**
 * 选择图片附加信息，占位符。
 *
 *
 */
public class ImageReplacementSpan extends ReplacementSpan{

    public String imagePath;
    public int horizontalMargin;
    public int verticalOffset;

    public int baseline;
    private WeakReference<Drawable> cachedImageDrawable;
    private WeakReference<Drawable> cachedDefaultDrawable;

    public int spacing;


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        //宽需要铺满

        Rect bounds = getImageDrawable().getBounds();

        // fm may be null when only the width is wanted. When given, the ascent becomes minus the
        // image bottom so the line grows to fit the picture, and the bottom extends by
        // verticalOffset.
        if (fm != null) {
            fm.ascent = -bounds.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = verticalOffset;
        }

        // The width does not depend on the text range; the span always claims one screen width.
        return ScreenUtils.getWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        //选择图片的绘制
        Drawable drawable = getImageDrawable();
        canvas.save();
        // Shifts the origin so the image ends at the line bottom minus the descent. For example,
        // bottom 500, image bottom 300 and descent 10 put the origin at 190, so the image bottom
        // lands at 490.
        canvas.translate(x, bottom - drawable.getBounds().bottom - paint.getFontMetricsInt().descent);
        drawable.draw(canvas);
        canvas.restore();

        // The public baseline field keeps the top of the line from the most recent draw.
        baseline = top;

        //增加的红色X绘制
        Drawable deleteDrawable = getDefaultDrawable();
        // The icon is drawn after restore, so these are untranslated canvas coordinates. Its right
        // edge is the screen width minus horizontalMargin and twice sMarginSize. Its top is the
        // line top plus horizontalMargin and verticalOffset, and it keeps its intrinsic size.
        deleteDrawable.setBounds(ScreenUtils.getWidth() - deleteDrawable.getIntrinsicWidth() - horizontalMargin - CircleBasePublisher.sMarginSize * 2, top + horizontalMargin + verticalOffset, ScreenUtils.getWidth() - horizontalMargin - CircleBasePublisher.sMarginSize * 2, top + horizontalMargin + deleteDrawable.getIntrinsicHeight() + verticalOffset);
        deleteDrawable.draw(canvas);
    }

    private Drawable getDefaultDrawable() {
        Drawable drawable = null;
        if (cachedDefaultDrawable != null) {
            drawable = cachedDefaultDrawable.get();
        }

        // Reloads when nothing was cached yet or the garbage collector cleared the weak reference.
        if (drawable == null) {
            drawable = loadDefaultDrawable();
            cachedDefaultDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    public Drawable loadDefaultDrawable()
    {
        return ResourceUtils.getDrawable(R.drawable.deleteIcon);
    }

    private Drawable getImageDrawable() {
        Drawable drawable = null;
        if (cachedImageDrawable != null) {
            drawable = cachedImageDrawable.get();
        }

        if (drawable == null) {
            drawable = createImageDrawable();
            cachedImageDrawable = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    public Drawable createImageDrawable()
    {
        // createFromPath returns null when the file is missing or cannot be decoded.
        Drawable drawable = Drawable.createFromPath(imagePath);

        // For a decoded image, the height follows the aspect ratio over the screen width minus
        // twice sMarginSize and 2. For example, a 200x100 image on a 1080 screen with sMarginSize
        // 20 gives 0.5 * 1038 = 519, plus verticalOffset. The fallback block's height comes from a
        // dimension resource instead.
        if(drawable == null) {
            drawable = new ColorDrawable(ResourceUtils.getColor(ResourceAliasesC.resAliasC16));
            drawable.setBounds(1, 1 * verticalOffset, ScreenUtils.getWidth() - 2,  ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD081) + verticalOffset);
        } else {
            //宽需要铺满
            drawable.setBounds(1, 1 * verticalOffset, ScreenUtils.getWidth() - 2, (int) (((float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()) * (ScreenUtils.getWidth() - CircleBasePublisher.sMarginSize * 2 - (2))) + verticalOffset);
        }

        return drawable;
    }


}
