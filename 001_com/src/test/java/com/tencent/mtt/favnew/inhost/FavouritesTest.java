package com.tencent.mtt.favnew.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;

import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.favnew.inhost.MTT.DelFavReq;
import com.tencent.mtt.favnew.inhost.MTT.FavInfo;
import com.tencent.mtt.favnew.inhost.MTT.GetFavRsp;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The favourite service syncs the favnew table with the server and deletes through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FavouritesTest {
    private static final String URL = "https://m.qq.com/article";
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

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static int check(IFavService service) throws InterruptedException {
        final AtomicInteger found = new AtomicInteger(-2);
        service.checkFavorite(URL, -1, new ValueCallback<Integer>() {
            public void onReceiveValue(Integer value) {
                found.set(value);
            }
        });
        for (int i = 0; i < 100 && found.get() == -2; i++) {
            idle();
        }
        return found.get();
    }

    @Test
    public void syncFillsTableAndDeleteReachesServer() throws Exception {
        server.register("favcenter", "getFavoriteList", new WupStubServer.WupHandler() {
            public void handle(UniPacket request, UniPacket response) {
                FavInfo info = new FavInfo();
                info.favId = "f1";
                info.url = URL;
                info.title = "article";
                info.time = 5;
                GetFavRsp rsp = new GetFavRsp();
                rsp.favList = new ArrayList<FavInfo>();
                rsp.favList.add(info);
                rsp.totalCount = 1;
                response.put("rsp", rsp);
            }
        });
        IFavService service = QBContext.getInstance().getService(IFavService.class);
        assertTrue(service instanceof FavImpl);
        assertEquals(0, check(service));
        ((FavImpl) service).refreshFavorites();
        int found = 0;
        for (int i = 0; i < 100 && found != 1; i++) {
            found = check(service);
        }
        assertEquals(1, found);

        final AtomicInteger deleted = new AtomicInteger();
        service.deleteFavorite(URL, new IFavService.DelFavListener() {
            public void onDelSuccess() {
                deleted.set(1);
            }

            public void onDelFailed() {
                deleted.set(-1);
            }
        });
        for (int i = 0; i < 200 && deleted.get() == 0; i++) {
            idle();
        }
        assertEquals(1, deleted.get());
        DelFavReq req = server.received("favcenter", "delFavorite").get(0).get("req");
        assertEquals("f1", req.dataList.get(0));
    }

    @Test
    public void emptyPageBelowTheTotalEndsTheSync() throws Exception {
        server.register("favcenter", "getFavoriteList", new WupStubServer.WupHandler() {
            public void handle(UniPacket request, UniPacket response) {
                GetFavRsp rsp = new GetFavRsp();
                rsp.favList = new ArrayList<FavInfo>();
                rsp.totalCount = 3;
                response.put("rsp", rsp);
            }
        });
        IFavService service = QBContext.getInstance().getService(IFavService.class);
        ((FavImpl) service).refreshFavorites();
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(1, server.received("favcenter", "getFavoriteList").size());
    }

    @Test
    public void addingWithoutLoginSendsNothing() throws Exception {
        IFavService service = QBContext.getInstance().getService(IFavService.class);
        service.addFavorite(URL, "article", 201);
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertTrue(server.received("favcenter", "addFavorite").isEmpty());
    }
}
