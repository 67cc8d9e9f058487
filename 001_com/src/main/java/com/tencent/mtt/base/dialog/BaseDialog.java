package com.tencent.mtt.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.base.dialog.manager.DialogManager;
import com.tencent.mtt.base.functionwindow.ActivityHandler;

/**
 * The app's dialogs: a Dialog without a system title, shown over the current activity when built
 * without a context. A back press goes to the OnBackPressListener when one is set (an empty one
 * keeps the dialog open), else it cancels as usual. DialogManager knows which ones are shown.
 */
public class BaseDialog extends Dialog implements DialogTheme {

    public interface OnBackPressListener {
        void onBackPress();
    }

    private OnBackPressListener mOnBackPressListener;
    /** The context it was built for (getContext() is a theme wrapper around it). */
    protected final Context mContext;
    /** Left out of DialogManager's showing dialogs (e.g. a tool bar over the input). */
    private boolean mShowingFiltered;

    public BaseDialog(Context context) {
        super(orCurrent(context));
        mContext = orCurrent(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int theme) {
        super(orCurrent(context), theme);
        mContext = orCurrent(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public Context getOwnerContext() {
        return mContext;
    }

    /** context, or the activity in front when it is null. */
    static Context orCurrent(Context context) {
        return context != null ? context : ActivityHandler.getInstance().getRecordActivity();
    }

    /** Adds view to the dialog's content, as wide as the dialog. */
    public void addContent(View view) {
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void enableShowingFilter(boolean filtered) {
        mShowingFiltered = filtered;
    }

    public void setOnBackPressListener(OnBackPressListener listener) {
        mOnBackPressListener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (!mShowingFiltered) {
            DialogManager.getInstance().onShow(this);
        }
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().onDismiss(this);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressListener != null) {
            mOnBackPressListener.onBackPress();
        } else {
            super.onBackPressed();
        }
    }
}
