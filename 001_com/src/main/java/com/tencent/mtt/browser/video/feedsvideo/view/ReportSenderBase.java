/*
 * Runs the report flow shared by the two senders. show stores the video id and callback, then
 * opens a TagSelectDialog in the current activity with getReportType as its mode and this object
 * as its data listener. On a non-empty confirmed selection, onDataReady has the subclass build a
 * request, sends it through WUPTaskProxy and passes the bound video id to the callback. With no
 * current activity, no dialog opens.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.DialogInterface;

import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.wup.RawWupRequest;

import java.util.HashMap;
import java.util.Map;

abstract class ReportSenderBase implements DialogInterface.OnDismissListener, OnDataListener {
    private TagSelectDialog dialog = null;
    OnStringListener callback = null;
    protected String videoId;

    public ReportSenderBase() {
        super();
    }

    public abstract int getReportType();

    public void show(String videoId, Map<String, String> data, OnStringListener callback) {
        // Stored before the dialog opens because buildRequest reads it once the user confirms.
        this.videoId = videoId;
        this.callback = callback;
        QbActivityBase activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            dialog = TagSelectDialog.create(activity, data, this, getReportType());
            dialog.setOnDismissListener(this);
        }
    }

    public boolean isDialogShowing() {
        // False before any show call and when show found no current activity.
        return dialog != null ? dialog.isShowing() : false;
    }

    private void sendReport(HashMap<String, String> params) {
        RawWupRequest request = buildRequest(params);
        request.setClassLoader(ReportSenderBase.class.getClassLoader());
        // There is no response handler; the callback below fires right after the send is queued,
        // not on a server reply.
        request.setRequestCallBack(null);
        WUPTaskProxy.send(request);
        if (this.callback != null) {
            Object bindObject = request.getBindObject();
            if (bindObject instanceof String) {
                callback.onCommand((String) bindObject);
            }
        }
    }


    protected abstract RawWupRequest buildRequest(HashMap<String, String> params);

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onDataReady(HashMap<String, String> data) {
        // Confirming with nothing selected yields an empty map, so nothing is sent and the
        // callback is not invoked.
        if (data != null && data.size() > 0) {
            sendReport(data);
        }
    }
}
