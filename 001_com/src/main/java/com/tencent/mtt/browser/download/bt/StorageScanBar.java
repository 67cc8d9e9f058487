/*
 * Shows free storage, optionally with the total, as centered text, and swaps in a loading view
 * while a scan runs. setState picks the text form. updateStorageText sums the space of the
 * available SD card directories on a TaskRunner thread and posts the string as message 1 to a
 * main-looper handler. handleMessage then puts that string on the text view. startLoading and
 * stopLoading toggle isLoading. While it is set, state changes are stored but not drawn, and
 * stopLoading re-applies the stored state.
 */
package com.tencent.mtt.browser.download.bt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdCardInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageScanBar extends QBRelativeLayout implements Handler.Callback, Cloneable {
    private QBLoadingView loadingView = null;  //加载进度条
    private QBTextView textView = null;
    
    /**
     * Display mode: 6 shows available space only, 2 shows available/total and 1 clears the text.
     * Any other value keeps the current text but still makes it visible.
     */
    public byte state = 6;
    
    public boolean isLoading = false;//是否在加载
    
    Handler handler;
    
    /**
     * StorageScanBar的构造方法
     * 
     * @param context
     *            上下文
     */
    public StorageScanBar(Context context) {
        super(context);
        // 设置布局属性
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        
        textView = new QBTextView(context);
        textView.setTextSize(ResourceUtils.getDimension(R.dimen.storage_text_size));
        textView.setTextColorNormalIds(R.color.storage_text_color);
        
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(relParams);
        this.addView(textView);
        
        // 设置焦点
        this.setFocusable(true);
        // 消息在主线程由本控件的handleMessage()方法处理
        handler = new Handler(Looper.getMainLooper(), this);

    }
    
    /**
     * While loading, only the field changes. The text is refreshed when stopLoading calls back
     * into this method.
     */
    protected void setState(byte state) {
        this.state = state;
        if (!isLoading) {
            switch (state) {
                case 6:
                    updateStorageText(true);
                    break;
                case 1:
                    this.textView.setText(null);
                    break;
                case 2:
                    updateStorageText(false);
                    break;
            }
            this.textView.setVisibility(View.VISIBLE);
            this.requestLayout();
            this.invalidate();
        }
    }
    
    /**
     * 显示进度条
     */
    public void startLoading() {
        LogUtils.d("toolbar", "scan:startLoading:mIsLoading=" + isLoading);
        // Clicks are disabled even when a load is already running. The early return then stops the
        // loading view from being added a second time.
        this.setClickable(false);
        this.setLongClickable(false);
        
    
        if (isLoading == true) return;
        // 设置当前为正在加载
        isLoading = true;

        // The loading view is created once and reused. It is added on each start and removed in
        // stopLoading.
        if (this.loadingView == null) {
            this.loadingView = new QBLoadingView(getContext(), (byte) 1,
                    (byte) 1, (byte) 2);
            RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            relativeparams.addRule(RelativeLayout.CENTER_IN_PARENT);

            loadingView.setLayoutParams(relativeparams);
            loadingView.setLoadingText(ResourceUtils.getString(R.string.storage_loading));
            loadingView.setLoadingColor(ResourceUtils.getColor(R.color.loading_color));
        }

        this.addView(loadingView);        
        this.textView.setVisibility(View.GONE);
        this.requestLayout();
        this.invalidate();
    }   
    
    /**
     * 结束进度条
     */
    public void stopLoading() {
        LogUtils.d("toolbar", "scan:endLoading:mIsLoading=" + isLoading);

        if (isLoading == true) {
            // 设置当前为未在加载
            isLoading = false;
            
            this.setClickable(true);
            this.setLongClickable(true);

            if (loadingView != null) {
                this.removeView(loadingView);
            }            
            this.requestLayout();
            this.invalidate();
        }
        // Runs even when not loading, so a lone stopLoading call refreshes the text for the
        // current state.
        this.setState(state);
    }   

    
    private void updateStorageText(boolean scan) {
        // The space lookup runs off the UI thread. Its result reaches the text view only through
        // the handler.
        TaskRunner.getInstance().execute(new Runnable() {
            @SuppressWarnings("deprecation")
			@Override
            public void run() {
                List<File> fileList = SdCardInfo.Utils.getAvailableSDcardDirs(ContextHolder
                        .getAppContext());

                ArrayList<String> pathList = new ArrayList<String>();
                for (File file : fileList) {
                    pathList.add(file.getAbsolutePath());
                }
                
                SdCardInfo.SdcardSizeInfo sizeInfo = SdCardInfo.Utils.getSdcardSpace(pathList);

                StringBuilder builder = new StringBuilder();
                builder.append(ResourceUtils.getString(R.string.storage_available))
                        .append(StringUtils.getSizeStringByPrecision(sizeInfo.rest, 1));
                
                // With scan true the text is the available label plus size. With false, "/", the
                // total label and the total size are appended.
                if(scan==false)
                {
                    builder.append("/").append(ResourceUtils.getString(R.string.storage_total))
                        .append(StringUtils.getSizeStringByPrecision(sizeInfo.total, 1));
                }

                // Message 1 carries the finished string, which handleMessage sets on the main
                // thread.
                handler.obtainMessage(1, builder.toString()).sendToTarget();
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true only for message 1, so any other message is reported as unhandled.
        boolean result = false;       
        switch (msg.what) {
            case 1:
                if (this.textView != null) {
                    this.textView.setText((String) msg.obj);
                }
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }
}
