/*
 * Floating dialog that holds an H5VideoTipsView sized 160 by 88 dp, placed at the top centre of
 * the window with a vertical offset. It takes no touch or focus, so gestures on the video pass
 * through it while it shows. updateTextTip and reset hand their arguments straight to the content
 * view.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoTipsDialog extends VideoDialogBase {
    private Context mContext;
    private H5VideoTipsView mContentView;
    public VideoTipsDialog(IH5VideoMediaControllerInter mediaController,
                           Context context,int tipsType) {
        super(mediaController, context);
        mContext = context;
        mContentView = new H5VideoTipsView(context,tipsType,mMediaController.isFullscreen());
        RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(
                TBSResources.getDimensionPixelSize(
                        "video_dp_160"),
                TBSResources.getDimensionPixelSize("video_dp_88"));
        setContentView(mContentView, containerLP);
        setCanceledOnTouchOutside(false);
        setConsumeTouchEventOutSide(false);
        setTouchable(false);
        setFocusable(false);
        // The offset depends on the mode: fullscreen landscape uses 80 dp, fullscreen portrait
        // uses 18% of the controller height (1920 px gives ceil(345.6) = 346), and other modes use
        // 15 dp.
        boolean isLand =
                mMediaController.getWidth() > mMediaController.getHeight();
        int dialogW = 0;
        if (mMediaController.isFullscreen()) {
            if (isLand)
            {
                dialogW = TBSResources.getDimensionPixelSize(
                        "video_dp_80");
            } else {
                dialogW = (int) Math.ceil(mMediaController.getHeight() *
                        0.18);
            }
        } else {
            dialogW = TBSResources.getDimensionPixelSize("video_dp_15");
        }

        WindowManager.LayoutParams p = getAttributes();

        // Guarded because getAttributes may return null here; in that case the window keeps its
        // default placement.
        if (p != null) {
            p.y = dialogW;
            p.gravity = (Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        }
    }

    public void updateTextTip(String currentTime,String totalTime,String voicePath,int percent,int tipsType){
        mContentView.updateTextTip(currentTime,totalTime,voicePath,percent,tipsType);
    }
    public void reset(int tipsType){
        mContentView.reset(tipsType);
    }

}
