/*
 * Light window for publish options: it fills the title bar with centre, left and right texts and
 * uses a SelectCircleView as its content. The bundle's select_type picks the view's mode. Types 1
 * and 2 leave the right button enabled. Type 3 also reads select_circle_id. Any other type, or no
 * bundle at all, disables and dims the right button. Back closes the window through the host saved
 * in onCreateFrameView; the other lifecycle callbacks do nothing.
 */
package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.lightwindow.ILightWindowExtension;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;

import app.resources.alias.ResourceAliasesC;

/**
 * 圈子选择轻窗
 *
 */
public class SelectCircleWindow implements ILightWindow
{

    private LightWindowHost windowHost;
    private TitleBarBuilder windowContext;

    @Override
    public void onActivityStart()
    {

    }

    @Override
    public void onActivityStop()
    {

    }

    @Override
    public View onCreateFrameView(LightWindowHost windowHost, TitleBarBuilder windowContext, Bundle bundle)
    {
        boolean ok = false;
        this.windowHost = windowHost;
        this.windowContext = windowContext;

        this.windowContext.setTheme(new LightWindowStyle());
        if(bundle!=null) {
            // Defaults to 1 when the key is absent, which counts as an enabled type.
            int selectType = bundle.getInt("select_type", 1);
            String selectCircleId = "";
            // Only type 3 passes a preset id to the view; every other type passes "".
            if(selectType == 3){
                selectCircleId = bundle.getString("select_circle_id","");
            }else if(selectType == 1 || selectType == 2)
            {
                ok = true;
            }
            LogUtils.d("SelectCircleWindow", "onCreateFrameView|selectType:"+selectType+"|selectCircleId:"+selectCircleId);
            this.windowContext.setContentView(new SelectCircleView(ActivityHandler.getInstance().getRecordActivity(), windowContext, windowHost,selectType,selectCircleId));
        }
        else
        {
            // Without a bundle, the view's shorter constructor is used and ok stays false, so the
            // right button ends up disabled.
            this.windowContext.setContentView(new SelectCircleView(ActivityHandler.getInstance().getRecordActivity(), windowContext, windowHost));
        }
        this.windowContext.setCenterText("发表选项", ResourceAliasesC.resAliasC01);
        this.windowContext.setLeftText("取消", ResourceAliasesC.resAliasC01);
        this.windowContext.setRightText("确定",  ResourceAliasesC.resAliasC06);

        if(!ok)
        {
            // The disabled right button is drawn at 30% opacity.
            this.windowContext.getRightView().setEnabled(false);
            this.windowContext.getRightView().setAlpha(0.3f);
        }


        // The returned view is the builder's whole layout, not the SelectCircleView alone.
        return this.windowContext.createLayout();
    }



    @Override
    public void onBackPressed()
    {
        windowHost.closeWindow();
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void onActivityDestroy()
    {

    }

    @Override
    public void onActivityResume()
    {

    }

    @Override
    public void onActivityPause()
    {

    }

    @Override
    public void onWindowAttached()
    {

    }

    /**
     * Extension entry point; createWindow hands back a new SelectCircleWindow each time.
     */
    @ExtensionImpl(createMethod = CreateMethod.NEW, extension = ILightWindowExtension.class, filters = "qb://lightwindow/selectcirclepublisher")
    public static class WindowExtension implements ILightWindowExtension
    {

        @Override
        public ILightWindow createWindow()
        {
            return new SelectCircleWindow();
        }
    }
}
