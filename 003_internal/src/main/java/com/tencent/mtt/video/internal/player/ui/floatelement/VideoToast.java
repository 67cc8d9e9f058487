/*
 * Shows a text message in a dialog at the bottom centre, 69 dp above the edge, and dismisses it by
 * itself 3500 ms after show. The width fits the measured text up to the width of the media
 * controller, and onDismiss cancels the pending close so that no late dismiss arrives.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoToast extends VideoDialogBase {

    private TextView mText = null;
    private final int mBottomPadding = TBSResources.getDimensionPixelSize("video_dp_69");

    private static final int MSG_CLOSE_VIDEO_TOAST = 0;

    /**
     * Main-looper handler, so the delayed close runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE_VIDEO_TOAST) {
                dismiss();
            }
        }

    };

    public VideoToast(IH5VideoMediaControllerInter mediaController, Context context, String text) {
        super(mediaController, context);

        int padding = TBSResources.getDimensionPixelSize("video_dp_12");
        int widthPadding = TBSResources.getDimensionPixelSize("video_dp_25");
        int toasttextsize = TBSResources.getDimensionPixelSize("video_dp_16");

        mText = new TextView(context);
        mText.setBackgroundDrawable(TBSResources.getDrawable("video_danmu_input_bg"));
        mText.setPadding(widthPadding, padding, widthPadding, padding);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, toasttextsize);
        mText.setText(text);
        mText.setMaxEms(1000);
        // Width is the measured text, capped at the controller width minus both side paddings; for
        // example, a controller width of 1080, padding of 50 and text of 1200 give 980, so the
        // content is 1080 wide and the text wraps.
        int textWidth = (int) Math.ceil(mText.getPaint().measureText(text));
        int maxWidth = mMediaController.getWidth() - widthPadding * 2;
        int width = Math.min(maxWidth, textWidth);

        setContentView(mText, new ViewGroup.LayoutParams(width + widthPadding * 2, ViewGroup.LayoutParams.WRAP_CONTENT));


        WindowManager.LayoutParams params = getAttributes();
        // Gravity BOTTOM makes y an offset up from the bottom edge.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.y = mBottomPadding;
        setCanceledOnTouchOutside(false);
        setConsumeTouchEventOutSide(false);

    }

    /**
     * The close timer starts on each call to show, so the toast stays for 3500 ms after it
     * appears.
     */
    public void show() {
        super.show();
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_VIDEO_TOAST, 3500);
    }

    /**
     * Removing the pending close stops a message that is already queued from dismissing the toast
     * a second time.
     */
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mHandler.removeMessages(MSG_CLOSE_VIDEO_TOAST);
    }
}
