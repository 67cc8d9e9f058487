package com.tencent.mtt.react.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.uimanager.UIManagerModule;
import com.taf.UniPacket;
import com.taf.stub.WupStubServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.inhost.ReactViewManager;
import com.tencent.mtt.react.module.DeviceModule;
import com.tencent.mtt.react.update.ReactBundleUtils;
import com.tencent.mtt.react.update.ReactConfig;
import com.tencent.mtt.react.update.MTT.GetJsBundleReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 4: React pages run on the engine host with the app's package; missing bundles are fetched. */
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
        boolean ran = false;
        for (Object[] call : instance.getJSCalls()) {
            ran |= "runApplication".equals(call[1]) && "DemoPage".equals(((Object[]) call[2])[0]);
        }
        assertTrue(ran);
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
}
