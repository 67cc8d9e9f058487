package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountLogin;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.account.usercenter.LoginAnimView;
import com.tencent.mtt.browser.account.usercenter.UserCenterController;
import com.tencent.mtt.browser.window.FloatViewManager;

import java.util.HashMap;
import com.tencent.xiafan.R;

/**
 * Runs one quick login, either QQ (mode 1) or other (mode 2), on a LoginController and reports the
 * result to stats; finished blocks a second cancel report.
 */
public class QuickLoginManager implements IAccountLogin.UiLoginListener, ActivityHandler.ActivityStateListener, ActivityHandler.ActivityResultListener {
    /**
     * Marker value that tells a user cancel apart from failure codes and from success (0); it is
     * also the starting value, so an unfinished flow counts as a cancel.
     */
    private static final int USER_CANCEL = -7643123;
    private AccountInfo accountInfo;
    private Context context;
    private boolean finished = false;
    private String fromHost;
    private int fromWhere = -1;
    private Handler mainHandler = null;
    private boolean needAnim = false;
    private boolean needToast = false;
    private LoginController loginSheet;
    private int loginMode = 1;
    private int resultCode = USER_CANCEL;
    private boolean waitingRestart = false;
    private String toastContent = null;
    private String toastFailContent = null;

    public QuickLoginManager(Context context, Bundle extraData) {
        this.context = context;
        this.loginSheet = new LoginController(context);
        loginSheet.prepare();
        loginSheet.setLoginListener(this);
        this.accountInfo = UserManager.getInstance().getCurrentAccountInfo();
        this.mainHandler = new Handler(Looper.getMainLooper());
        if (extraData != null) {
            this.fromHost = extraData.getString("FROM_HOST");
            this.fromWhere = extraData.getInt("key_from_where");
            this.needToast = extraData.getBoolean("LOGIN_CUSTOM_NEED_TOAST", false);
            this.needAnim = extraData.getBoolean("LOGIN_CUSTOM_NEED_ANIM", false);
            if (this.needToast) {
                this.toastContent = extraData.getString("LOGIN_CUSTOM_NEED_TOAST_CONTENT");
                this.toastFailContent = extraData.getString("LOGIN_CUSTOM_NEED_TOAST_FAIL_CONTENT");
                if (TextUtils.isEmpty(this.toastContent)) {
                    this.toastContent = ResourceUtils.getString(R.string.loginSucceedToast);
                }
            }
        }
        // A source is required: the constructor throws unless FROM_HOST or key_from_where gives a
        // value other than "0". With no FROM_HOST and no key_from_where, fromWhere becomes 0 and
        // the constructor throws.
        String fromString = TextUtils.isEmpty(this.fromHost) ? String.valueOf(this.fromWhere) : this.fromHost;
        if (!TextUtils.isEmpty(fromString) && !TextUtils.equals("0", fromString)) {
            return;
        }
        throw new RuntimeException("请把来源加上，如不知道自己的来源是什么，请看UserCenterConst，如果没有，联系acctadmin添加！");
    }

    public void startQQLogin() {
        this.loginMode = 1;
        this.loginSheet.startQQLogin();
    }

    public void startOtherLogin() {
        // The other login opens a separate screen, so the sheet is told about it when the activity
        // restarts; see onActivityState.
        this.waitingRestart = true;
        this.loginMode = 2;
        ActivityHandler.getInstance().addActivityStateListener(this);
        this.loginSheet.startOtherLogin();
    }

    @Override
    public void onUiLoginStart() {
        LogUtils.d("AccountQuickLoginManager", "onUiLoginStart");
        // Result listening starts only after the UI flow has begun, so onActivityResult can pass
        // results to the sheet.
        ActivityHandler.getInstance().addActivityResultListener(this);
    }

