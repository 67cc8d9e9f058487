/*
 * Builds the settings page: two groups of rows (auto-play switch, free-flow, feedback; then update
 * check and about), a spacer, and a logout button that is added only when an account is logged in.
 * Rows use their ID constants as view ids with this object as click listener, and the auto-play
 * switch reports to onSwitch, which stores the choice. The update check ties several members
 * together. onClick shows a loading dialog and registers this as upgrade listener; the listener
 * callbacks post messages to a main-looper handler; the handler then either opens the upgrade page
 * or shows a result text and dismisses the dialog a second later. onMeasure sizes the spacer once,
 * from the height left over.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import MTT.UpgradeRsp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.dialog.LoadingDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.browser.setting.item.SettingItemConfig;
import com.tencent.mtt.browser.setting.item.SettingItemView;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.browser.update.facade.UpgradeListener;
import com.tencent.mtt.browser.video.feedsvideo.autoplay.VideoAutoPlayAdapter;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.external.setting.facade.SettingPage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchButton;
import com.tencent.xiafan.R;

public class SettingsView extends SettingPage implements View.OnClickListener, UpgradeListener, SwitchButton.OnSwitchListener {

    /**
     * View ids for the rows and the logout button. They are the keys that onClick and
     * onSwitch switch on, so each must stay distinct within this view.
     */
    final int ID_AUTO_PLAY_SWITCH = 1;
    final int ID_FREE_FLOW = 2;
    final int ID_FEEDBACK = 3;
    final int ID_CHECK_UPDATE = 4;
    final int ID_ABOUT = 5;
    final int ID_LOGOUT = 6;

    /**
     * topMargin separates each row group from what is above it, through createLayout. onMeasure
     * also subtracts it twice, once per group.
     */
    final int topMargin = ResourceUtils.getDimen(R.dimen.topMargin);
    final int sideMargin = ResourceUtils.getDimen(R.dimen.sideMargin);
    /**
     * 登出按钮
     */
    private QBTextView logoutButton;
    private SettingItemView autoPlayItem;
    private SettingItemView freeFlowItem;
    private SettingItemView feedbackItem;
    private SettingItemView updateItem;
    private SettingItemView aboutItem;
    /**
     * Read from the title text size dimension. freeFlowItem multiplies it by six to estimate the
     * title's width when placing its icon.
     */
    final int itemHeight = ResourceUtils.getDimen(R.dimen.itemTitleTextSize);

    private Paint dividerPaint;

    /**
     * Children are added in a fixed order: first group, second group, spacer, then the optional
     * logout button. The spacer arithmetic in onMeasure assumes this order. hostPage is kept for
     * the back navigation after logout.
     */
    public SettingsView(Context context, NativePage hostPage) {
        super(context);

        this.hostPage = hostPage;

        dividerPaint = new Paint();
        dividerPaint.setColor(ResourceUtils.getColor(R.color.dividerColor));
        dividerPaint.setAntiAlias(true);

        QBLinearLayout container = createLayout(context);
        addView(container);

        // The switch starts from VideoAutoPlayAdapter.isAutoPlayEnabled(). showSwitch registers
        // this as the switch listener, so later changes reach onSwitch.
        autoPlayItem = new SettingItemView(context, 103, itemConfig) {

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        autoPlayItem.setId(ID_AUTO_PLAY_SWITCH);
        autoPlayItem.setOnClickListener(this);
        autoPlayItem.showSwitch(true, this);
        autoPlayItem.setText("WiFi下自动播放视频");
        autoPlayItem.setChecked(VideoAutoPlayAdapter.isAutoPlayEnabled());
        container.addView(autoPlayItem);

        freeFlowItem = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {
            // The icon bitmap is decoded once per row instance, when the row is created. The null
            // and recycled checks in dispatchDraw skip drawing if decoding returned null or the
            // bitmap was recycled.
            Paint paint = new Paint();
            Bitmap freeFlowIcon = BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.freeFlowIcon);

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);

                // icon is drawn right after the six-character title
                if (this.freeFlowIcon!=null && !this.freeFlowIcon.isRecycled()) {
                    int bitmapHeight = this.freeFlowIcon.getHeight();
                    // Example: with sideMargin 30 and itemHeight 40, the icon's left edge is 30 +
                    // 240 + 30 = 300. On a 150-pixel row with a 40-pixel bitmap, its top is (150 -
                    // 40) >> 1 = 55, which centers it vertically.
                    canvas.drawBitmap(this.freeFlowIcon, sideMargin + 6 * itemHeight + sideMargin,(getHeight()-bitmapHeight) >> 1, this.paint);
                }
            }
        };
        freeFlowItem.setId(ID_FREE_FLOW);
        freeFlowItem.setOnClickListener(this);
        freeFlowItem.setText("王卡免流服务");
        container.addView(freeFlowItem);

        feedbackItem = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        feedbackItem.setId(ID_FEEDBACK);
        feedbackItem.setOnClickListener(this);
        feedbackItem.setText("意见反馈");
        container.addView(feedbackItem);

        QBLinearLayout container2 = createLayout(context);
        addView(container2);

        updateItem = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        // A stored boolean flag, defaulting to false, decides whether the update row shows its
        // right icon. It is read only here, when the page is built.
        if(PublicSettingManager2.getInstance().getBoolean("key_is_new_version", false)) {
            updateItem.setRightIcon(true, "");
        } else {
            updateItem.setRightIcon(false, "");
        }
        updateItem.setId(ID_CHECK_UPDATE);
        updateItem.setOnClickListener(this);
        updateItem.setText("检查更新");
        container2.addView(updateItem);

        aboutItem = new SettingItemView(context, 103, SettingItemConfig.getInstance()) {

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                canvas.drawRect(sideMargin, getHeight() - 1, getWidth() - sideMargin, getHeight(), dividerPaint);
            }
        };
        aboutItem.setId(ID_ABOUT);
        aboutItem.setOnClickListener(this);
        aboutItem.setText("关于" + ResourceUtils.getString(R.string.appName));
        container2.addView(aboutItem);

        // The spacer starts at height 0 and gets its real height in the first onMeasure pass.
        spacerView = new View(context);
        ViewGroup.LayoutParams spaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(spacerView, spaceParams);

        // The logout button is created only if the account service exists and reports a logged-in
        // user at construction time. Otherwise logoutButton stays null, and onMeasure checks for
        // that.
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        if (service != null) {
            AccountInfo userInfo = service.getCurrentUserInfo();
            if (userInfo != null && userInfo.isLogined()) {
                logoutButton = new QBTextView(context);
                logoutButton.setBackgroundNormalIds(0, R.color.logoutBackground);
                logoutButton.setTextSize(ResourceUtils.getDimen(R.dimen.logoutTextSize));
                logoutButton.setText("退出登录");
                logoutButton.setId(ID_LOGOUT);
                logoutButton.setGravity(Gravity.CENTER);
                logoutButton.setTextColor(ResourceUtils.getColor(R.color.logoutTextColor));
                ViewGroup.LayoutParams logoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimen(R.dimen.logoutButtonHeight));
                logoutButton.setOnClickListener(this);
                addView(logoutButton, logoutParams);
            }
        }
    }

    /**
     * Limits the spacer computation to the first measure pass. Later passes, such as after a size
     * change, keep the first height.
     */
    private boolean measured = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once to learn the available height, sets the spacer to what is left, then
        // measures again so the children use the new spacer height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            // the spacer fills the remaining height so the logout button sits at the bottom
            int spacerViewHeight = topMargin;
            if (logoutButton != null) {
                // Remaining height = measured height minus vertical padding, five rows, two group
                // margins and the logout button. Example: 1920 measured, no padding, rows of 150,
                // topMargin 30 and a 150 button give 1920 - 750 - 60 - 150 = 960.
                spacerView.getLayoutParams().height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - itemConfig.itemHeight * 5 - 2 * spacerViewHeight - logoutButton.getMeasuredHeight();
            } else {
                spacerView.getLayoutParams().height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - itemConfig.itemHeight * 5 - 2 * spacerViewHeight;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            measured = true;
        }
    }

    View spacerView;

    private NativePage hostPage;

    /**
     * Each group is a full-width vertical column whose top margin is topMargin. The constructor
     * calls this for both groups.
     */
    private QBLinearLayout createLayout(Context context) {
        QBLinearLayout layout = new QBLinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * None of the four page lifecycle hooks does any work.
     */
    @Override
    public void onPageActive() {

    }

    @Override
    public void onPageDeactive() {

    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPageStop() {

    }

    @Override
    public void onClick(View v) {
        // The ID fields are final with constant initializers, which makes them constant
        // expressions; the case labels here and in onSwitch require that in order to compile.
        switch (v.getId()) {
            case ID_AUTO_PLAY_SWITCH:
                // Tapping the row flips the switch. The stored value is then updated through
                // onSwitch.
                autoPlayItem.toggleSwitch();
                break;
            case ID_FREE_FLOW:
                WindowRequest request4 = new WindowRequest("xf://tencentsim");
                request4.setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
                break;
            case ID_FEEDBACK:
                WindowRequest request = new WindowRequest("qb://usercenter/feedback");
                request.setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
                break;
            case ID_CHECK_UPDATE:
                // The dialog is created first, so loadingDialog is set when upgrade results
                // arrive. The listener is registered before checkUpgrade starts, so the callbacks
                // reach this view.
                showLoadingDialog();
                QBContext.getInstance().getService(IUpgradeService.class).clearUpgradeCache();
                QBContext.getInstance().getService(IUpgradeService.class).setUpgradeListener(this);
                QBContext.getInstance().getService(IUpgradeService.class).checkUpgrade();
                break;
            case ID_ABOUT:
                WindowRequest request1 = new WindowRequest("qb://usercenter/about");
                request1.setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
                break;
            case ID_LOGOUT:
                // Logs out through the account service, then goes back in the host page's native
                // group. If the service is missing, nothing happens.
                IAccountService service = QBContext.getInstance().getService(IAccountService.class);
                if (service != null) {
                    service.logout();
                    if (hostPage != null) {
                        hostPage.getNativeGroup().back();
                    }
                }
                break;
        }
    }

    @Override
    public void onSwitch(View view, boolean checked) {
        switch (view.getId()) {
            case ID_AUTO_PLAY_SWITCH:
                // Stores 1 for on and 0 for off under the auto-play key.
                PublicSettingManager2.getInstance().setInt("key_video_app_auto_play_new", checked ? 1 : 0);
                break;
            case ID_LOGOUT:
                PublicSettingManager2.getInstance().setInt("key_xia_fan_item_has_title", checked ? 1 : 2);
                break;
        }
    }

    @Override
    public void onUpgradeResponse(UpgradeRsp upgradeRsp) {
        // Upgrade callbacks only post a message to the main-looper handler, which does the UI work
        // on the UI thread. A response carries its UpgradeRsp in msg.obj.
        handler.sendMessage(handler.obtainMessage(MESSAGE_UPGRADE, upgradeRsp));
    }

    @Override
    public void onUpgradeFinished() {
        // Finished and failed post message ids 1 and 2, which the handler turns into the finished
        // or the failed result text.
        handler.sendEmptyMessage(MESSAGE_LOGIN_DONE);
    }

    @Override
    public void onUpgradeFailed() {
        handler.sendEmptyMessage(MESSAGE_LOGOUT_DONE);
    }

    final int MESSAGE_LOGIN_DONE = 1;
    final int MESSAGE_LOGOUT_DONE = 2;
    final int MESSAGE_LOGOUT_CONFIRM = 6;
    final int MESSAGE_UPGRADE = 3;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. Message ids it does not
     * list are ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOGIN_DONE:
                    showLoadingMessage(ResourceUtils.getDrawable(R.drawable.upgradeFinishedIcon), ResourceUtils.getString(R.string.upgradeFinishedText));
                    break;
                case MESSAGE_LOGOUT_DONE: {
                    showLoadingMessage(ResourceUtils.getDrawable(R.drawable.upgradeFailedIcon), ResourceUtils.getString(R.string.upgradeFailedText));
                    break;
                }
                case MESSAGE_UPGRADE:
                    UpgradeRsp upgradeRsp = (UpgradeRsp) msg.obj;
                    openUpgradePage(upgradeRsp);
                    break;
            }
        }
    };

    /**
     * Closes the checking dialog, then opens the upgrade page in a new window, passing the
     * response as a Serializable extra under the key upgradeRsp.
     */
    void openUpgradePage(UpgradeRsp rsp) {
        dismissLoadingDialog();
        Bundle data = new Bundle();
        data.putSerializable("upgradeRsp", rsp);
        WindowRequest request = new WindowRequest("qb://usercenter/upgrade");
        request.setExtras(data).setOpenType(1).setWindowType((byte) 0).setNewWindow(true).dispatch();
    }

    LoadingDialog loadingDialog;

    /**
     * 显示加载Dialog
     */
    public void showLoadingDialog() {
        // Built on the current activity rather than this view's context. Each call replaces the
        // field with a new dialog.
        loadingDialog = new LoadingDialog(ActivityHandler.getInstance().getCurrentActivity());
        loadingDialog.setLoadingText(ResourceUtils.getString(R.string.checkingUpgradeText));
        loadingDialog.setCancelable(true);
        StyledTextView cancelBtn = new StyledTextView(ActivityHandler.getInstance().getCurrentActivity());
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loadingDialog != null) {
                    loadingDialog.hide();
                    loadingDialog.dismiss();
                }
            }
        });
        // Clears the field only when the dismissed dialog is the one still stored, so dismissing
        // an older dialog cannot drop a newer one. The other dialog methods rely on this null
        // check.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (loadingDialog == dialog)
                    loadingDialog = null;
            }
        });
        loadingDialog.show();
    }

    /**
     * 隐藏加载Dialog
     */
    public void dismissLoadingDialog() {
        // Does nothing when no dialog is open.
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示提示信息
     */
    public void showLoadingMessage(Drawable msg, String text) {
        // Replaces the dialog text with the result and dismisses the dialog 1000 ms later. If the
        // user has already dismissed it, the field is null and nothing is shown. The Handler made
        // here uses the calling thread's looper, which is the main looper when called from
        // handleMessage.
        if (loadingDialog != null) {
            loadingDialog.setLoadingText(text);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Checked again when the delayed task runs, because the dialog may have been
                    // dismissed during the delay.
                    if (loadingDialog != null) {
                        loadingDialog.hide();
                        loadingDialog.dismiss();
                    }
                }
            }, 1000);
        }
    }
}
