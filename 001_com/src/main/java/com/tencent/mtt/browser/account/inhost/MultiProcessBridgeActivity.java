package com.tencent.mtt.browser.account.inhost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.browser.account.login.UserLoginController;

/**
 * Runs a task of another process in the browser process: task_type 256 signs the user in (the
 * login bundle under "object") and finishes with RESULT_OK or RESULT_CANCELED. The login UI may
 * follow this activity's lifecycle and results through its listener.
 */
public class MultiProcessBridgeActivity extends Activity implements AccountUIListener {
    public static final int TASK_LOGIN = 256;

    public interface IMultiProcessBridgeActivityListener {
        void onStart();

        void onRestart();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private IMultiProcessBridgeActivityListener listener;

    public void setListener(IMultiProcessBridgeActivityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getIntExtra("task_type", 0) == TASK_LOGIN) {
            UserLoginController.getInstance().callUserLogin(this, intent.getBundleExtra("object"), this);
        } else {
            finish();
        }
    }

    @Override
    public void onLoginSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (listener != null) {
            listener.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
