package com.tencent.mtt.browser.account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountLogin;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.WTLoginProxyHolder;
import com.tencent.mtt.browser.account.WxLoginProxy;
import com.tencent.mtt.browser.account.quicklogin.QuickLoginManager;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.account.usercenter.UserCenterLoginFullScreenDialog;
import com.tencent.mtt.browser.video.feedsvideo.data.CircleLoginManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.wxcallback.WxRespCallback;
import com.tencent.xiafan.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import MTT.IDCenterQBIdStruct;
import MTT.IDCenterResponseHeader;
import MTT.QBIdRequest;
import MTT.QBIdResponse;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;

/**
 * A QQ sign-in the QQ SDK has granted (the test starts behind the SDK and the id centre)
 * is stored by the registry's account service, its listener is told, and sign-out clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SignInTest {
    private WupStubServer server;
    private final String[] outcome = {null};
    private int idCentreCode = 200;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
        server.register("idcenter4client", "getQBId", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) throws Exception {
                QBIdRequest req = request.get("stReq");
                QBIdResponse rsp = new QBIdResponse();
                rsp.stRspHeader = new IDCenterResponseHeader();
                rsp.stRspHeader.iCode = idCentreCode;
                rsp.qbIdInfo = new IDCenterQBIdStruct();
                rsp.qbIdInfo.qbId = "qb-" + req.idInfo.id;
                response.put("stRsp", rsp);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void grantedQQSignInIsStoredAndSignOutClearsIt() throws Exception {
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        assertSame(QBAccountService.getInstance(), service);
        assertFalse(service.isUserLogined());

        listenToLogin();
        QuickLoginManager.getInstance().onTicketsReceived("10001", tickets());
        awaitOutcome();

        assertEquals("ok", outcome[0]);
        assertTrue(service.isUserLogined());
        assertEquals("10001", service.getCurrentUserInfo().qq);
        assertEquals("qb-10001", service.getCurrentUserQBID());

        service.logout();
        assertFalse(service.isUserLogined());
    }

    /** Sign-in checks: the QQ app's answer unproven by the sign-in server, or an id centre refusing the QB id, stores nothing. */
    @Test
    public void signInWithoutServerTicketOrQBIdIsRefused() throws Exception {
        IAccountService service = QBContext.getInstance().getService(IAccountService.class);
        listenToLogin();
        Intent answer = new Intent().putExtra("account", "10002");
        assertEquals(WtloginHelper.E_NO_SERVER, QuickLoginManager.getInstance().onActivityResult(WtloginHelper.QUICK_LOGIN_REQUEST, -1, answer));
        awaitOutcome();
        assertEquals("fail " + WtloginHelper.E_NO_SERVER, outcome[0]);
        assertFalse(service.isUserLogined());

        outcome[0] = null;
        idCentreCode = 500;
        QuickLoginManager.getInstance().onTicketsReceived("10003", tickets());
        awaitOutcome();
        assertEquals("fail -7643132", outcome[0]);
        assertFalse(service.isUserLogined());
    }

    /** The QQ app's cancel, handed on by the activity, closes the sign-in dialog and tells its caller once. */
    @Test
    public void qqAppCancelReachesTheDialogCaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> told = new ArrayList<String>();
        UserCenterLoginFullScreenDialog dialog = new UserCenterLoginFullScreenDialog(activity, null, new AccountUIListener() {
            public void onLoginSuccess() {
                told.add("ok");
            }

            public void onLoginFailed(int errorCode, String message) {
                told.add(message);
            }
        });
        dialog.show();
        dialog.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ActivityHandler.getInstance().dispatchActivityResult(WtloginHelper.QUICK_LOGIN_REQUEST, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancel"), told);
        assertFalse(dialog.isShowing());
    }

    /** WeChat's answers, handed to the entry activity the manifest names, reach the sign-in and the page's request. */
    @Test
    public void weChatAnswersReachSignInAndThePageRequest() throws Exception {
        ResolveInfo weChat = new ResolveInfo();
        weChat.activityInfo = new ActivityInfo();
        weChat.activityInfo.packageName = WXAPIFactory.WX_PACKAGE;
        weChat.activityInfo.name = "LauncherUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(WXAPIFactory.WX_PACKAGE), weChat);
        final List<String> told = new ArrayList<String>();
        WxLoginProxy.getInstance().setLoginStateListener(new IWTLoginStateListener() {
            public void onLoginSucc(AccountInfo info) {
            }

            public void onShowCheckImage(String account, Bitmap bitmap) {
            }

            public void onLoginFail(String account, int code, Bundle data) {
                told.add("sign-in " + code);
            }
        });
        WXEntryActivity.sTransaction.put("card-1", new WxRespCallback() {
            public void callback(BaseResp resp) {
                told.add("card " + resp.errCode);
            }
        });
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        AddCardToWXCardPackage.Resp added = new AddCardToWXCardPackage.Resp();
        added.transaction = "card-1";
        for (BaseResp answer : new BaseResp[]{denied, added}) {
            Bundle extras = new Bundle();
            answer.toBundle(extras);
            extras.putString(WXAPIFactory.KEY_SENDER_PACKAGE, WXAPIFactory.WX_PACKAGE);
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.tencent.xiafan.wxapi.WXEntryActivity").putExtras(extras);
            ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            assertTrue(entry.exported);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).create().get().isFinishing());
        }
        assertEquals(Arrays.asList("sign-in -7643123", "card 0"), told);
    }

    /** A circle login the server refuses after a QQ sign-in reaches its caller as a failure. */
    @Test
    public void refusedCircleLoginFails() throws Exception {
        server.register("circle", "login", new WupStubServer.WupHandler() {
            @Override
            public void handle(UniPacket request, UniPacket response) {
                response.put("", -1);
            }
        });
        final List<String> circle = new ArrayList<String>();
        CircleLoginManager.getInstance().requestLogin(new CircleLoginManager.LoginCallback() {
            public void onSuccess() {
                circle.add("ok");
            }

            public void onFail() {
                circle.add("fail");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        listenToLogin();
        QuickLoginManager.getInstance().onTicketsReceived("10004", tickets());
        awaitOutcome();
        UserManager.getInstance().doAfterLoginSuccess(); // as the sign-in dialog does
        for (int i = 0; i < 100 && circle.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        QBContext.getInstance().getService(IAccountService.class).logout();
        assertEquals(Arrays.asList("fail"), circle);
    }

    private void listenToLogin() {
        LoginController controller = new LoginController(RuntimeEnvironment.getApplication());
        controller.setLoginListener(new IAccountLogin.UiLoginListener() {
            public void onUiLoginStart() {
            }

            public void onUiLoginFail(int ret) {
                outcome[0] = "fail " + ret;
            }

            public void onUiLoginSucceed() {
                outcome[0] = "ok";
            }

            public void onUiLoginCancel() {
                outcome[0] = "cancel";
            }
        });
        WTLoginProxyHolder.getInstance().getProxy().addWTLoginStateListener(controller.loginStateListener);
    }

    private static WUserSigInfo tickets() {
        WUserSigInfo tickets = new WUserSigInfo();
        tickets.tickets.put(64, new byte[]{1, 2});
        tickets.tickets.put(4096, "skey".getBytes());
        tickets.tickets.put(32, new byte[]{3});
        return tickets;
    }

    private void awaitOutcome() throws InterruptedException {
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
