/*
 * Declares the hooks through which boot-time work hears about the main activity's life cycle, the
 * splash page being shown and removed, a first run, one-off pending work and the end of boot.
 * BrowserBootBusiness in this document implements every hook, several of them as empty or log-only
 * bodies.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;

public interface BootCallback {
	
	public void onStart();
	
    //进入OnCreate
    public void onActivityCreated(Activity act);
    
    //进入OnResume
    public void onActivityResumed(Activity act);
    
    //获取焦点
    public void onMainWindowFocus(boolean hasWindowFocus);
    
    //回到前台(返回实例对象)
    public void onMainActivityNewIntent(Intent intent);
    
	public void onStop();
    
    //一次性执行的启动任务
    public void doPendingTask();
    
    //第一次启动
    public void onFirstBoot();
    
    //starup页面显示
    public void onSplashViewShow(int from);
    
    //starup页面移除
    public void onSplashViewRemove(int from);
    
    //双路初始化完成 
    public void onBootComplete(boolean immediate);
    
    public void onBrowserWindowShow();
}