    @Override
    public void onUiLoginFail(int ret) {
        this.finished = true;
        unregisterListeners();
        LogUtils.d("AccountQuickLoginManager", "onUiLoginFail ret:" + ret);
        this.resultCode = ret;
        reportLoginCancel();
        // The toast is posted to the main looper because this callback may come from another
        // thread.
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (QuickLoginManager.this.needToast && !TextUtils.isEmpty(QuickLoginManager.this.toastFailContent)) {
                    MttToaster.show(QuickLoginManager.this.toastFailContent, 0);
                }
            }
        });
    }

    @Override
    public void onUiLoginSucceed() {
        LogUtils.d("AccountQuickLoginManager", "onUiLoginSucceed");
        this.finished = true;
        this.resultCode = 0;
        this.waitingRestart = false;
        unregisterListeners();
        reportLoginSucceed();
        afterLoginSucceed();
    }

    @Override
    public void onUiLoginCancel() {
        // A cancel can arrive after success or after an earlier cancel, so the finished flag keeps
        // it from being reported twice.
        if (this.finished) {
            LogUtils.d("AccountQuickLoginManager", "onUiLoginCancel entered！");
            return;
        }
        this.finished = true;
        LogUtils.d("AccountQuickLoginManager", "onUiLoginCancel");
        unregisterListeners();
        this.waitingRestart = false;
        this.resultCode = USER_CANCEL;
        reportLoginCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("AccountQuickLoginManager", "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
        this.loginSheet.onActivityResult(requestCode, resultCode, data);
    }

    private void afterLoginSucceed() {
        // 延迟800毫秒统计CAHL13并显示登录提示
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                UserManager userManager = UserManager.getInstance();
                if (userManager.isLogined2()) {
                    userManager.doAfterLoginSuccess();

                    StatManager.getInstance().statUserAction("CAHL13_" + (userManager.isQQLogined()?1:2));
                }

                if (QuickLoginManager.this.needToast && !TextUtils.isEmpty(QuickLoginManager.this.toastContent)) {
                    MttToaster.show(QuickLoginManager.this.toastContent, 0);
                }

                if (QuickLoginManager.this.needAnim) {
                    FloatViewManager.getInstance()
                            .addFloatView(new LoginAnimView(QuickLoginManager.this.context), new FrameLayout.LayoutParams(-1, -1));
                }
            }
        }, 800);

        if (UserManager.getInstance().isLogined2()) {
            UserCenterController.requestUserProfileInfo(); // 登录后拉取个人中心信息
        }
        StatManager.getInstance().statUserAction("N48");
    }

    private void unregisterListeners() {
        // Removal is posted because this may be called from inside an ActivityHandler or sheet
        // callback; releasing the sheet there could disturb the call still running.
        this.mainHandler.post(new Runnable() {
            public void run() {
                LogUtils.d("AccountQuickLoginManager", "UserCenterLoginBottomSheet unregistActivityListener!");
                ActivityHandler.getInstance().removeActivityResultListener(QuickLoginManager.this);
                ActivityHandler.getInstance().removeActivityStateListener(QuickLoginManager.this);
                if (QuickLoginManager.this.loginSheet != null) {
                    QuickLoginManager.this.loginSheet.release();
                }
            }
        });
    }

    private void reportLoginCancel() {
        UserManager.getInstance().notifyLoginFailed("cancel");
        reportLoginStat();
    }

    private void reportLoginSucceed() {
        reportLoginStat();
    }

    // 登录流程埋点
    private void reportLoginStat() {
        // accountInfo is taken when the object is built, so only flows that began logged out are
        // reported; with no account object nothing is reported.
        if (this.accountInfo == null || this.accountInfo.isLogined()) {
            return;
        }

        // Built the same way as in the constructor, e.g. fromHost empty and fromWhere 5 gives
        // "BBHZ1_5".
        String fromString = TextUtils.isEmpty(this.fromHost) ? String.valueOf(this.fromWhere) : this.fromHost;

        if (this.resultCode == 0) { // 登录成功
            StatManager.getInstance().statUserAction("BBHZ1_" + fromString);
            LogUtils.d("AccountQuickLoginManager", "stat fromwhere=" + fromString + " ret" + this.resultCode);
        } else if (this.resultCode == USER_CANCEL) { // 取消登录
            StatManager.getInstance().statUserAction("BBHZ3_" + fromString);
            StatManager.getInstance().statUserAction("CAHL15_" + (this.loginMode != 1 ? 2 : 1));
            LogUtils.d("AccountQuickLoginManager", "stat fromwhere=" + fromString + " ret" + this.resultCode);
        } else { // 其他失败原因
            StatManager.getInstance().statUserAction("BBHZ2_" + fromString);
            StatManager.getInstance().statUserAction("CAHL14_" + (this.loginMode != 1 ? 2 : 1));
            LogUtils.d("AccountQuickLoginManager", "stat fromwhere=" + fromString + " ret" + this.resultCode);
        }

        // 以错误码上报统计
        try {
            HashMap<String, String> options = new HashMap<String, String>();
            options.put("ret", String.valueOf(this.resultCode));
            StatManager.getInstance().statEvent("Account", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent state) {
        LogUtils.d("AccountQuickLoginManager", "UserCenterLoginBottomSheet activity:" + activity + "  onActivityState lifeCycle:" + state);
        // Passed on only once per startOtherLogin; waitingRestart is cleared so later restarts are
        // ignored.
        if (state == ActivityHandler.ActivityEvent.onRestart && this.waitingRestart) {
            this.loginSheet.onActivityRestarted();
            this.waitingRestart = false;
        }
    }
}
