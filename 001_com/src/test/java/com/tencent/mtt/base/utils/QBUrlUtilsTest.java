package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The browser's url rules. */
public class QBUrlUtilsTest {
    @Test
    public void schemesWrappedLinksAndDomains() {
        assertTrue(QBUrlUtils.isNativePageUrl("qb://ext/rn?module=a"));
        assertTrue(QBUrlUtils.isNativePageUrl("xf://home"));
        assertFalse(QBUrlUtils.isNativePageUrl("https://qq.com/"));
        assertEquals("qb://ext", QBUrlUtils.getQbUrlDomain("qb://ext/rn?module=a"));
        assertEquals("http://a.com/x", QBUrlUtils.unwrapUrl("mttbrowser://url=http://a.com/x,from=1"));
        assertEquals("qb://lightwindow/dynamic", QBUrlUtils.getQbUrl("mttbrowser://url=qb://lightwindow/dynamic"));
        assertNull(QBUrlUtils.getQbUrl("http://a.com"));
        assertEquals("qq.com", QBUrlUtils.getDomainKey("news.qq.com"));
        assertEquals("http://a.com/p", QBUrlUtils.getStatUrl("http://a.com/p?x=1#y"));
        assertEquals("http://a.com", QBUrlUtils.normalizeUrl(" a.com "));
        assertEquals("", QBUrlUtils.getParam("http://a.com/?a=1", "b"));
    }
}
