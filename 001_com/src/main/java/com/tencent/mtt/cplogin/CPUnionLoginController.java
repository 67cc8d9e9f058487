/*
 * Decides, on each page load, whether a URL on the login whitelist should first open the login
 * page for a signed-out user. When it intercepts, the login result, success or failure alike, sets
 * a one-shot flag and posts the URL to a main-looper handler that loads it again. That reload then
 * passes shouldInterceptLogin because the flag is consumed on that call. One lazily created
 * instance holds this flag, through the holder class.
 */
package com.tencent.mtt.cplogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.account.login.UserLoginController;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * 三方联运 cp 类型直接登录控制
 */

public class CPUnionLoginController implements Handler.Callback{

    private boolean mIsLoginCalled = false;
    private Handler mHandler;

    private static class SingletonHolder {
        public static CPUnionLoginController instance = new CPUnionLoginController();
    }

    private CPUnionLoginController(){

        mHandler = new Handler(Looper.getMainLooper(),this);

    }

    public static CPUnionLoginController getInstance(){
        return SingletonHolder.instance;
    }


    /**
     * 检测url是否是三方联运cp点直接登录类型, 如果是且用户未登录，拦截当前操作，拉起登录页，登录结束后
     * 加载目标页面
     * @param url 页面url
     */
    public boolean shouldInterceptLogin(final String url){

        LogUtils.d("CPUnionLoginController","isCPLogin url: " + url);

        boolean intercept = false;

        // The flag lets exactly one following call pass and is cleared here, so a later load of
        // the same site can intercept again.
        if(mIsLoginCalled){
            mIsLoginCalled = false;
            LogUtils.d("CPUnionLoginController","has called login!");
            return intercept;
        }

        //云端开关
        if(!PublicSettingManager2.getInstance()
                .getBoolean("PREF_CP_LOGIN_INTERCEPT_SWITCH",true)){
            LogUtils.d("CPUnionLoginController","cloud switch is off!");
            return intercept;
        }

        //未登录
        if(QBAccountService.getInstance().getCurrentUserInfo().isLogined()){
            LogUtils.d("CPUnionLoginController","user has login!");
           return intercept;
        }

        // 0 means the URL matches no whitelist entry, so nothing is intercepted.
        int type = CPUnionLoginUtil.getLoginType(url);

        if(type != 0){

            // Bits 1 and 2 select the two login options. Type 3 sets both and gets the combined
            // title, while a type with neither bit, such as 4, still intercepts but puts no title.
            boolean includeQQ  = (type & 1) == 1;
            boolean includeWeixin = (type & 2) == 2;

            // A type offering only the second option is let through when getPackageInfo finds no
            // such package installed.
            if(!includeQQ //不包含QQ
                    && includeWeixin //包含微信
                    && PackageUtils2.getPackageInfo("com.tencent.mm",
                    ContextHolder.getAppContext()) == null) //未安装微信
                return intercept;// 不拦截

            Bundle bundle =  new Bundle();
            bundle.putInt("key_from_where", 26);
            bundle.putInt("LOGIN_CUSTOM_TYPE",type);
            if(includeQQ && includeWeixin){
                bundle.putString("LOGIN_CUSTOM_TITLE","以QQ或者微信账号直接登录该网站");
            }else if(includeQQ){
                bundle.putString("LOGIN_CUSTOM_TITLE","以QQ账号直接登录该网站");
            }else if(includeWeixin){
                bundle.putString("LOGIN_CUSTOM_TITLE","以微信账号直接登录该网站");
            }
            UserLoginController.getInstance().callUserLogin(ActivityHandler.getInstance()
                    .getRecordActivity(), bundle, new AccountUIListener() {

                @Override
                public void onLoginSuccess() {
                    mIsLoginCalled = true;
                    postLoginResult(url);
                }

                @Override
                public void onLoginFailed(int errStatus, String resultMsg) {
                    mIsLoginCalled = true;
                    postLoginResult(url);
                }
            });

          intercept = true;

        }

        return intercept;
    }

    /**
     * Posting through the main-looper handler makes the reload run on the main thread, whatever
     * thread the listener is called on.
     */
    private void postLoginResult(String url){
        Message message = mHandler.obtainMessage(MSG_LOGIN_RESULT);
        message.obj = url;
        message.sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        String url = (String) msg.obj;
        IFrameworkDelegate frameworkDelegate = QBContext.getInstance().getService(IFrameworkDelegate.class);
        WindowRequest request = new WindowRequest(url);
        frameworkDelegate.doLoad(request.setLoadType(1));

        return false;
    }

    private final static int MSG_LOGIN_RESULT = 10;
}
