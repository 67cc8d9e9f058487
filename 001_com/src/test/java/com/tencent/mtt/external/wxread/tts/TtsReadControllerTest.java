package com.tencent.mtt.external.wxread.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.ContextHolder;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reading a page aloud: the page's text pieces are fetched, read in order and focused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TtsReadControllerTest {
    final List<Integer> focused = Collections.synchronizedList(new ArrayList<Integer>());
    final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    TtsReadController controller;
    IX5WebView view;

    /** A web view whose text is the given pieces. */
    IX5WebView page(final String... pieces) {
        return (IX5WebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IX5WebView.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("getTtsTextAsync")) {
                            final int i = (Integer) args[0];
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    controller.onTextReceived(i < pieces.length ? pieces[i] : null, i);
                                }
                            }).start();
                        } else if (m.getName().equals("focusTtsNode")) {
                            focused.add((Integer) args[0]);
                        }
                        return null;
                    }
                });
    }

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsEveryPieceInOrderAndStopsAtTheEnd() throws Exception {
        view = page("first piece", "  ,  ", "third");
        controller = new TtsReadController(view, null, new TtsReadController.StateListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        controller.start(RuntimeEnvironment.getApplication());
        long deadline = System.currentTimeMillis() + 10000;
        while (!states.contains(-1) && System.currentTimeMillis() < deadline) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            Thread.sleep(20);
        }
        assertTrue("reading ended: " + states, states.contains(-1));
        assertTrue(states.contains(3));
        List<Integer> read = new ArrayList<Integer>(focused);
        read.removeAll(Collections.singleton(-1));
        assertEquals("the blank piece is skipped", java.util.Arrays.asList(0, 2), read);
    }
}
