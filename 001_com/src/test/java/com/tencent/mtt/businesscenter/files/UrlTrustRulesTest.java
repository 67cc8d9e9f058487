package com.tencent.mtt.businesscenter.files;

import android.content.Intent;

import com.tencent.mtt.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The domain white list for JS APIs, and how a page's intent: link is read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlTrustRulesTest {
    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyTheMakersDomainsAndTheirSubdomainsAreTrusted() {
        assertTrue(BusinessUrlUtils.isTrustedUrl("https://qq.com/", false));
        assertTrue(BusinessUrlUtils.isTrustedUrl("https://M.QQ.com/a?b", false));
        assertFalse(BusinessUrlUtils.isTrustedUrl("https://xqq.com/", false));
        assertFalse(BusinessUrlUtils.isTrustedUrl("https://qq.com.example.org/", false));
        assertFalse(BusinessUrlUtils.isTrustedUrl("not a url", false));
        assertFalse(BusinessUrlUtils.isTrustedUrl("", false));
        // The browser's own home and reader pages pass without a host check.
        assertTrue(BusinessUrlUtils.isTrustedUrl("xf://home", false));
    }

    @Test
    public void theBundledJsApiListNamesNoApiSoTheDomainRuleDecides() {
        // -1: the list was read and names no API (a missing or empty list gives 0).
        assertEquals(-1, BusinessUrlUtils.getJsApiPermission("https://m.qq.com/", "mtt.asyncInstall"));
    }

    @Test
    public void anIntentLinkNeverNamesTheComponentToStart() {
        Intent intent = BusinessUrlUtils.parseIntentUri("intent://scan/#Intent;scheme=zxing;package=com.example.app;"
                + "component=com.example.app/.Secret;S.browser_fallback_url=http%3A%2F%2Fexample.com%2F;end");
        assertNull(intent.getComponent());
        assertEquals("com.example.app", intent.getPackage());
        assertEquals("http://example.com/", intent.getStringExtra("browser_fallback_url"));
        assertNull(BusinessUrlUtils.parseIntentUri("intent:#Intent;bad"));
    }
}
