package com.tencent.mtt.ui.mcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.DlHandlers;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.MCMessage;
import com.tencent.mtt.base.MTT.PreviewInfo;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.browser.download.bt.DownloadChooserTest;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayer;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.businesscenter.intent.OpenLinkTest;
import com.tencent.mtt.businesscenter.page.BusinessProxy;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.ui.base.ReplyView;
import com.tencent.mtt.ui.messagecenter.MessageCenterMainPage;
import com.tencent.mtt.ui.systemmsg.SystemMsgPage;
import com.tencent.mtt.ui.tips.LoginPromptView;
import com.tencent.mtt.ui.utils.MessageCenterUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.xiafan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre pages of qb://newmessagecenter, fed by the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageCenterTest {
    WupStubServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pages run in the browser's own process, as boot marks it.
        ThreadUtils.setIsMainProcess(true);
        new File(MessageCenterUtils.getCacheDir(), "mc_previewinfo.dat").delete();
        AccountInfo me = new AccountInfo();
        me.qq = "10001";
        me.qbId = "me";
        UserManager.getInstance().loginWithAccount(me);
        server.part(DlHandlers.class).signIn("me");
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
        server.stop();
    }

    /** The page of url as the registry's extension builds it, in a page frame joined as at boot. */
    WebPage open(String url) {
        BrowserWindowManager.getInstance(activity).setListener(new BrowserWindowListener() {
            @Override
            public void onBrowserWindowCreated(BrowserWindow browserWindow) {
            }

            @Override
            public void onPageFrameCreated(PageFrame pageFrame, int index) {
                pageFrame.inject(new BusinessProxy(pageFrame, index));
            }

            @Override
            public TempLayer createTempLayer(BrowserWindow browserWindow) {
                return null;
            }
        });
        IQBUrlPageExtension ext = AppManifest.getInstance().queryExtension(IQBUrlPageExtension.class, url);
        return ext.buildContainer(activity, new WindowRequest(url), new NewPageFrame(activity, null, (byte) 0), url, null);
    }

    static EditableRecyclerData listOf(View view) {
        return (EditableRecyclerData) find(view, RecyclerViewHost.class).getAdapter();
    }

    static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitRows(EditableRecyclerData list, int rows) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (list.getItemCount() < rows && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeListsConversations() throws Exception {
        server.part(DlHandlers.class).deliver(1, "friend", "me", "nice page");
        server.part(DlHandlers.class).deliver(3, "friend", "me", "hello");

        MessageCenterMainPage home = (MessageCenterMainPage) open("qb://newmessagecenter");
        EditableRecyclerData previews = listOf(home);
        waitRows(previews, 2);
        assertEquals(2, previews.getItemCount());
        PreviewInfo letter = (PreviewInfo) previews.getDataHolder(0).data;
        assertEquals(3, letter.type);
        assertEquals("friend", letter.userId);
        assertEquals("hello", letter.content);
        assertEquals(1, ((PreviewInfo) previews.getDataHolder(1).data).unreadCount);
        // The page's title sits above the list.
        home.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 320, 470);
        View title = DownloadChooserTest.find(home, ResourceUtils.getString(R.string.message_center_title));
        assertTrue(title.getBottom() <= ((View) find(home, RecyclerViewHost.class).getParent()).getTop());
    }

    @Test
    public void theOnlyChatKeepsItsRowWhenItComesBackWithANewLetter() throws Exception {
        server.part(DlHandlers.class).deliver(3, "friend", "me", "hello");

        MessageCenterMainPage home = (MessageCenterMainPage) open("qb://newmessagecenter");
        EditableRecyclerData previews = listOf(home);
        waitRows(previews, 1);
        home.onItemClick(null, 0, (ItemViewHolder) null);
        // The chat page reports its newest letter as it closes.
        Bundle back = new Bundle();
        back.putLong("key_time_stamp", System.currentTimeMillis() * 1000);
        back.putString("key_content", "see you");
        back.putBoolean("key_need_reindex", true);
        home.onDataUpdated(back);

        assertEquals(1, previews.getItemCount());
        PreviewInfo letter = (PreviewInfo) previews.getDataHolder(0).data;
        assertEquals("friend", letter.userId);
        assertEquals("see you", letter.content);
    }

    @Test
    public void pullingPastTheFirstLetterKeepsTheHistoryForTheNextOpen() throws Exception {
        String url = "qb://newmessagecenter/letter?uid=friend&uidtype=1&name=Friend";
        MCenterSecondPage letter = (MCenterSecondPage) open(url);
        send(letter, "hi");

        // The user pulls for older letters; there are none.
        letter.onRefresh();
        long end = System.currentTimeMillis() + 5000;
        while (server.received("msgcenterservice", "getMCListDetail4Client").size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Opened again, the page shows the stored letter before the server answers.
        EditableRecyclerData again = listOf((MCenterSecondPage) open(url));
        assertTrue(again.getItemCount() > 0);
        assertEquals("hi", ((MCenterSecondPage.DetailHolder) again.getDataHolder(again.getItemCount() - 1).data).detail.message.formatText);
    }

    @Test
    public void aLetterIsDeliveredAndComesBackFromTheServer() throws Exception {
        MCenterSecondPage letter = (MCenterSecondPage) open("qb://newmessagecenter/letter?uid=friend&uidtype=1&name=Friend");
        // The letter shows at once as being sent, then as the server lists it.
        MCMessage last = send(letter, "hi");
        DeliverMsgReq sent = server.received("msgcenterservice", "deliverMsg4Client").get(0).get("req");
        assertEquals("friend", sent.receiver.userInfo.uid);
        assertEquals("me", sent.sender.userInfo.uid);
        assertEquals("hi", last.formatText);
        assertTrue(last.msgId > 0);
    }

    @Test
    public void aSettingLinkWithoutAnIconStillOpensItsPage() throws Exception {
        assertNotNull(open("qb://newmessagecenter/setting?uid=friend&uidtype=1&action=1&name=Friend&homePageUrl=http%3A%2F%2Fx.com"));
    }

    @Test
    public void aSignedOutUserIsAskedToSignInAndNothingIsRequested() throws Exception {
        UserManager.getInstance().logout();
        MessageCenterMainPage home = (MessageCenterMainPage) open("qb://newmessagecenter");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(home, LoginPromptView.class));
        assertTrue(server.received("msgcenterservice", null).isEmpty());
        // The prompt starts below the page's title, which stays shown.
        home.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 320, 470);
        View title = DownloadChooserTest.find(home, ResourceUtils.getString(R.string.message_center_title));
        assertTrue(title.getBottom() <= find(home, LoginPromptView.class).getTop());
    }

    @Test
    @Config(application = com.tencent.mtt.MttApplicationForTinker.class)
    public void theSystemPagesTitleAndClearButtonSitAboveTheListWhichClears() throws Exception {
        OpenLinkTest.openInBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.xiafan"));
        McSystemMessageBeanDao dao = DbMaster.getPublicDao(McSystemMessageBeanDao.class);
        for (int i = 0; i < 3; i++) {
            McSystemMessageBean m = new McSystemMessageBean();
            m.content = "notice " + i;
            m.time = 1000L + i;
            m.state = 1;
            m.type = 1;
            dao.insert(m);
        }
        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest("qb://newmessagecenter/system"));
        shadowOf(Looper.getMainLooper()).idle();
        SystemMsgPage page = find(ActivityHandler.getInstance().getCurrentActivity().getWindow().getDecorView(), SystemMsgPage.class);
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 320, 470);
        assertEquals(3, listOf(page).getDataHolderList().size());
        View title = DownloadChooserTest.find(page, ResourceUtils.getString(R.string.system_msg_title));
        assertTrue(title.isShown() && title.getHeight() > 0);
        assertTrue(title.getBottom() <= ((View) find(page, RecyclerViewHost.class).getParent()).getTop());
        assertNotNull(DownloadChooserTest.find(page, "没有更多内容"));

        // The user taps where the page shows 清空, then confirms.
        View clear = DownloadChooserTest.find(page, "清空");
        float x = clear.getLeft() + clear.getWidth() / 2f, y = clear.getTop() + clear.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(AlertDialog2.ID_POSITIVE).performClick();
        assertEquals(0, listOf(page).getDataHolderList().size());
        assertEquals(0, dao.count());
        // The empty list keeps no footer above its empty text.
        assertNull(DownloadChooserTest.find(page, "没有更多内容"));
    }

    /** Types the text into the page's reply box, sends it and waits until the server has listed it. */
    private MCMessage send(MCenterSecondPage letter, String text) throws InterruptedException {
        ReplyView reply = find(letter, ReplyView.class);
        ((EditText) reply.getChildAt(0)).setText(text);
        reply.getChildAt(1).performClick();
        EditableRecyclerData rows = listOf(letter);
        MCMessage last = null;
        long end = System.currentTimeMillis() + 5000;
        while ((last == null || last.msgId == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            last = ((MCenterSecondPage.DetailHolder) rows.getDataHolder(rows.getItemCount() - 1).data).detail.message;
        }
        return last;
    }
}
