package com.tencent.common.utils;

/** A UrlMatcher for rule lists pushed by the server (black and white lists). */
public class UrlRuleMatcher extends UrlMatcher {
}
