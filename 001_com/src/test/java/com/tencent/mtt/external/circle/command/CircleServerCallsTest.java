package com.tencent.mtt.external.circle.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.SetHandlers;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.external.circle.publisher.PublishParams;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import qb.circle.GetUserForbiddenTypeRsp;
import qb.circle.UserSession;
import qb.circle.WritePostNewReq;
import qb.circle.WritePostNewRsp;

/** The circle server calls: a post is written with the user's session; muted users are refused; a file is uploaded and gets its URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CircleServerCallsTest {
    private WupStubServer server;

    static class Post implements WritePostCommand.PublishCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int scene = -100;
        WritePostNewRsp rsp;

        @Override
        public void onSuccess(int sceneId, WritePostNewRsp r, PublishParams publisher) {
            scene = sceneId;
            rsp = r;
            done.countDown();
        }

        @Override
        public void onFailure(int sceneId, String retMsg, String errMsg) {
            scene = sceneId;
            done.countDown();
        }

        Post await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    static UserSession session(String user) {
        UserSession s = new UserSession();
        s.userId = user;
        s.token = "t-" + user;
        return s;
    }

    @Before
    public void setUp() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        server = new WupStubServer().start(0);
        SetHandlers circle = server.part(SetHandlers.class);
        circle.addSession("u1", "t-u1");
        circle.addSession("u2", "t-u2");
        circle.mute("u2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postGoesToTheServerWithTheSessionAndMutedUsersAreRefused() throws Exception {
        PublishParams params = new PublishParams();
        params.circleId = "c1";
        params.title = "hello";
        Post ok = new Post();
        new WritePostCommand(params, ok).onSessionReady(1, session("u1"));
        assertEquals(0, ok.await().scene);
        assertNotNull(ok.rsp.postId);
        WritePostNewReq sent = server.received("circlenew", "writePost").get(0).get("req");
        assertEquals("u1", sent.session.userId);
        assertEquals("c1", sent.circleId);

        Post muted = new Post();
        new WritePostCommand(params, muted).onSessionReady(2, session("u2"));
        assertEquals("a refused post is a bad answer", 5, muted.await().scene);

        final GetUserForbiddenTypeRsp[] state = new GetUserForbiddenTypeRsp[1];
        final CountDownLatch checked = new CountDownLatch(1);
        new UserForbiddenChecker("c1", "", "", new UserForbiddenChecker.ForbiddenCallback() {
            @Override
            public void onFailure(int code) {
                checked.countDown();
            }

            @Override
            public void onSuccess(GetUserForbiddenTypeRsp rsp) {
                state[0] = rsp;
                checked.countDown();
            }
        }).onSessionReady(3, session("u2"));
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        assertEquals(1, state[0].forbidType);
    }

    @Test
    public void aFileIsUploadedInChunksAndGetsItsUrl() throws Exception {
        byte[] data = new byte[70 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        UploadTask.UploadInfo info = new UploadTask.UploadInfo();
        info.fileName = file.getName();
        info.filePath = file.getPath();
        AccountInfo user = new AccountInfo();
        user.qq = "u1";
        user.skey = "t-u1";
        UserManager.getInstance().loginWithAccount(user);
        final String[] url = {null};
        final CountDownLatch done = new CountDownLatch(1);
        new UploadCommand(file.getPath(), info, 1, new UploadTask.UploadListener() {
            public void onProgress(float progress) {
            }

            public void onSuccess(String fileUrl, String fileId) {
                url[0] = fileUrl;
                done.countDown();
            }

            public void onFailure(String errMsg) {
                done.countDown();
            }
        }).execute();
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            ShadowLooper.idleMainLooper();
            done.await(20, TimeUnit.MILLISECONDS);
        }
        // the server answers a URL once every chunk has come, in order and whole
        assertNotNull(url[0]);
        QBContext.getInstance().getService(IAccountService.class).logout();
    }

    @Test
    public void withoutASignedInAccountNothingIsSent() throws Exception {
        QBContext.getInstance().getService(IAccountService.class).logout();
        Post post = new Post();
        new WritePostCommand(new PublishParams(), post).execute();
        assertEquals("no session", 2, post.await().scene);
        assertTrue(server.received("circlenew", "writePost").isEmpty());
    }
}
