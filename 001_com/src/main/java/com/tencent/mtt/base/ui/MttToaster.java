package com.tencent.mtt.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;

/**
 * Shows a short message as a toast, from any thread. duration is 0 (short), 1 (long) or
 * milliseconds. The app's ToastWidget is used once the UI engine has its context; before that
 * (early in the start) the platform toast is.
 */
public class MttToaster {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void show(int textId, int duration) {
        show(ResourceUtils.getString(textId), duration);
    }

    public static void show(final String text, final int duration) {
        if (text == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (QBUIAppEngine.getInstance().getApplicationContext() != null) {
                    ToastWidget toast = new ToastWidget();
                    toast.setText(text);
                    ToastWidget.setDuration(duration);
                    toast.show();
                } else {
                    Toast.makeText(ContextHolder.getAppContext(), text,
                            duration == 1 || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }

    /** The toast's distance from the bottom of the screen, in pixels. */
    public static int getBottomMargin() {
        return ToastWidget.marginBottom > 0 ? ToastWidget.marginBottom : ResourceUtils.dpToPx(64);
    }
}
