/*
 * Runs a two-step phone binding screen: the user types a number, requests a verification code,
 * then types the code and taps the bind button. A tap on the code button goes through onClick to
 * requestVerifyCode, which stores the number in the phone field and sends a network request with
 * this page as its callback. onWUPTaskSuccess keeps the returned code in verifyCode and writes a
 * timestamp to settings; the failure paths reset the code button. A bind tap, or a keyboard
 * action, puts the typed number and code into a MSG_VERIFY message for the main-looper handler.
 * The handler checks that a code exists, is fresh and matches, then asks DualSimManager to check
 * the order and routes to a dialog or a status page.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.tencentsim.DualSimManager;
import com.tencent.mtt.external.tencentsim.TencentSimUtils;
import com.tencent.mtt.external.tencentsim.MTT.ZeusVfyReq;
import com.tencent.mtt.external.tencentsim.MTT.ZuesVfyRsp;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimExtension;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;

import dualsim.common.CheckOrderCallback;
import dualsim.common.OrderCheckResult;
import com.tencent.xiafan.R;

/**
 * 电话卡验证
 */
public class SimVerifyPage extends NativePage implements IWUPRequestCallBack, EditTextViewBaseNew.OnEditorActionListener, ResendCountdownView.ResendListener {

    /**
     * Pixel sizes are read from resources once per instance while fields initialize, before the
     * constructor body runs initViews, so the row builders can use them.
     */
    final int noteTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.note_text_size);
    final int inputTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.input_text_size);
    final int buttonPadding = ResourceUtils.getDimensionPixelSize(R.dimen.code_button_padding);
    final int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.phone_row_top_margin);
    final int inputMargin = ResourceUtils.getDimensionPixelSize(R.dimen.input_margin);
    final int horizontalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.horizontal_margin);
    final int verticalMargin = ResourceUtils.getDimensionPixelSize(R.dimen.bind_button_margin);
    final int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.code_button_height);
    final int inputHeight = ResourceUtils.getDimensionPixelSize(R.dimen.input_row_height);
    final int bindButtonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.bind_button_height);

    /**
     * These view ids let onClick tell the two buttons apart; being constant ints, they can serve
     * as switch case labels.
     */
    final int getCodeButtonId = 1;
    final int bindButtonId = 2;

    /**
     * Set by buildPhoneRow, buildCodeRow and initViews; the constructor calls initViews first, so
     * the listeners and handlers below can use them as non-null.
     */
    SearchEditBox phoneInput;
    SearchEditBox codeInput;
    ResendCountdownView codeButton;
    QBTextView bindButton;

    public SimVerifyPage(Context context, FrameLayout.LayoutParams params,
            TempLayerContainer parent) {
        super(context, params, parent);
        initViews();
        // The handler field is already initialized here because field initializers run before the
        // constructor body; after 300 ms it focuses the phone box and shows the keyboard.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                phoneInput.requestFocus();
                phoneInput.showInputMethod();
            }
        }, 300);
    }

    /**
     * Returns a horizontal row whose only child is the phone edit box, with weight 1 so it fills
     * the row minus the side margins.
     */
    QBLinearLayout buildPhoneRow(Context context) {
        phoneInput = new SearchEditBox(context, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(inputMargin, 0, inputMargin, 0);

        phoneInput.setLayoutParams(params);
        phoneInput.setInputTextSize(inputTextSize);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        phoneInput.setSingleLine(true);
        phoneInput.setFocusable(true);
        phoneInput.setTextColor(ResourceUtils.getColor(R.color.input_text));
        phoneInput.setHintTextColor(ResourceUtils.getColor(R.color.input_hint));
        phoneInput.setHint("输入手机号");
        // Automatic keyboard display is switched off, so the keyboard appears through the explicit
        // delayed call in the constructor.
        phoneInput.getEditText().autoShowInputMethod = false;
        phoneInput.getEditText().setContentDescription("输入手机号");
        // The done action on this box goes to onEditorAction, which can trigger the same path as a
        // bind tap.
        phoneInput.getEditText().setOnEditorActionListener(this);
        phoneInput.getEditText().setTextChangeListener(new MttEditTextViewNew.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s) {
                // Each edit re-evaluates the bind button, then the code button. An empty number
                // always disables the code button. A non-empty number enables it only while its
                // label is the idle text: once onClick sets "正在发送...", typing leaves it disabled
                // until a response arrives.
                updateBindButtonState();
                boolean enableGetCode = !TextUtils.isEmpty(s);
                if (enableGetCode != codeButton.isEnabled()) {
                    if (enableGetCode) {
                        if ("获取验证码".equals(codeButton.getText())) {
                            codeButton.setEnabled(true);
                        }
                    } else {
                        codeButton.setEnabled(false);
                    }
                }
            }
        });
        phoneInput.inputView.setUseMaskForNightMode(false);

        QBLinearLayout linearLayout = new QBLinearLayout(context, false);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundNormalIds(ImageResIds.NONE, R.color.input_row_background);
        linearLayout.addView(phoneInput);

        return linearLayout;
    }

    /**
     * Returns a row holding the code edit box, which takes the spare width, and the code button,
     * which wraps its text.
     */
    QBLinearLayout buildCodeRow(Context context) {
        codeInput = new SearchEditBox(context, false);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(inputMargin, 0, inputMargin, 0);

        codeInput.setLayoutParams(params);
        codeInput.setInputTextSize(inputTextSize);
        // Number-pad entry with the password variation, so the typed code is masked and no
        // suggestions are offered.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        codeInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        codeInput.setSingleLine(true);
        codeInput.setFocusable(true);
        codeInput.setTextColor(ResourceUtils.getColor(R.color.input_text));
        codeInput.setHintTextColor(ResourceUtils.getColor(R.color.input_hint));
        codeInput.setHint("输入验证码");
        codeInput.getEditText().autoShowInputMethod = false;
        codeInput.getEditText().setContentDescription("输入验证码");
        codeInput.getEditText().setOnEditorActionListener(this);
        codeInput.getEditText().setTextChangeListener(new MttEditTextViewNew.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s) {
                updateBindButtonState();
            }
        });
        codeInput.inputView.setUseMaskForNightMode(false);

        // The code button starts disabled; the phone text listener enables it once a number is
        // typed. Its clicks reach onClick through getCodeButtonId.
        codeButton = new ResendCountdownView(context, false);
        codeButton.setId(getCodeButtonId);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        params1.rightMargin = horizontalMargin;
        codeButton.setLayoutParams(params1);
        codeButton.setPadding(buttonPadding, 0, buttonPadding, 0);
        codeButton.setTextColorNormalPressDisableIntIds(R.color.accent, 0, 0, 0x66);
        codeButton.setText("获取验证码");
        codeButton.setSingleLine(true);
        codeButton.setIncludeFontPadding(false);
        codeButton.setEnabled(false);
        codeButton.setOnClickListener(this);
        // The label passed here is the same idle text that the phone text listener and
        // onVerifyCodeRequestFailed use.
        codeButton.setResendConfig(60, "获取验证码");

        QBLinearLayout linearLayout = new QBLinearLayout(context, false);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundNormalIds(ImageResIds.NONE, R.color.input_row_background);
        linearLayout.addView(codeInput);
        linearLayout.addView(codeButton);

        return linearLayout;
    }

    /**
     * The bind button is enabled only when both boxes hold text, and setEnabled is called only
     * when that state actually changes.
     */
    private void updateBindButtonState() {
        boolean enabled = !TextUtils.isEmpty(phoneInput.getInputText())
                && !TextUtils.isEmpty(codeInput.getInputText());
        if (bindButton.isEnabled() != enabled) {
            bindButton.setEnabled(enabled);
        }
    }

    /**
     * Stacks, top to bottom: title card, phone row, divider, code row, bind button and the notes
     * text.
     */
    private void initViews() {
        Context context = getContext();
        QBLinearLayout bodyView = new QBLinearLayout(context, false);
        bodyView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        bodyView.setOrientation(LinearLayout.VERTICAL);
        addView(bodyView);

        // Tapping the title card first hides any open keyboard, then runs the card's own click
        // handling.
        bodyView.addView(new SimCardView(context, ResourceUtils.getString(R.string.sim_verify_title)) {
            @Override
            public void onClick(View v) {
                SimVerifyPage.this.hideKeyboard();
                super.onClick(v);
            }
        });

        QBLinearLayout phoneRow = buildPhoneRow(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, inputHeight);
        params.topMargin = topMargin;
        phoneRow.setLayoutParams(params);
        bodyView.addView(phoneRow);

        bodyView.addView(KingCardDialogs.createDividerView(context, horizontalMargin, 0));

        QBLinearLayout codeRow = buildCodeRow(context);
        // The code row gets plain layout params without the top margin the phone row has, so it
        // sits directly under the divider.
        codeRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                inputHeight));
        bodyView.addView(codeRow);

        bindButton = new QBTextView(context, false);
        bindButton.setId(bindButtonId);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bindButtonHeight);
        params1.setMargins(0, verticalMargin, 0, verticalMargin);
        bindButton.setLayoutParams(params1);
        bindButton.setGravity(Gravity.CENTER);
        bindButton.setBackgroundNormalPressDisableIds(0, R.color.accent, 0,
                R.color.accent_pressed, 0, 0x4d);
        bindButton.setTextColorNormalIds(R.color.simButtonText);
        bindButton.setTextSize(inputTextSize);
        bindButton.setText("绑定");
        // The bind button stays disabled until updateBindButtonState sees both boxes filled.
        bindButton.setEnabled(false);
        bindButton.setOnClickListener(this);
        bodyView.addView(bindButton);

        QBTextView sampTV = new QBTextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        sampTV.setLayoutParams(params2);
        sampTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        sampTV.setLineSpacing(0, 1.4f);
        sampTV.setTextColorNormalIds(R.color.note_text);
        sampTV.setTextSize(noteTextSize);
        sampTV.setText("注意事项：\r\n1. 当绑定号码与本机号码一致时，才能享受免流服务。\r\n2. 小王卡与非王卡用户，即使绑定成功也无法免流。");
        bodyView.addView(sampTV);
    }

    /**
     * Bundle keys for the MSG_VERIFY message. phone and verifyCode hold the number the code was
     * requested for and the code the server returned.
     */
    final String phoneKey = "phone";
    final String verifyCodeKey = "verifyCode";
    String phone;
    String verifyCode;

    final int MSG_VERIFY = 10;
    /**
     * Processes MSG_VERIFY on the main thread. Each failed check shows a toast and breaks, so at
     * most one message appears per bind attempt.
     */
    Handler handler =
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean handled = true;
                    switch (msg.what) {
                        case MSG_VERIFY:
                            // Three guards share one toast: no code received yet, no stored
                            // timestamp (0, which destroy also writes), or a timestamp in the
                            // future relative to the clock.
                            if (TextUtils.isEmpty(verifyCode)) {
                                MttToaster.show("请先获取验证码", Toast.LENGTH_SHORT);
                                break;
                            }
                            long updateTime = PublicSettingManager2.getInstance().getLong("key_sim_phone_verify_code_update_time", 0L);
                            if (updateTime == 0) {
                                MttToaster.show("请先获取验证码", Toast.LENGTH_SHORT);
                                break;
                            }
                            long diff = System.currentTimeMillis() - updateTime;
                            if (diff < 0) {
                                MttToaster.show("请先获取验证码", Toast.LENGTH_SHORT);
                                break;
                            }

                            // With verifyCodeExpireMs at 300000, a code stored at time t is
                            // accepted until t+300000 ms; at t+300001 the diff exceeds the limit
                            // and the expired toast appears.
                            if (diff > verifyCodeExpireMs) {
                                MttToaster.show("验证码已过期，请重新获取", Toast.LENGTH_SHORT);
                                break;
                            }

                            final Bundle bundle = msg.getData();
                            boolean validVerifyCode = false;
                            if (bundle != null) {
                                // The typed number and code are joined and compared with the
                                // stored number and code. A code requested for one number
                                // therefore does not bind another: "13800000000"+"1234" only
                                // matches if both stored values are the same.
                                String inputValue =
                                        bundle.getString(phoneKey) + bundle.getString(verifyCodeKey);
                                String validValue = phone + verifyCode;
                                validVerifyCode = TextUtils.equals(inputValue, validValue);
                            }

                            if (validVerifyCode) {
                                // UI work inside onFinish is posted through forMainThreadTasks, so
                                // it runs on the main thread whichever thread delivers the result;
                                // a null result ends the flow with no feedback.
                                DualSimManager.getInstance()
                                        .checkOrder(phone, new CheckOrderCallback() {
                                            @Override
                                            public void onFinish(final OrderCheckResult result) {
                                                if (result != null) {
                                                    if (result.errCode == 0) {
                                                        // On errCode 0 the order status is updated, and the
                                                        // verified number and a verify flag are saved. The
                                                        // status is then read back from settings, defaulting
                                                        // to -1 when absent.
                                                        TencentSimUtils
                                                                .updateOrderStatusAfterCheck(
                                                                        phone, result.isKingCard,
                                                                        System.currentTimeMillis());

                                                        PublicSettingManager2.getInstance().setString(
                                                                "key_sim_phone_verified",
                                                                phone);
                                                        PublicSettingManager2.getInstance().setInt(
                                                                "key_sim_last_check_by_verify", 1);

                                                        int orderStatus = PublicSettingManager2.getInstance().getInt(
                                                                        "key_sim_order_status", -1);
                                                        // Every registered extension is told whether the
                                                        // stored order status is valid; no extensions means
                                                        // nothing is notified.
                                                        ITencentSimExtension stimExtensions[] =
                                                                AppManifest.getInstance().queryExtensions(
                                                                        ITencentSimExtension.class);
                                                        if(stimExtensions != null){
                                                            boolean enabled = TencentSimUtils.isValidOrderStatus(orderStatus);
                                                            for(ITencentSimExtension extension: stimExtensions){
                                                                extension.setSimEnabled(enabled);
                                                            }
                                                        }

                                                        // Status 0 shows the dialog; a status that
                                                        // isValidOrderStatus accepts closes this page group
                                                        // and opens the status page. Any other value shows
                                                        // nothing more.
                                                        if (orderStatus == 0) {
                                                            StatManager.getInstance().reportEvent("CANK18_2");

                                                            BrowserExecutorSupplier
                                                                    .forMainThreadTasks().execute(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            KingCardDialogs.showNotKingCardDialog(null);
                                                                        }
                                                                    });
                                                        } else if (TencentSimUtils
                                                                .isValidOrderStatus(
                                                                        orderStatus)) {
                                                            StatManager.getInstance().reportEvent("CANK18_1");
                                                            StatManager.getInstance().reportEvent("CANK24");

                                                            BrowserExecutorSupplier
                                                                    .forMainThreadTasks().execute(
                                                                    new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            getNativeGroup()
                                                                                    .popUpGroup();
                                                                            new com.tencent.mtt.browser.window.WindowRequest(
                                                                                    "xf://tencentsim/status")
                                                                                    .setNeedAnimation(true).load();
                                                                        }
                                                                    });
                                                        }
                                                    } else {
                                                        // A non-zero errCode shows the network error toast
                                                        // on the main thread.
                                                        BrowserExecutorSupplier
                                                                .forMainThreadTasks().execute(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        MttToaster.show("网络异常，请稍后再试", Toast.LENGTH_SHORT);
                                                                    }
                                                                });
                                                    }
                                                }
                                            }
                                        });
                            }

                            // Reached only for a mismatch or a missing bundle; the earlier guards
                            // have already broken out.
                            if (!validVerifyCode) {
                                MttToaster.show("验证码错误，请重新输入", Toast.LENGTH_SHORT);
                            }

                            break;
                        // Other message codes are reported as unhandled.
                        default:
                            handled = false;
                    }
                    return handled;
                }
            });


    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public boolean isForcePortalScreen() {
        return true;
    }

    /**
     * 5 × 60000 = 300000 ms, so a received code is accepted for five minutes after its timestamp.
     */
    final long verifyCodeExpireMs = 5 * 60_000;

    @Override
    public void destroy() {
        // Resetting the stored time to 0 makes the updateTime guard reject any later bind until a
        // new code has been received.
        PublicSettingManager2.getInstance().setLong(
                "key_sim_phone_verify_code_update_time", 0L);
    }

    @Override
    public String getRestoreUrl() {
        return "xf://tencentsim/verify/";
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // An invalid number gets a toast and no request is sent. Otherwise the phone box and
            // code button are locked and the sending label shown until the response callbacks run.
            case getCodeButtonId:
                hideKeyboard();
                String phone = phoneInput.getInputText();
                if (!requestVerifyCode(phone)) {
                    MttToaster.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                } else {
                    phoneInput.setEnabled(false);
                    codeButton.setEnabled(false);
                    codeButton.setText("正在发送...");
                }
                break;
            // Checks run in order: empty number, empty code, then number format; the first failure
            // shows its toast.
            case bindButtonId:
                hideKeyboard();
                String phoneNo = phoneInput.getInputText();
                if (TextUtils.isEmpty(phoneNo)) {
                    MttToaster.show("请输入手机号", Toast.LENGTH_SHORT);
                    break;
                }
                String verifyValue = codeInput.getInputText();
                if (TextUtils.isEmpty(verifyValue)) {
                    MttToaster.show("请输入验证码", Toast.LENGTH_SHORT);
                } else if (!TencentSimUtils.isPhoneNumber(phoneNo)) {
                    MttToaster.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                } else {
                    // Any queued, unprocessed MSG_VERIFY is dropped first, so repeated taps leave
                    // only the latest input waiting.
                    handler.removeMessages(MSG_VERIFY);
                    Message msg = handler.obtainMessage(MSG_VERIFY);
                    Bundle bundle = new Bundle();
                    bundle.putString(phoneKey, phoneNo);
                    bundle.putString(verifyCodeKey, verifyValue);
                    msg.setData(bundle);
                    msg.sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard for whichever box has focus; returns true only when one of them had it.
     */
    public boolean hideKeyboard() {
        boolean shouldClear = false;
        if (phoneInput.getEditText().isFocused()) {
            phoneInput.getEditText().hideInputMethod();
            shouldClear = true;
        } else if (codeInput.getEditText().isFocused()) {
            codeInput.getEditText().hideInputMethod();
            shouldClear = true;
        }
        return shouldClear;
    }

    /**
     * Returns false without sending for numbers that isPhoneNumber rejects. The number is stored
     * before sending so the handler compares against the number the code was sent to.
     */
    private boolean requestVerifyCode(String phone) {
        if (!TencentSimUtils.isPhoneNumber(phone)) {
            return false;
        }
        LogUtils.d("SimVerifyPage", "reqVerifyCode|phone:" + phone);
        this.phone = phone;

        ZeusVfyReq req = new ZeusVfyReq();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.phone = phone;
        req.netType = "wifi";
        req.timestamp = System.currentTimeMillis();
        RawWupRequest request = new RawWupRequest("zeusast", "phoneNumVerify");
        request.put("req", req);
        request.setClassLoader(getClass().getClassLoader());
        // Responses come back to onWUPTaskSuccess or onWUPTaskFail on this page.
        request.setRequestCallBack(this);
        WUPTaskProxy.send(request);

        return true;
    }

    @Override
    public boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event) {
        // A done, go or search key acts as a bind tap only while the bind button is enabled and
        // clickable; otherwise false lets the box handle the key itself.
        if((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH) && bindButton.isEnabled()
                && bindButton.isClickable()) {
            onClick(bindButton);
            return true;
        }
        return false;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {

        // The return code may be null; only an exact 0 counts as success, and anything else goes
        // to the failure path.
        Integer result = ret.getReturnCode();
        LogUtils.d("SimVerifyPage", "onWUPTaskSuccess|result:" + result);
        if (result != null && result == 0) {
            ZuesVfyRsp rsp = (ZuesVfyRsp) ret.get("rsp");
            LogUtils.d("SimVerifyPage", "onWUPTaskSuccess|verifyCode received");
            // The code and its timestamp are stored before the listener is set, so a bind attempt
            // started after this point passes the freshness guards.
            verifyCode = rsp.message;
            PublicSettingManager2.getInstance().setLong(
                    "key_sim_phone_verify_code_update_time",
                    System.currentTimeMillis());
            // The resend listener is attached on the main-looper handler, so later countdown
            // callbacks reach this page.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codeButton.setResendListener(SimVerifyPage.this);
                }
            });
        } else {
            onVerifyCodeRequestFailed();
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d("SimVerifyPage", "onWUPTaskFail");
        onVerifyCodeRequestFailed();
    }

    /**
     * Posted to the main thread. It unlocks the phone box, restores the idle label and enables the
     * code button only when a number is present, matching the text-listener rule.
     */
    private void onVerifyCodeRequestFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.setEnabled(true);
                codeButton.setText("获取验证码");
                codeButton.setEnabled(!TextUtils.isEmpty(phoneInput.getInputText()));
                MttToaster.show("网络异常，请稍后再试", Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Countdown ticks are ignored; only the finish event is acted on.
     */
    @Override
    public void onCountdownTick(int countdown) {

    }

    @Override
    public void onCountdownFinished() {
        // When the countdown ends the code button becomes clickable again for a new request.
        codeButton.setEnabled(true);
    }
}
