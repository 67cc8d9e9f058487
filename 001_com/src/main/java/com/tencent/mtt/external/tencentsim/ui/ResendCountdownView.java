/*
 * Turns a text view into a resend button that disables itself and counts down once per second on
 * the main thread. It shows the remaining seconds, then restores its original label, re-enables
 * itself and notifies the listener. setResendConfig must supply the duration and label before
 * setResendListener, which starts the countdown.
 */
package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import app.resources.alias.ResourceAliasesC;
import com.tencent.xiafan.R;

public class ResendCountdownView extends QBTextView {

    private final int step=1;
    private final long tickIntervalMillis = 1000L;
    private int resendSeconds;
    private String originalText;
    private int remainingSeconds;
    private ResendListener listener;
    /**
     * Each message 1 shows the current count and decrements it; the message that finds the count
     * at zero ends the run. With 3 seconds the label shows 3, 2 and 1 one second apart, and the
     * original text returns one second after 1.
     */
    private Handler tickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean stopped = false;

            switch (msg.what) {
                case 1: {
                    stopped = remainingSeconds <= 0;

                    // 正常计时间隔未结束
                    if (!stopped) {
                        if(null != listener){
                            listener.onCountdownTick(remainingSeconds);
                        }

                        String t = String.format("\u91cd\u65b0\u53d1\u9001%d",remainingSeconds);
                        setText(t);

                        remainingSeconds -= 1;

                        if (remainingSeconds > 0) {
                            sendEmptyMessageDelayed(1, tickIntervalMillis);
                        } else {
                            sendEmptyMessageDelayed(1, tickIntervalMillis);
                        }
                    }

                    // 计时结束
                    if (stopped) {
                        setText(originalText);
                        setEnabled(true);
                        if(null != listener){
                            listener.onCountdownFinished();
                        }
                    }
                    break;
                }
                default: {
                }
            }

        };
    };


    public ResendCountdownView(Context context,  boolean isSkinManaged) {
        super(context, isSkinManaged);

        this.setBackgroundNormalPressDisableIds(R.drawable.resendButtonBg, ResourceAliasesC.resAliasC73,0,0,0,77);
        this.setGravity(Gravity.CENTER);
    }


    /**
     * While the configured duration is under 1 second this does nothing, not even storing the
     * listener; otherwise it restarts the count from the full duration.
     */
    public void setResendListener(ResendListener listener) {
        if(resendSeconds<1){
            return;
        }

        ResendCountdownView.this.setEnabled(false);
        this.listener = listener;
        remainingSeconds = resendSeconds;
        // Clears a pending tick so a second call does not run two countdowns at once.
        tickHandler.removeMessages(1);
        tickHandler.sendEmptyMessage(1);
    }

    public void setResendConfig(int resendSeconds, String originalText) {
        this.resendSeconds = resendSeconds;
        this.originalText = originalText;
    }

    interface ResendListener {
        void onCountdownTick(int remainingSeconds);
        void onCountdownFinished();
    }

}
