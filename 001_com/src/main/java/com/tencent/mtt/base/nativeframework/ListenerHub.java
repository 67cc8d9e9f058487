package com.tencent.mtt.base.nativeframework;

import android.content.DialogInterface;

import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.window.data.PageInfo;

import java.util.ArrayList;

/**
 * Collects the long-click listeners of a native page's web views and answers for them: dialog
 * events go to all of them, the selection and share data come from the first that has them.
 */
public class ListenerHub implements LongClickListener {
    private final ArrayList<LongClickListener> mListeners = new ArrayList<LongClickListener>();

    public void addListener(LongClickListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(LongClickListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public DialogInterface.OnCancelListener getOnCancelListener() {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                for (LongClickListener l : new ArrayList<LongClickListener>(mListeners)) {
                    DialogInterface.OnCancelListener c = l.getOnCancelListener();
                    if (c != null) {
                        c.onCancel(dialog);
                    }
                }
            }
        };
    }

    @Override
    public DialogInterface.OnDismissListener getOnDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (LongClickListener l : new ArrayList<LongClickListener>(mListeners)) {
                    DialogInterface.OnDismissListener d = l.getOnDismissListener();
                    if (d != null) {
                        d.onDismiss(dialog);
                    }
                }
            }
        };
    }

    @Override
    public SelectionController getSelection() {
        for (LongClickListener l : mListeners) {
            SelectionController s = l.getSelection();
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    @Override
    public PageInfo getShareBundle() {
        for (LongClickListener l : mListeners) {
            PageInfo p = l.getShareBundle();
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
