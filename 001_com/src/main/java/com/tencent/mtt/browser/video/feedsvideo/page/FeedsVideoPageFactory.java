/*
 * Chooses which feeds video page to build from the URL stored under feedsVideoQbUrl in the host's
 * arguments, by matching it against fixed scheme prefixes. An empty or absent URL yields the home
 * page. A URL that matches no prefix yields null, and so does a user home URL without a uid. For
 * the user home page it copies uid, name and icon from the URL parameters into a
 * GetZXCircleInfoRsp and hands that to the page.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import MTT.GetZXCircleInfoRsp;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.video.feedsvideo.usertag.UserTagWindow;
import com.tencent.mtt.browser.video.feedsvideo.userhome.VideoUserHomePage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class FeedsVideoPageFactory {
    
    public static FeedsItemView createPage(VideoPageParams params, FeedsVideoHost host) {
        FeedsItemView page = null;
        String url = null;
        url = host.getArguments().getString("feedsVideoQbUrl");
        
        if (!TextUtils.isEmpty(url)) {
            if(url.startsWith( "xf://video/myfollow" )) {
                //我的关注
                page = new UserTagWindow(params.context, host);
                LogUtils.d("ealay-H5FeedsVideoPageFactory", "createFeedsVideoPage|VideoFollowListPage|" + url);
            } else if (url.startsWith( "qb://video/feedsvideo/comment" )) {
                //视频评论
                page = new FeedsVideoController(params, host);
                    LogUtils.d("ealay-H5FeedsVideoPageFactory", "createFeedsVideoPage|H5FeedsVideoCommentPage|" + url);
            } else if (url.startsWith( "qb://video/feedsvideo" )) {
                //home
                page = new H5FeedsVideoHomePage(params, host);
                LogUtils.d("ealay-H5FeedsVideoPageFactory", "createFeedsVideoPage|H5FeedsVideoHomePage|" + url);
            } else if (url.startsWith("xf://video/userhome")) {
                //视频个人主页
                HashMap<String, String> paramsStrings = UrlUtils.getUrlParam(url);
                // Without a uid no page is created, and the method returns null for this URL.
                if (paramsStrings != null && paramsStrings.containsKey("uid")) {
                    GetZXCircleInfoRsp user = new GetZXCircleInfoRsp();
                    user.userId = paramsStrings.get("uid");
                    String name = paramsStrings.get("name");
                    if (!TextUtils.isEmpty(name)) {
                        // The name is percent-decoded as UTF-8, so a%20b becomes a b. A malformed
                        // escape such as %zz throws IllegalArgumentException, which is only
                        // printed, and userName stays unset.
                        try {
                            user.userName = URLDecoder.decode(name, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    String icon = paramsStrings.get("icon");
                    if (!TextUtils.isEmpty(icon)) {
                        // The icon is decoded the same way. On failure userIcon stays unset and
                        // the page is still built.
                        try {
                            user.userIcon = URLDecoder.decode(icon, "UTF-8");
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    page = new VideoUserHomePage(params.context, params, host, user);
                }
                LogUtils.d("ealay-H5FeedsVideoPageFactory", "createFeedsVideoPage|H5FeedsVideoHomePage|" + url);
           }
        } else {
            page = new H5FeedsVideoHomePage( params, host);
            LogUtils.d("ealay-H5FeedsVideoPageFactory", "createFeedsVideoPage|H5FeedsVideoHomePage");
        }
        return page;
    }
}
