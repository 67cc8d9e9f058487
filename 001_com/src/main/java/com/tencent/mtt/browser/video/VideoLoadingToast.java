/*
 * Keeps one lazily created loading dialog bound to the activity that ActivityHandler has recorded.
 * It shows that dialog with a 5000 timeout, or dismisses it.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;

public class VideoLoadingToast {

    private static VideoLoadingToast instance = null;
    com.tencent.mtt.base.dialog.LoadingDialog toastView;

    private VideoLoadingToast(Context context) {
        toastView = new com.tencent.mtt.base.dialog.LoadingDialog(context);
    }

    public static VideoLoadingToast getInstance() {

        // The instance stays null while no activity is recorded, so callers of getInstance must
        // check for null. The first recorded activity is kept for all later calls.
        if (instance == null) {
            QbActivityBase acVal = ActivityHandler.getInstance().getRecordActivity();
            if (acVal != null) {
                instance = new VideoLoadingToast(acVal);
            }
        }
        return instance;
    }

    public void showLoading(boolean isShow) {
        if(toastView!=null){
            if (isShow) {
                toastView.show(5000);
            } else if (toastView!=null) {
                toastView.dismiss();
            }
        }
    }
}
