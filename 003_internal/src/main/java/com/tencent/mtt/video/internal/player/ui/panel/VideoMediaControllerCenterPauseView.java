/*
 * Builds the centre panel of the video controller: a play/pause button with a line of text centred
 * under it, plus the total height the panel needs. The constructor stores the click listener and
 * then calls addPasueView, which creates both children and computes the first mContentHeight.
 * setUIBaseMode later moves and resizes the children for the given mode, recomputes mContentHeight
 * and copies it into the panel's own layout params once they exist. onMeasure then centres the
 * panel in its FrameLayout parent and lifts it slightly unless the last mode set the full-screen
 * flag. setPlayMode swaps the button image, and setAttachText and setAttachTextColor drive the
 * text.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoMediaControllerCenterPauseView extends VideoMediaControllerCenterViewBase {

    private Context mContext;

    private VideoImageButton mPlayBtn;
    private TextView mPauseRateText;
    /**
     * Reused by every getTextHeight call, so measuring text does not allocate a new metrics object
     * each time.
     */
    private Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
    /**
     * Stays -1 only until addPasueView runs; the constructor always calls it, so a constructed
     * panel already reports a real height.
     */
    private int mContentHeight = -1;
    /**
     * Written only by setUIBaseMode and read by onMeasure to decide whether the panel is lifted
     * above centre.
     */
    private boolean mIsFullscreen = false;


    public VideoMediaControllerCenterPauseView(Context context, View.OnClickListener listener) {
        super(context);

        mOnClicklistener = listener;

        mContext = context;

        this.setBackgroundColor(TBSResources.getColor("video_transparent"));
        addPasueView();
    }

    public void addPasueView()
    {
        mPlayBtn = new VideoImageButton(mContext);
        // The text's BELOW rule refers to this same id 34, so both must change together or the
        // text no longer sits under the button.
        mPlayBtn.setId(34);//加ID
        mPlayBtn.setImageDrawable("video_mid_play_fullscreen");
        mPlayBtn.setClickable(true);
        mPlayBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlayBtn.setOnClickListener(mOnClicklistener);

        // The button is sized to its own content dimensions and centred, so before any
        // setUIBaseMode call the button sits in the middle with the text hanging below it.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(mPlayBtn.getContentWidth(), mPlayBtn.getContentHeight());
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mPlayBtn, layoutParam);

        //添加文字
        mPauseRateText = new TextView(mContext);
        mPauseRateText.setBackgroundColor(Color.TRANSPARENT);
        mPauseRateText.setTextColor(loadingTextColor);
        mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
        mPauseRateText.setClickable(false);
        RelativeLayout.LayoutParams paramText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramText.addRule(RelativeLayout.BELOW, 34); //需要View的ID
        paramText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramText.topMargin = imageTextGrap;
        addView(mPauseRateText, paramText);

        // The button, the gap and one text line stacked vertically; with a 60px button, a 5px gap
        // and 14px text this gives 79.
        mContentHeight = mPlayBtn.getContentHeight() + imageTextGrap + getTextHeight();

    }

    private int getTextHeight()
    {
        // The metrics come from the text view's current paint, so the result follows the latest
        // setTextSize; ascent is negative, so ascent -11 and descent 3 give ceil(3 - (-11)) = 14.
        mPauseRateText.getPaint().getFontMetricsInt(fm);
        return (int) Math.ceil((double) fm.descent - fm.ascent);
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getContentWidth() {

        // Returns the WRAP_CONTENT constant rather than a pixel width, so callers must treat it as
        // a layout-param value.
        return RelativeLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void setAttachText(String attachText) {
        mPauseRateText.setText(attachText);
    }

    @Override
    public void setErrorText(String errorText, String errorButtonText1, String errorButtonText2, String errorButtonText3) {

    }

    @Override
    public void setAttachTextColor(int color) {
        mPauseRateText.setTextColor(color);
    }
    /**
     * Modes 7, 10 and 11 share the full-screen layout, 1 and 3 each have their own, 4 only clears
     * the full-screen flag, and any other value leaves everything unchanged.
     */
    @Override
    public void setUIBaseMode(int mode)
    {
        switch(mode)
        {
            case 7:
            case 10:
            case 11:
                mIsFullscreen = true;
                RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(videoLayoutParams != null) {
                    int[] verbs = videoLayoutParams.getRules();
                    // getRules returns the params' live rule array, so these writes move the
                    // button directly; 0 clears a rule and TRUE sets it.
                    verbs[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
                    verbs[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                    verbs[RelativeLayout.CENTER_HORIZONTAL] = 0;
                    videoLayoutParams.width = mPlayBtn.getContentWidth();
                    videoLayoutParams.height = mPlayBtn.getContentHeight();
                }
                RelativeLayout.LayoutParams videoTextLayoutParams = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(videoLayoutParams != null) {
                    videoTextLayoutParams.topMargin = imageTextGrap;
                }
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
                // The gap and the text line are counted twice here; with a 60px button, a 5px gap
                // and 14px text the height is 60 + 19 * 2 = 98.
                mContentHeight = mPlayBtn.getContentHeight() + (imageTextGrap + getTextHeight()) * 2;

                ViewGroup.LayoutParams viewLayoutParams = getLayoutParams();
                // Params are null until the panel is added to a parent, so before that a caller
                // has to read getContentHeight itself.
                if(viewLayoutParams != null)
                    viewLayoutParams.height = mContentHeight;

                break;
            case 1:
                mIsFullscreen = false;
                RelativeLayout.LayoutParams videoLayoutParamsLight = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(videoLayoutParamsLight != null) {
                    int[] verbs = videoLayoutParamsLight.getRules();
                    verbs[RelativeLayout.CENTER_IN_PARENT] = RelativeLayout.TRUE;
                    verbs[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                    verbs[RelativeLayout.CENTER_HORIZONTAL] = 0;
                    // scaleFactorLight is 1 in the base class, so the button keeps its content
                    // size unless that constant changes.
                    videoLayoutParamsLight.width = (int)(mPlayBtn.getContentWidth() * scaleFactorLight);
                    videoLayoutParamsLight.height = (int)(mPlayBtn.getContentHeight() * scaleFactorLight);
                }
                RelativeLayout.LayoutParams videoTextLayoutParamsLight = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(videoLayoutParamsLight != null)
                {
                    videoTextLayoutParamsLight.topMargin = imageTextGrapLight;
                }
                // The text size is set before the height is recomputed on the next line, so
                // getTextHeight measures the new size.
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSizeLight);
                mContentHeight =(int) (mPlayBtn.getContentHeight() * scaleFactorLight) + (imageTextGrapLight + getTextHeight()) * 2;

                ViewGroup.LayoutParams viewLayoutParamsLight = getLayoutParams();
                if(viewLayoutParamsLight != null)
                    viewLayoutParamsLight.height = mContentHeight;
                break;
            case 3:
                mIsFullscreen = false;
                RelativeLayout.LayoutParams videoLayoutParamsPage = (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
                if(videoLayoutParamsPage != null) {
                    int[] verbs = videoLayoutParamsPage.getRules();
                    verbs[RelativeLayout.CENTER_IN_PARENT] = 0;
                    // In this mode the button is pinned to the top centre instead of the centre of
                    // the panel.
                    verbs[RelativeLayout.ALIGN_PARENT_TOP] = RelativeLayout.TRUE;
                    verbs[RelativeLayout.CENTER_HORIZONTAL] = RelativeLayout.TRUE;
                    videoLayoutParamsPage.width = (int)(mPlayBtn.getContentWidth() * scaleFactorPage);
                    videoLayoutParamsPage.height = (int)(mPlayBtn.getContentHeight() * scaleFactorPage);
                }
                RelativeLayout.LayoutParams videoTextLayoutParamsPage = (RelativeLayout.LayoutParams)mPauseRateText.getLayoutParams();
                if(videoLayoutParamsPage != null)
                {
                    videoTextLayoutParamsPage.topMargin = imageTextGrapPage;
                }
                mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSize);
                // In this mode the gap and the text line are counted once; with a 60px button, a
                // 5px gap and 14px text the height is 79.
                mContentHeight =(int) (mPlayBtn.getContentHeight() * scaleFactorPage) + (imageTextGrap + getTextHeight()) ;

                ViewGroup.LayoutParams viewLayoutParamsPage = getLayoutParams();
                if(viewLayoutParamsPage != null)
                    viewLayoutParamsPage.height = mContentHeight;
                break;
            case 4:
                mIsFullscreen = false;
                break;

            default:
                break;

        }
    }

    @Override
    public void setPlayMode(int mode) {
        LogUtils.d("taoyong", "VideoMediaControllerCenterPauseView setPlayMode" + mode);
        // Mode 16 shows the pause image, and every other mode shows the play image.
        if (mode == 16) {
            mPlayBtn.setImageDrawable("video_mid_pause_fullscreen");
        } else {
            mPlayBtn.setImageDrawable("video_mid_play_fullscreen");
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the children and this view are measured before the margin and
        // gravity below are adjusted.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(!mIsFullscreen)
        {
            // The casts require the panel to sit directly in a FrameLayout; otherwise they throw a
            // ClassCastException.
            FrameLayout.LayoutParams mLoadingViewParams = (FrameLayout.LayoutParams)getLayoutParams();
            mLoadingViewParams.gravity = Gravity.CENTER;
            // The parent height comes from its last layout; a parent 500px tall gives -(int)(10.0)
            // = -10, shifting the panel up by 10px.
            mLoadingViewParams.topMargin = -(int)(((View)getParent()).getHeight() * 0.02);
        }
        else
        {
            FrameLayout.LayoutParams mLoadingViewParams = (FrameLayout.LayoutParams)getLayoutParams();
            mLoadingViewParams.gravity = Gravity.CENTER;
        }
    }
}
