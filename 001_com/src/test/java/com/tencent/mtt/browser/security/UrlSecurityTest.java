package com.tencent.mtt.browser.security;

import android.app.Application;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The URL security lookup trusts the server's safe and pay domains, data URLs and nothing else. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlSecurityTest {
    @Test
    public void safeAndPayDomainsAreKnownOthersAreNot() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        ISecurityManager security = QBContext.getInstance().getService(ISecurityManager.class);
        HashMap<Integer, ArrayList<String>> lists = new HashMap<Integer, ArrayList<String>>();
        lists.put(19, new ArrayList<String>(Arrays.asList("*.safe-example.com")));
        lists.put(52, new ArrayList<String>(Arrays.asList("pay.example.com$Shop$2", "broken-entry")));
        security.updateDomainLists(lists);

        SecurityCheckResult safe = security.getSecurityLevel("http://a.safe-example.com/x", 2);
        assertEquals(4, safe.level);
        assertEquals(0, safe.securitySubLevel);
        SecurityCheckResult pay = security.getSecurityLevel("https://pay.example.com/p", 2);
        assertEquals(4, pay.level);
        assertEquals(1, pay.securitySubLevel);
        assertEquals("Shop&2", pay.description);
        assertEquals(0, security.getSecurityLevel("data:text/html;base64,AAAA", 2).level);

        assertNull(security.getSecurityLevel("http://broken-entry/", 2));
        assertNull(security.getSecurityLevel("http://unknown.example.net/", 2));
        assertNull(security.getSecurityLevel("http://a.safe-example.com/x", 9));
    }
}
