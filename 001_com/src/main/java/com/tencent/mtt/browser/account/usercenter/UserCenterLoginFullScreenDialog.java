package com.tencent.mtt.browser.account.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;


import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.LoginUi;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.account.inhost.MultiProcessBridgeActivity;
import com.tencent.mtt.browser.account.login.LoginController;
import com.tencent.mtt.browser.account.login.UserLoginController;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class UserCenterLoginFullScreenDialog extends Dialog implements LoginUi.UiListener,
        ActivityHandler.ActivityStateListener, ActivityHandler.ActivityResultListener {

    private Context context;

    final int padding = ResourceUtils.getDimensionPixelSize(R.dimen.dialogPadding);
    final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.titleTextSize);
    final int iconMargin = ResourceUtils.getDimensionPixelSize(R.dimen.iconMargin);
    final int subtitleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.subtitleTextSize);

    private final int idWeChat = 1;
    private final int idQq = 2;
    private final int idClose = 3;

    private final int stateNone = 0;
    private final int stateWeChat = 1;
    private final int stateQq = 2;

    private int loginState = stateNone;

    private String fromHost, toastContent, failToast;
    private int fromWhere = -1;
    public String fromTag = "";
    private boolean needToast;
    private boolean loginSucceeded = false;

    private LoginController loginController;
    private AccountUIListener loginCallback;

    public UserCenterLoginFullScreenDialog(Context context, Bundle bundle, AccountUIListener loginCallback) {
        super(context, R.style.fullScreenDialog);
        this.context = context;

        this.loginCallback = loginCallback;
        loginController = new LoginController(context);
        loginController.setLoginListener(this);
        loginController.loadWtloginSdk();
        ActivityHandler.getInstance().addActivityStateListener(this);
        if (context instanceof MultiProcessBridgeActivity) {
            ((MultiProcessBridgeActivity) context).setListener(createBridgeListener());
        }

        if (bundle != null) {
            fromHost = bundle.getString("FROM_HOST");
            fromWhere = bundle.getInt("key_from_where");
            needToast = bundle.getBoolean("LOGIN_CUSTOM_NEED_TOAST", false);
            if (needToast) {
                String successCopy = bundle.getString("LOGIN_CUSTOM_NEED_TOAST_CONTENT");
                failToast = bundle.getString("LOGIN_CUSTOM_NEED_TOAST_FAIL_CONTENT");

                toastContent = TextUtils.isEmpty(successCopy) ? ResourceUtils.getString(R.string.loginSuccessToast) : successCopy;
            }
        }
        fromTag = TextUtils.isEmpty(fromHost) ? String.valueOf(fromWhere) : fromHost;

        View view = buildContentView(context);

        Window window = getWindow();
        WindowManager.LayoutParams paras = window.getAttributes();
        paras.alpha = 1f;
        paras.gravity = Gravity.CENTER_HORIZONTAL;
        paras.width = WindowManager.LayoutParams.MATCH_PARENT;
        paras.height = WindowManager.LayoutParams.MATCH_PARENT;
        paras.y = 0;
        paras.x = 0;
        window.setAttributes(paras);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 0, 0, 0);

        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private View buildContentView(Context context) {

        QBLinearLayout container = new QBLinearLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(QBLinearLayout.VERTICAL);
        container.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BR_TL, new int[]{0xFFDD2452, 0xFFF42C3B}));

        View topSpace = new View(context);
        topSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        container.addView(topSpace);

        QBTextView title = new QBTextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(titleTextSize);
        title.setTextColorNormalIds(R.color.lightText);
        title.setText("登录下饭视频");
        container.addView(title);

        QBTextView subtitle = new QBTextView(context);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = padding;
        subtitle.setLayoutParams(subtitleParams);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setTextSize(subtitleTextSize);
        subtitle.setTextColorNormalIds(R.color.lightText);
        subtitle.setText("巨多视频，下饭又开心");
        container.addView(subtitle);

        View middleSpace = new View(context);
        middleSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        container.addView(middleSpace);

        QBLinearLayout loginWays = new QBLinearLayout(context);
        LinearLayout.LayoutParams loginWaysParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loginWaysParams.gravity = Gravity.CENTER_HORIZONTAL;
        loginWays.setLayoutParams(loginWaysParams);
        loginWays.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(loginWays);

        // The WeChat button is only offered when WeChat is installed.
        if (PackageUtils2.getPackageInfo("com.tencent.mm", ContextHolder.getAppContext()) != null) {
            QBImageView weChatLogin = new QBImageView(context);
            weChatLogin.setId(idWeChat);
            LinearLayout.LayoutParams weChatParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            weChatParams.rightMargin = iconMargin;
            weChatLogin.setLayoutParams(weChatParams);
            weChatLogin.setScaleType(ImageView.ScaleType.CENTER);
            weChatLogin.setImageNormalIds(R.drawable.wechatLoginIcon);
            weChatLogin.setOnClickListener(clickListener);
            loginWays.addView(weChatLogin);
        }

        QBImageView qqLogin = new QBImageView(context);
        qqLogin.setId(idQq);
        LinearLayout.LayoutParams qqParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        qqLogin.setLayoutParams(qqParams);
        qqLogin.setScaleType(ImageView.ScaleType.CENTER);
        qqLogin.setImageNormalIds(R.drawable.qqLoginIcon);
        qqLogin.setOnClickListener(clickListener);
        loginWays.addView(qqLogin);

        View bottomSpace = new View(context);
        bottomSpace.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        container.addView(bottomSpace);

        QBImageView close = new QBImageView(context);
        close.setId(idClose);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.bottomMargin = iconMargin;
        closeButtonParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        close.setLayoutParams(closeButtonParams);
        close.setPadding(padding, padding, padding, padding);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setImageNormalIds(R.drawable.closeIcon);
        close.setOnClickListener(clickListener);
        container.addView(close);

        return container;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == idWeChat) {

                loginController.onShow();
                loginSucceeded = true;
                loginState = stateWeChat;
                dismiss();
            } else if (id == idQq) {

                loginController.onResume();
                loginState = stateQq;
                dismiss();
            } else if (id == idClose) {

                dismiss();
            }
        }
    };

    @Override
    public void dismiss() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "dismiss");

        super.dismiss();

        // Dismissed without starting a login counts as a cancel.
        if (loginState != stateWeChat && loginState != stateQq) {
            unregisterActivityListeners();
            notifyLoginFailed();
        }

    }

    @Override
    public void onDetachedFromWindow() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onDetachedFromWindow");
        UserLoginController.getInstance().resetDialog();
    }

    @Override
    public void show() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "show");
        if (context instanceof QbActivityBase) {
            ActivityHandler.getInstance().onActivityStopped((QbActivityBase) context);
        }
        super.show();
    }

    private void notifyLoginFailed() {
        if (loginCallback != null) {
            loginCallback.onLoginFailed(0, "cancel");
        }
        UserManager.getInstance().notifyLoginFailed("cancel");
    }

    private void notifyLoginSucceeded() {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess();
        }
    }

    private void scheduleLoginToast() {
        TaskFuture.delay(800L).continueWith(new TaskContinuation<Void, Void>() {
            @Override
            public Void then(TaskFuture<Void> taskFuture) throws Exception {
                UserManager userManager = UserManager.getInstance();
                if (userManager.isLogined2()) {

                    userManager.doAfterLoginSuccess();
                }

                if (needToast) {
                    MttToaster.show(toastContent, Toast.LENGTH_SHORT);
                }
                return null;
            }
        }, 6);

        if (UserManager.getInstance().isLogined2()) {
            UserCenterController.requestUserProfileInfo();
        }
    }

    private void unregisterActivityListeners() {
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "unregistActivityListener|run");
                ActivityHandler.getInstance().removeActivityResultListener(UserCenterLoginFullScreenDialog.this);
                ActivityHandler.getInstance().removeActivityStateListener(UserCenterLoginFullScreenDialog.this);
                if (loginController != null) {
                    loginController.recycle();
                }
            }
        });
    }

    @Override
    public void onUiLoginStart() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onUiLoginStart");
        ActivityHandler.getInstance().addActivityResultListener(this);
    }

    @Override
    public void onUiLoginFail(final int ret) {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onUiLoginFail ret:" + ret);

        unregisterActivityListeners();
        notifyLoginFailed();

        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                if (needToast && !TextUtils.isEmpty(failToast)) {
                    MttToaster.show(failToast, Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public void onUiLoginSucceed() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onUiLoginSucceed");

        loginSucceeded = false;
        unregisterActivityListeners();
        notifyLoginSucceeded();
        scheduleLoginToast();
    }

    @Override
    public void onUiLoginCancel() {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onUiLoginCancel");

        unregisterActivityListeners();
        loginSucceeded = false;
        notifyLoginFailed();
    }

    @Override
    public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent lifeCycle) {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onActivityState|" + activity + "|lifeCycle:" + lifeCycle);

        if (lifeCycle == ActivityHandler.ActivityEvent.onRestart && loginSucceeded) {
            loginController.clearAccountData();
            loginSucceeded = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("jdoe-UserCenterLoginFullScreenDialog", "onActivityResult|requestCode:" + requestCode + "|resultCode:" + resultCode);

        loginController.onActivityResult(requestCode, resultCode, data);
    }

    private MultiProcessBridgeActivity.IMultiProcessBridgeActivityListener createBridgeListener() {
        return new MultiProcessBridgeActivity.IMultiProcessBridgeActivityListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {
                if (context instanceof MultiProcessBridgeActivity) {
                    ((MultiProcessBridgeActivity) context).setListener(null);
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                loginController.onActivityResult(requestCode, resultCode, data);
            }
        };
    }

}
