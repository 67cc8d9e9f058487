/*
 * Light window that hosts a full-size MoreCircleView and closes itself on request. The constructor
 * registers for two events: the circle result sent from page JavaScript and an explicit close
 * request. onActivityDestroy unregisters both. Either event, or the back key, calls closeWindow on
 * the host saved in onCreateFrameView. When the activity stops, the window emits a closed event
 * that SelectPublishBox listens for.
 */
package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;

/**
 * 点击后二级跳转的轻窗
 *
 */
public class MoreCircleWindow implements ILightWindow
{

    /**
     * Assigned in onCreateFrameView; the two event handlers and onBackPressed all close through
     * it, so they depend on that call having happened first.
     */
    private LightWindowHost windowHost = null;
    private TitleBarBuilder windowContext = null;
    private MoreCircleView circleView;

    public MoreCircleWindow()
    {
        // Registration here pairs with the unregistration in onActivityDestroy.
        EventEmiter.getDefault().register("@circle_webjs_result",this);
        EventEmiter.getDefault().register("@close_circle_morecirclewindow",this);
    }

    @Override
    public void onActivityStart()
    {
        Log.d("MoreCircleWindow","onActivityStart");
    }

    @Override
    public void onActivityStop()
    {
        Log.d("MoreCircleWindow","onActivityStop");
        // The payload is a plain new Object; the receiver in SelectPublishBox only logs the event.
        Object object = new Object();
        EventEmiter.getDefault().emit(
                new EventMessage("@circle_morecirclewindow_closed", object));
    }

    @Override
    public View onCreateFrameView(LightWindowHost windowHost, TitleBarBuilder titleBuilder, Bundle bundle)
    {
        Log.d("MoreCircleWindow","onCreateFrameView");
        this.windowHost = windowHost;
        this.windowContext = titleBuilder;
        // The view is built on the recorded activity. If there is none, null is returned and no
        // frame view is created.
        QbActivityBase qbActivityBase = ActivityHandler.getInstance().getRecordActivity();
        if (qbActivityBase != null)
        {
            circleView = new MoreCircleView(qbActivityBase, windowContext, windowHost);
            circleView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return circleView;
        } else
        {
            return null;
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@close_circle_morecirclewindow")
    public void closeWindow(EventMessage event)
    {
        Log.d("MoreCircleWindow","closeWindow");
        // Same effect as a web result or the back key: the host closes the window.
        windowHost.closeWindow();
    }


    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_webjs_result")
    public void handleWebJSCallback(EventMessage event)
    {
        Log.d("MoreCircleWindow","handleWebJSCallback");
        // A circle picked on the page, emitted by MoreCirlceJsExtension, ends this window, while
        // SelectPublishBox handles the same event to record the pick.
        windowHost.closeWindow();
    }


    @Override
    public void onBackPressed()
    {
        Log.d("MoreCircleWindow","onBackPressed");
        windowHost.closeWindow();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d("MoreCircleWindow","onNewIntent");
    }

    @Override
    public void onActivityDestroy()
    {
        Log.d("MoreCircleWindow","onActivityDestroy");
        EventEmiter.getDefault().unregister("@circle_webjs_result",this);
        EventEmiter.getDefault().unregister("@close_circle_morecirclewindow",this);
    }

    @Override
    public void onActivityResume()
    {
        Log.d("MoreCircleWindow","onActivityResume");
    }

    @Override
    public void onActivityPause()
    {
        Log.d("MoreCircleWindow","onActivityPause");
    }

    @Override
    public void onWindowAttached()
    {

    }

    /**
     * Extension entry point; createWindow hands back a fresh MoreCircleWindow on every call.
     */
    @ExtensionImpl(createMethod = CreateMethod.NEW, extension = ILightWindowExtension.class, filters = "qb://lightwindow/morepublisher")
    public static class WindowExtension implements ILightWindowExtension
    {

        @Override
        public ILightWindow createWindow()
        {
            return new MoreCircleWindow();
        }
    }
}
