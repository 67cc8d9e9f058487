/*
 * Draws a background image and, once scanning starts, a circle filled by a mask bitmap that slides
 * downward in a loop, giving a sweep effect. Whenever the size changes, the mask is scaled to the
 * view size into a BitmapShader, and onDraw translates that shader by maskY. An ObjectAnimator
 * drives maskY from 0 to the view height through setMaskY. startScan defers itself through
 * startPending until onSizeChanged has recorded a real size, because the animation range and the
 * circle geometry depend on it.
 */
package com.tencent.mtt.external.setting.safety;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.BottomShadowView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.xiafan.R;

public class SafetyScanView extends BottomShadowView
{
    //负责显示扫描效果的画笔
    private Paint paint;
    //动画，移动过程中负责动态更新matrix
    ObjectAnimator animator;
    //设置mask在背景上的位置
    private float maskY;
    //扫光mask
    private Bitmap bitmap;
    private BitmapShader shader;
    private Matrix matrix;
    int viewWidth;
    int viewHeight;
    int radius;
    /**
     * 当前view完成尺寸计算的标识符，保证在真正开始扫描时view本身已经准备就绪。
     */
    private boolean sizeReady;
    /**
     * 仅在sizeReady==false时生效，标识操作方意图，告知尚未完成加载的view，界面资源完成加载后将执行扫描动画
     */
    private boolean startPending;

    public SafetyScanView(Context context)
    {
        super(context);
        this.setBackgroundNormalIds(R.drawable.safety_scan_bg, ImageResIds.NONE);
        setUseMaskForNightMode(true);
        //初始化扫描效果所依赖的资源
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
        bitmap = ResourceUtils.getBitmap(R.drawable.safety_scan_mask);
    }

    /**
     * 通过向ObjectAnimator提供的属性设置方法，动态改变扫描效果位置
     *
     * @param y 扫描的y值，也就是扫描区域的上边界
     */
    public void setMaskY(float y)
    {
        // The animator finds this setter by the property name "maskY", so renaming it breaks the
        // animation; invalidate makes onDraw pick up the new offset.
        maskY = y;
        invalidate();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so sizeReady becomes true only with usable dimensions.
        if (w > 0 && h > 0)
        {
            viewWidth = w;
            viewHeight = h;
            // Half the shorter side: a 300x200 view gives a radius of 100, drawn centered at (150,
            // 100).
            radius = (Math.min(viewWidth, viewHeight)) >> 1;
            updateShader(viewWidth, viewHeight);
            sizeReady = true;
            // A startScan call made before the size was known runs now.
            if (startPending)
            {
                startPending = false;
                if (scanRunnable == null)
                    scanRunnable = createScanRunnable();
                scanRunnable.run();
            }
        }
    }

    /**
     * 以指定的宽度和高度，更新画笔数据
     *
     * @param scanWidth  指定宽
     * @param scanHeight 指定高
     */
    private void updateShader(int scanWidth, int scanHeight)
    {
        if (bitmap != null)
        {
            // Scaled to exactly the view size, repeating horizontally and clamping vertically, so
            // after the downward shift the rows above the mask take the color of its top edge.
            shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, scanWidth, scanHeight, false), Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (scanning)
        {
            //修改shader的位置信息
            if (shader != null)
            {
                if (paint.getShader() == null)
                    paint.setShader(shader);
                // Shifts the mask down by maskY; at maskY = viewHeight the bitmap lies entirely
                // below the view.
                matrix.setTranslate(0, maskY);
                shader.setLocalMatrix(matrix);
            } else
                paint.setShader(null);
            canvas.drawCircle(viewWidth >> 1, viewHeight >> 1, radius, paint);
        }
    }


    //为true时绘制扫描效果
    boolean scanning;
    private Runnable scanRunnable;

    public void startScan()
    {
        if (!sizeReady)
            startPending = true;
        else
        {
            if (scanRunnable == null)
                scanRunnable = createScanRunnable();
            scanRunnable.run();
        }
    }

    private Runnable createScanRunnable()
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Created once and reused; its end value is the viewHeight at creation, so later
                // size changes do not alter the range.
                if (animator == null)
                {
                    animator = ObjectAnimator.ofFloat(SafetyScanView.this, "maskY", new float[]
                            {
                                    0, viewHeight
                            });
                    animator.setDuration(1024);
                    // Loops forever, each 1024 ms pass restarting at 0.
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.setStartDelay(0);
                }
                // Set before starting so that onDraw begins drawing the circle.
                scanning = true;
                animator.start();
            }
        };
    }
}
