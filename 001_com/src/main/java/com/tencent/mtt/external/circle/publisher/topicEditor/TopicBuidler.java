package com.tencent.mtt.external.circle.publisher.topicEditor;

import android.os.Bundle;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.circle.facade.TopicCallback;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * Opens the topic window (qb://lightwindow/topicpublishser) and hands the topic picked there
 * ("@circle_topic_result", a String) to the callback once.
 */
public class TopicBuidler {
    private TopicCallback callback;

    public void open(Bundle args, TopicCallback callback) {
        this.callback = callback;
        EventEmiter.getDefault().register("@circle_topic_result", this);
        WindowRequest request = new WindowRequest("qb://lightwindow/topicpublishser").setOpenType(1).setExtras(args);
        IFrameworkDelegate delegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        if (delegate != null) {
            delegate.doLoad(request);
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_topic_result")
    public void handleTopicResult(EventMessage msg) {
        EventEmiter.getDefault().unregister("@circle_topic_result", this);
        if (callback != null) {
            callback.insertColoredText(msg.arg instanceof String ? (String) msg.arg : null);
            callback = null;
        }
    }
}
