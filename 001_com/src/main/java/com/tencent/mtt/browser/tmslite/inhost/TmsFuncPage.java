/*
 * Function-window controller for the two TMS pages. Mode 1 and mode 2 choose the right-button
 * title and page style at construction. loadFuncView later asks the given ITmsliteInterface for
 * the content view on the main thread and puts it in the window. Focus, activation and release
 * callbacks are passed to that view when it is a TmsContentView. Any other mode leaves the window
 * unstyled and without content.
 */
package com.tencent.mtt.browser.tmslite.inhost;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowView;
import com.tencent.xiafan.R;


public class TmsFuncPage implements BusinessController {
    Context context;
    BusinessContext funcWindow;
    /**
     * Stays -1 until the constructor copies the requested mode; only 1 and 2 lead to a page.
     */
    byte mode = -1;
    
    public TmsFuncPage(Context context, BusinessContext funcWindow, byte mode) {
        this.context = context;
        this.funcWindow = funcWindow;
        this.mode = mode;
        String rightButtonTitle = "";
        switch(mode) {
            case 1: // 垃圾清理
                rightButtonTitle = ResourceUtils.getString(R.string.tmsRubbishClean);
                break;
            case 2: // 程序关闭
                rightButtonTitle = ResourceUtils.getString(R.string.tmsAppClose);
                break;
            // Any other mode returns before setPageStyle, so the window keeps whatever style it
            // already had.
            default:
                return;
        }
        FunctionWindowView.PageStyle pageStyle = new FunctionWindowView.PageStyle();
        pageStyle.background = new ColorDrawable(ResourceUtils.getColor(R.color.pageBackground));
        pageStyle.rightButtonText = rightButtonTitle;
        pageStyle.showMenuButton = false;
        
        funcWindow.setPageStyle(pageStyle);
    }

    public void loadFuncView(final ITmsliteInterface tmsInterface) {
        if(tmsInterface != null) {
            // The view is built and set inside a main-thread task, so the controller may have no
            // content view right after construction.
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    View view = null;
                    switch(mode) {
                        case 1:
                        case 2: {
                            view = tmsInterface.getFuncView(context, mode, funcWindow);
                            break;
                        }
                        // Modes other than 1 and 2 never call setContentView.
                        default: return;
                    }
                    funcWindow.setContentView(view);
                }
            });
        }
    }
    
    /**
     * Calls onShow whenever the content is a TmsContentView, whatever the flag.
     */
    @Override
    public void setFocused(boolean v) {
        if(funcWindow.getContentView() != null 
                && funcWindow.getContentView() instanceof TmsContentView) {
            ((TmsContentView)funcWindow.getContentView()).onShow();
        }
    }

    /**
     * Calls onHide whenever the content is a TmsContentView, whatever the flag.
     */
    @Override
    public void onActive(boolean v) {
    	if(funcWindow.getContentView() != null 
                && funcWindow.getContentView() instanceof TmsContentView) {
            ((TmsContentView)funcWindow.getContentView()).onHide();
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * Lets a TmsContentView free its resources when the window releases this controller.
     */
    @Override
    public void release() {
        if(funcWindow.getContentView() != null 
                && funcWindow.getContentView() instanceof TmsContentView) {
            ((TmsContentView)funcWindow.getContentView()).onRelease();
        }
    }

    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public boolean handleBackPressed(int keyCode) {
        return false;
    }

    @Override
    public int getTitleColor() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        
    }

    @Override
    public String getFunctionName() {
        return null;
    }

}
