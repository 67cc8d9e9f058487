package com.tencent.mtt.base.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.xiafan.R;

/**
 * A small dark box with a spinner and an optional text; show(ms) dismisses it after ms.
 */
public class LoadingDialog extends BaseDialog {

    private final QBLoadingView mLoadingView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        super(context);
        mLoadingView = new QBLoadingView(getContext(), (byte) 3, (byte) 1, (byte) 1);
        int padding = ResourceUtils.getDimensionPixelSize(R.dimen.ui_dialog_padding);
        mLoadingView.setPadding(padding, padding, padding, padding);
        mLoadingView.setBackgroundColor(ResourceUtils.getColor(R.color.ui_toast_background));
        setContentView(mLoadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void setLoadingText(String text) {
        mLoadingView.setLoadingText(text);
        mLoadingView.getTextView().setTextColor(ResourceUtils.getColor(R.color.ui_toast_text));
    }

    /** Shows it for durationMs milliseconds. */
    public void show(int durationMs) {
        show();
        mHandler.removeCallbacks(mDismiss);
        mHandler.postDelayed(mDismiss, durationMs);
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mDismiss);
        super.dismiss();
    }
}
