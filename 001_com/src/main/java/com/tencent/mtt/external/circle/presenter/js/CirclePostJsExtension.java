/*
 * Exposes methods that a web page's JavaScript can call to drive a circle post page and the
 * browser's window stack. openCommentPanel parses its JSON argument and calls the page's
 * openComment, and updateCmtNum passes a comment count to the page. openInternalPage and
 * deletePost hand their work to the browser's main-thread executor, because JavascriptInterface
 * calls arrive on a thread other than the UI thread. Failures are printed and swallowed, so the
 * page never sees an error.
 */
package com.tencent.mtt.external.circle.presenter.js;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.external.circle.page.CirclePostPage;

import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostJsExtension {

    private static final String TAG = "CirclePostJsExtension";

    /**
     * Page that receives comment-panel and comment-count calls; the constructor assigns it once
     * and nothing replaces it later.
     */
    private CirclePostPage mImpl;

    public CirclePostJsExtension(CirclePostPage impl) {
        mImpl = impl;
    }

    @JavascriptInterface
    public void openCommentPanel(String jsonString) {
        Log.d(TAG, "openCommentPanel jsonString:" + jsonString);
        try {
            String referId = "";
            String placeholder ="";
            String parentCommentId = "";
            // Null, empty or the literal text "undefined" skip parsing, so openComment still runs,
            // with three empty strings.
            if(!TextUtils.isEmpty(jsonString) && !jsonString.equals("undefined")){
                JSONObject data = new JSONObject(jsonString);
                // referId and placeholder are required: if either is missing, getString throws,
                // the catch below runs and no panel opens; parentCommentId is optional and stays
                // "" when absent.
                referId = data.getString("referId");
                placeholder = data.getString("placeholder");
                if(data.has("parentCommentId")){
                    parentCommentId = data.getString("parentCommentId");
                }
            }
            // Argument order is placeholder, referId, parentCommentId, which differs from the
            // order the fields are read in.
            mImpl.openComment(placeholder, referId, parentCommentId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openInternalPage(String json){
        Log.d(TAG, "openInternalPage : " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing qbUrl makes get throw JSONException, which is caught below; an empty qbUrl
            // opens nothing.
            final String qbUrl = (String) jsonObject.get("qbUrl");
            if(!TextUtils.isEmpty(qbUrl)){
                // The window is opened on the main thread, after this bridge call has already
                // returned.
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            WindowRequest request = new WindowRequest(qbUrl);
                            request.setWindowType(1).setSource((byte)61).open();
                        }
                    }
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updateCmtNum(int comment) {
        Log.d(TAG, "updateCmtNum :" + comment);
        // The count goes to the page unchanged and on the bridge thread, with no switch to the
        // main thread.
        mImpl.updateCommentCount(comment);
    }

    @JavascriptInterface
    public void deletePost() {
        Log.d(TAG, "deletePost");
        // All window-stack changes run on the main thread, so this method returns before the post
        // is removed.
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The current web view is captured before navigating
                                                                        // back, so the view that is popped afterwards is the
                                                                        // one that showed the post.
                                                                        PageFrame pf = BrowserWindowManager.getInstance().getCurrentPage();
                                                                        if(pf != null) {
                                                                            WebPage cur = pf.getCurrentWebView();
                                                                            // 删除
                                                                            pf.back(false);
                                                                            ((NewPageFrame)BrowserWindowManager.getInstance().getCurrentPage()).popUpWebview(cur);
                                                                            // The order is capture, back, pop the captured view,
                                                                            // then refresh the same frame; any exception in
                                                                            // these steps, including the cast of the current
                                                                            // page, is printed and ignored.
                                                                            pf.refresh(false);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
        );
    }


}
