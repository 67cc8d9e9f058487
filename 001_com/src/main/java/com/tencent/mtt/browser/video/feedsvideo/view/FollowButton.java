/*
 * A follow button built as a frame with a centred label and a loading spinner stacked over it.
 * Taps on the label and on the frame both reach onClick, which forwards to the listener stored by
 * the overridden setOnClickListener. The tap is dropped while loading or within 1000 ms of the
 * previous accepted tap. setLoading swaps the label for the spinner and back, and a border is
 * drawn over the children once a colour is set.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class FollowButton extends QBFrameLayout implements View.OnClickListener {

    Paint borderPaint = new Paint();

    /**
     * -1 means no border is drawn; because -1 is also the int value of opaque white, passing white
     * to setBorderColor draws no border.
     */
    private int borderColor = -1;
    private QBTextView label = new QBTextView(getContext());
    private View.OnClickListener clickListener = null;
    /**
     * Starting at -1 lets the first tap pass: any current time minus -1 is greater than 1000.
     */
    private long lastClickTime = -1;
    private long clickIntervalMs = 1000;
    private boolean loading = false;
    private QBLoadingView loadingView = new QBLoadingView(getContext(), (byte) 2, (byte) 4, (byte) 3);

    public FollowButton(Context context) {
        super(context);
        FrameLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER;

        addView(label, lp);

        lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(loadingView, lp);

        loadingView.setVisibility(INVISIBLE);
        loadingView.setCustomColor(ResourceUtils.getColor(R.color.follow_loading));

        label.setOnClickListener(this);
        // The overridden setOnClickListener only stores a listener, so super is called directly to
        // make the frame route its own taps into the debounce logic.
        super.setOnClickListener(this);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The first measure runs with the spinner at MATCH_PARENT; its size is then fixed from the
        // button height, and the frame is measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // size the loading view to the button's measured height on the first pass
        if (loadingView.getLayoutParams().height == LayoutParams.MATCH_PARENT) {

            // Width and height both become the measured height minus 3 dp; for example, a 30 px
            // tall button at density 2 gives 30 - 6 = 24 px square. Since the height is then no
            // longer MATCH_PARENT, this resizing happens only on the first measure.
            loadingView.getLayoutParams().height = getMeasuredHeight() - ResourceUtils.dip2px(3);
            loadingView.getLayoutParams().width = getMeasuredHeight() - ResourceUtils.dip2px(3);
            loadingView.setLoadingSize(
                    getMeasuredHeight() - ResourceUtils.dip2px(3),
                    getMeasuredHeight() - ResourceUtils.dip2px(3),
                    0);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener opl) {
        // Stores the listener for onClick to call instead of registering it on the view, so
        // outside callers always pass through the debounce.
        clickListener = opl;
    }

    public QBTextView getLabel() {
        return label;
    }

    public void resetClickTime() {
        lastClickTime = -1;
    }

    @Override
    public void onClick(View v) {

        long time = System.currentTimeMillis();

        // With lastClickTime at 4500, a tap at 5200 gives 700, which is not above 1000, so it is
        // dropped; a tap at 5600 gives 1100 and is accepted.
        if (!loading && time - lastClickTime > clickIntervalMs) {

            LogUtils.d("FollowButton", "onClick : " + String.valueOf(clickListener));

            lastClickTime = time;

            if (null != clickListener) {
                clickListener.onClick(this);
            }
        }
    }

    public void setLoading(boolean isLoading) {

        this.loading = isLoading;

        if (loading) {
            loadingView.setVisibility(VISIBLE);
            loadingView.startLoading();
            label.setVisibility(View.INVISIBLE);
        } else {
            // Clearing the click time when loading ends lets the next tap through immediately,
            // however soon it comes.
            resetClickTime();
            label.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    public void setBorderColor(int color) {
        // The border colour is also applied to the label text, so the two always match.
        getLabel().setTextColor(color);
        borderColor = color;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it sits on top of them; with a 2 px stroke
        // centred on a rectangle inset by 1 px, the line covers the outer 2 px of the view.
        super.dispatchDraw(canvas);
        if (borderColor != -1) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(2);
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
        }
    }
}
