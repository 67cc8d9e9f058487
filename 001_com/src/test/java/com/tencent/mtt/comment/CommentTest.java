package com.tencent.mtt.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taf.stub.WupStubServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.comment.facade.CommentCallback;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.comment.facade.ICommentService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import qb.circle.WriteCommentNewReq;

/** The comment service's dialog sends a signed-in user's comment through the server and reports the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentTest {
    private WupStubServer server;

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void dialogSendsCommentThroughServer() throws Exception {
        Activity activity = Robolectric.buildActivity(QbActivityBase.class).setup().get();
        ICommentController controller = QBContext.getInstance().getService(ICommentService.class)
                .createCommentController(activity, "circle1", "post1", "ch", 2);
        assertTrue(controller instanceof CommentController);
        final int[] result = {Integer.MIN_VALUE};
        final String[] commentId = new String[1];
        controller.setCommentCallback(new CommentCallback() {
            public void onCommitClick(boolean isLogined) {
            }

            public void onEmojiToggled(boolean show) {
            }

            public void onCancel() {
            }

            public void onCommentResult(int retCode, String referId, String content, String id, String info) {
                result[0] = retCode;
                commentId[0] = id;
            }
        });
        controller.showCommentDialog("say", "src", "ref0", true, false);
        CommentController comments = (CommentController) controller;
        assertTrue(comments.dialog.isShowing());

        AccountInfo user = new AccountInfo();
        user.qq = "10001";
        user.skey = "sk";
        UserManager.getInstance().loginWithAccount(user);
        comments.dialog.contentView.inputEditText.setText("well said");
        comments.dialog.contentView.publishButton.performClick();
        for (int i = 0; i < 250 && result[0] == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        WriteCommentNewReq sent = server.received("circlenew", "writeComment").get(0).get("req");
        assertEquals("well said", sent.content.text);
        assertEquals("circle1", sent.circleId);
        assertEquals("ref0", sent.referId);
        assertEquals("10001", sent.session.userId);
        assertEquals(0, result[0]);
        assertEquals("circle1_post1_1", commentId[0]);
    }

    static ArrayList<ExpressionItem> emojis(int count) {
        ArrayList<ExpressionItem> items = new ArrayList<ExpressionItem>();
        for (int i = 0; i < count; i++) {
            items.add(new ExpressionItem(1, "e" + i));
        }
        return items;
    }

    @Test
    public void emojiPagesCanShrinkWhileALaterPageIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(QbActivityBase.class).setup().get();
        EmojiGrid grid = new EmojiGrid(activity);
        grid.setEmojis(emojis(60));
        QBViewPager pager = (QBViewPager) grid.getChildAt(1);
        pager.setCurrentItem(2);
        grid.setEmojis(emojis(40));
        assertEquals(2, grid.indicatorLayout.getChildCount());
        pager.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
    }
}
