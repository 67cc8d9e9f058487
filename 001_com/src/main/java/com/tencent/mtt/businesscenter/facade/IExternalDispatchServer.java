package com.tencent.mtt.businesscenter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Hands URLs over to other apps: dialer, SMS, mail, contacts, sign-in, unknown schemes. */
public interface IExternalDispatchServer {
    void doDial(String url);

    void doCall(String number);

    void doSendSms(String number);

    void doMailTo(String address);

    void doSaveContact(String phone);

    void doSaveContactEmail(String email);

    void doHandleIntentUrl(String url);

    void doUnknownScheme(String url);

    /** As doUnknownScheme, but opens the other app without asking first. */
    void doUnknownSchemeNoDlg(String pageUrl, String url, int clickType);

    void doUnknownScheme(String pageUrl, String url, int clickType);

    boolean doPtLogin(String url);

    void doBarcodeScan(Bundle bundle);

    void doSamsungApps(String url);

    Intent attatchDispatchActivityInfo(Intent intent);

    boolean isDisPatchActivity(Activity activity);
}
