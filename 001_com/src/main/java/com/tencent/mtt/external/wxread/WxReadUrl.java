/*
 * Turns an external URL into the internal article page address by URL-encoding it into the
 * originalurl query parameter.
 */
package com.tencent.mtt.external.wxread;

import com.tencent.common.utils.UrlUtils;

public class WxReadUrl {
    public static String buildArticleUrl(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("qb://wxread/article/");
        builder.append("?originalurl=").append(UrlUtils.encode(url));
        return builder.toString();
    }
}
