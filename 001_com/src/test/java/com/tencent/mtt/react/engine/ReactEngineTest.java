package com.tencent.mtt.react.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.uimanager.UIManagerModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.taf.stub.handlers.JsHandlers;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.inhost.ReactViewManager;
import com.tencent.mtt.react.module.DeviceModule;
import com.tencent.mtt.react.update.ReactBundleUtils;
import com.tencent.mtt.react.update.ReactConfig;
import com.tencent.mtt.react.update.ReactUpdateManager;
import com.tencent.mtt.react.update.MTT.GetJsBundleReq;
import com.tencent.mtt.react.update.MTT.JsBundleModule;
import com.tencent.mtt.react.update.MTT.JsBundlePkg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** React pages run on the engine host with the app's package; missing bundles are fetched. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReactEngineTest {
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

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void localBundleStartsEngineAndRunsComponent() throws Exception {
        ReactConfig.getInstance().setVersion("demo", 3);
        ReactModuleParams params = new ReactModuleParams.Builder().setContext(RuntimeEnvironment.getApplication())
                .setModuleName("demo").setComponentName("DemoPage").build();
        View view = ReactViewManager.getInstance().createRootView(params);
        assertTrue(view instanceof ReactModuleView);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ReactEngineManager.getInstance().isEngineReady();
            }
        });
        ReactContext context = ReactEngineManager.getInstance().getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext();
        CatalystInstanceImpl instance = context.getCatalystInstance();
        assertTrue(instance.getLoadedScripts().contains(ReactBundleUtils.getBundleFile("demo").getAbsolutePath()));
        assertNotNull(context.getNativeModule(DeviceModule.class));
        assertNotNull(context.getNativeModule(UIManagerModule.class).getViewManager("RCTQBGallery"));
        assertTrue(ran("DemoPage"));
    }

    @Test
    public void viewReleasedWhileEngineStartsIsNotRunByTheNextStart() throws Exception {
        ReactEngineManager engine = ReactEngineManager.getInstance();
        engine.onApplicationState(ActivityHandler.AppState.finish);
        ReactConfig.getInstance().setVersion("demo", 3);
        View closed = ReactViewManager.getInstance().createRootView(new ReactModuleParams.Builder()
                .setContext(RuntimeEnvironment.getApplication()).setModuleName("demo").setComponentName("ClosedPage").build());
        ReactViewManager.getInstance().destroyRootView(closed);
        engine.onApplicationState(ActivityHandler.AppState.finish);
        ReactViewManager.getInstance().createRootView(new ReactModuleParams.Builder()
                .setContext(RuntimeEnvironment.getApplication()).setModuleName("demo").setComponentName("DemoPage").build());
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return ran("DemoPage");
            }
        });
        assertTrue(ran("DemoPage"));
        assertFalse(ran("ClosedPage"));
    }

    @Test
    public void missingBundleIsAskedOfServerAndFailsOverToCustomView() throws Exception {
        final View custom = new View(RuntimeEnvironment.getApplication());
        ReactModuleParams params = new ReactModuleParams.Builder().setContext(RuntimeEnvironment.getApplication())
                .setModuleName("nobundle").setComponentName("None")
                .setCustomViewCreator(new ReactModuleParams.CustomViewCreator() {
                    public View createCustomView() {
                        return custom;
                    }
                }).build();
        final ReactModuleView view = (ReactModuleView) ReactViewManager.getInstance().createRootView(params);
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return custom.getParent() == view;
            }
        });
        List<UniPacket> asked = server.received("qbrnpub", "getJsBundle");
        assertEquals(1, asked.size());
        GetJsBundleReq req = asked.get(0).get("stReq");
        assertEquals("nobundle", req.moduleInfos.get(0).name);
        assertTrue(view.isLoadFailed());
        assertEquals(view, custom.getParent());
    }

    @Test
    public void newerBundleOnServerIsDownloadedCheckedInstalledAndRun() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("config.json"));
        zip.write("{\"version\":5,\"versionname\":\"1.0.5\"}".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("index.android.jsbundle"));
        zip.write("// fresh".getBytes("UTF-8"));
        zip.close();
        final byte[] bundle = bytes.toByteArray();
        final AtomicInteger fetched = new AtomicInteger();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/bundle", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                fetched.incrementAndGet();
                ex.sendResponseHeaders(200, bundle.length);
                ex.getResponseBody().write(bundle);
                ex.close();
            }
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/bundle/";
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bundle)));
            publish("fresh", url + "fresh.zip", bundle.length, md5);
            final ReactModuleView view = openModule("fresh", new View(RuntimeEnvironment.getApplication()));
            idleUntil(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return view.isLoadFailed() || ran("freshPage");
                }
            });
            assertEquals(5, ReactConfig.getInstance().getVersion("fresh", -1));
            assertEquals("1.0.5", ReactConfig.getInstance().getVersionName("fresh", ""));
            assertTrue(ReactEngineManager.getInstance().getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                    .getCatalystInstance().getLoadedScripts().contains(ReactBundleUtils.getBundleFile("fresh").getAbsolutePath()));
            assertTrue(ran("freshPage"));
            assertFalse(view.isLoadFailed());

            // The same package under a wrong md5 is fetched but not installed: the page shows its own view.
            publish("spoilt", url + "spoilt.zip", bundle.length, "0123456789abcdef0123456789abcdef");
            final View custom = new View(RuntimeEnvironment.getApplication());
            final ReactModuleView spoilt = openModule("spoilt", custom);
            idleUntil(new java.util.concurrent.Callable<Boolean>() {
                public Boolean call() {
                    return custom.getParent() == spoilt;
                }
            });
            assertEquals(2, fetched.get());
            assertTrue(spoilt.isLoadFailed());
            assertEquals(-1, ReactConfig.getInstance().getVersion("spoilt", -1));
            assertFalse(ReactBundleUtils.getBundleFile("spoilt").exists());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void localBundleCheckKeepsTheClientVersionItRecords() {
        ReactUpdateManager.getInstance().checkLocalBundles();
        assertEquals("1.2.1.1000", ReactConfig.getInstance().getQBVersion());
    }

    /** Whether the engine has run the component (its runApplication call). */
    private static boolean ran(String component) {
        ReactEngineManager engine = ReactEngineManager.getInstance();
        if (!engine.isEngineReady()) {
            return false;
        }
        CatalystInstanceImpl instance = engine.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getCatalystInstance();
        for (Object[] call : instance.getJSCalls()) {
            if ("runApplication".equals(call[1]) && component.equals(((Object[]) call[2])[0])) {
                return true;
            }
        }
        return false;
    }

    private void publish(String name, String url, long size, String md5) {
        JsBundleModule module = new JsBundleModule();
        module.name = name;
        module.version = 5;
        module.versionName = "1.0.5";
        module.totalPkg = new JsBundlePkg();
        module.totalPkg.url = url;
        module.totalPkg.size = size;
        module.totalPkg.md5 = md5;
        server.part(JsHandlers.class).publish(module);
    }

    /** The page of the module (component name + "Page") with its own view for when the module can not be shown. */
    private ReactModuleView openModule(String name, final View custom) {
        ReactModuleParams params = new ReactModuleParams.Builder().setContext(RuntimeEnvironment.getApplication())
                .setModuleName(name).setComponentName(name + "Page")
                .setCustomViewCreator(new ReactModuleParams.CustomViewCreator() {
                    public View createCustomView() {
                        return custom;
                    }
                }).build();
        return (ReactModuleView) ReactViewManager.getInstance().createRootView(params);
    }
}
