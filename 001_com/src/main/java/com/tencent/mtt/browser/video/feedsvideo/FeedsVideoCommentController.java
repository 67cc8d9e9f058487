/*
 * Links a video's comment web page to the native comment dialog. createCommentWebView loads the
 * page and exposes FeedsVideoJsExtension to it, and that extension's calls come back here as
 * setPostInfo, openCommentPanel, showCommentPage and reportClickUrls. circleId and posId are
 * shared state, filled either by setPostInfo or by the dataHelper callback onCircleInfo, and
 * loadCommentList hands them to the comment controller once both are present. sendComment creates
 * that controller on first use and registers this object as its callback, so a successful post
 * arrives in onPostResult, which pushes the new comment into the page and reports ad tracking
 * URLs.
 */
package com.tencent.mtt.browser.video.feedsvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.VideoWebView;
import com.tencent.mtt.browser.video.facade.VideoInfo;
import com.tencent.mtt.browser.video.feedsvideo.utils.ReportUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoDataHelper;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoOverScrollListener;
import com.tencent.mtt.browser.video.feedsvideo.view.OnStringPairListener;
import com.tencent.mtt.comment.facade.ICommentController;
import com.tencent.mtt.comment.facade.CommentPostListener;
import com.tencent.mtt.comment.facade.ICommentService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedsVideoCommentController
  implements CommentPostListener, FeedsVideoDataHelper.CircleInfoCallback
{
  /**
   * Created lazily by sendComment and reused afterwards; it stays null until the first comment
   * dialog is requested, so loadCommentList does nothing before then.
   */
  private ICommentController commentController;
  private String circleId;
  private OnStringPairListener commentPanel;
  Context context = null;
  FeedsVideoDataHelper dataHelper = null;
  private String posId;

  private String parentCommentId;
  /**
   * Bound to the main looper so posted work reaches the web view on the UI thread.
   */
  Handler uiHandler = new Handler(Looper.getMainLooper());

  private VideoWebView webView;
  private VideoInfo videoInfo;

  public FeedsVideoCommentController(Context context, FeedsVideoDataHelper dataHelper, VideoInfo videoInfo)
  {
    this.context = context;
    this.dataHelper = dataHelper;
    this.videoInfo = videoInfo;
  }

  /**
   * Releases the web view's focus in its parent before the dialog opens. webView must already be
   * set through createCommentWebView or setWebView, and the parent is cast to ViewGroup.
   */
  private void clearChildFocus()
  {
    ViewParent parent = this.webView.getParent();
    if (parent != null)
      ((ViewGroup)parent).clearChildFocus(this.webView);
  }

  private void loadCommentList()
  {
    // Does nothing until a controller and both non-empty ids exist, which is why setPostInfo,
    // onCircleInfo and sendComment all call it; each call that finds all three present passes the
    // ids on again.
    if ((this.commentController != null) && (!TextUtils.isEmpty(this.circleId)) && (!TextUtils.isEmpty(this.posId)))
      this.commentController.setCommentInfo(this.circleId, this.posId, "001001", Integer.valueOf(2));
  }

  /**
   * Reports each ad tracking URL stored under key 25 of trackInfo with the action type appended.
   * For actType 10 a URL "u?a=1" is sent as "u?a=1&acttype=10". Does nothing unless the video is
   * an ad with adInfo and trackInfo.
   */
  private void reportActionUrls(int actType)
  {
    if ((this.videoInfo != null) && (this.videoInfo.hasAd) && (this.videoInfo.adInfo != null) && (this.videoInfo.adInfo.trackInfo != null))
    {
      List actionUrls = (List)this.videoInfo.adInfo.trackInfo.get(Integer.valueOf(25));
      if (actionUrls != null)
      {
        Iterator iterator = actionUrls.iterator();
        while (iterator.hasNext())
          ReportUtils.asyncReportAdvWithUrl((String)iterator.next() + "&acttype=" + actType);
      }
    }
  }

  public void activateWebView()
  {
    if (this.webView != null)
      this.webView.active();
  }

  public void deactivateWebView()
  {
    if (this.webView != null)
      this.webView.deactive();
  }

  public void destroyWebView()
  {
    if (this.webView != null)
      this.webView.destroy();
  }

  public String getParentCommentId()
  {
    return this.parentCommentId;
  }

  public View getWebView()
  {
    return this.webView;
  }

  /**
   * Called back by dataHelper after requestCircleInfo; it overwrites any ids set earlier and
   * retries loading the list.
   */
  @Override
  public void onCircleInfo(String circleId, String posId)
  {
    LogUtils.d("onCircleInfoGet", "onCircleInfoGet : " + circleId + ",sPosId:" + posId);
    this.circleId = circleId;
    this.posId = posId;
    loadCommentList();
  }

  @Override
  public void onCancel()
  {
  }

  @Override
  public void onPostResult(final CommentPostListener.Result result)
  {
    // Only a return code of 0 counts as success; a null result or any other code is ignored.
    if ((result != null) && (result.retCode == 0))
    {
      // The script load runs on the main looper because web view calls belong on the UI thread.
      // The stat after this block is reported right away, before the runnable runs.
      this.uiHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            // The comment info is spliced in unchanged as the JS argument, and the JS try/catch
            // keeps a page without x5TweetSuccess from raising an error.
            String script = "javascript:try{window.x5TweetSuccess(" + result.commentInfo + ")}catch(e){}";
            if (FeedsVideoCommentController.this.webView != null)
            {
              FeedsVideoCommentController.this.webView.loadUrl(script);
              StatManager.getInstance().reportUserAction("ADHF38");
            }
            // Ad action reporting happens even when no web view is attached, and exceptions in
            // this runnable are swallowed.
            FeedsVideoCommentController.this.reportActionUrls(10);
          }
          catch (Exception e)
          {
          }
        }
      });
      StatManager.getInstance().reportUserAction("ADHF36");
    }
  }

  @Override
  public void onCommentResult(int retCode, String referId, String content, String commentId, String commentInfo)
  {
  }

  @Override
  public void onCommitClick(boolean isLogined)
  {
  }

  @Override
  public void onEmojiToggled(boolean showEmojiPanel)
  {
  }

  public void openCommentPanel(String placeholder, String referId, String commentParentId)
  {
    // Passes the current video id so sendComment can fetch circle info if it is still missing.
    // With no videoInfo the id is null and no request is made.
    sendComment(placeholder, referId, this.videoInfo != null ? this.videoInfo.videoId : null, commentParentId);
  }

  public void reportClickUrls()
  {
    // Only ad videos with adInfo report. The URLs are sent one by one on a background task, while
    // an empty list only logs.
    if ((this.videoInfo != null) && (this.videoInfo.hasAd) && (this.videoInfo.adInfo != null))
    {
      final ArrayList clickUrls = this.videoInfo.adInfo.clickUrls;
      if ((clickUrls != null) && (clickUrls.size() > 0))
      {
        LogUtils.d("FeedsVideoCommentController", "onReportClickFromCommentPage() count = " + clickUrls.size());
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
          @Override
          public void doRun()
          {
            Iterator iterator = clickUrls.iterator();
            while (iterator.hasNext())
              ReportUtils.reportAdvWithUrl((String)iterator.next());
          }
        });
      }
      else
      {
        LogUtils.d("FeedsVideoCommentController", "onReportClickFromCommentPage() no url to report !! ");
      }
    }
  }

  public void sendComment(String placeholder, String referId, String videoId, String commentParentId)
  {
    // Order matters: focus is cleared first, then the controller is created if needed, and the ids
    // are pushed and the callback registered before the dialog shows, so posts reach onPostResult.
    clearChildFocus();
    if (this.commentController == null)
      this.commentController = QBContext.getInstance().getService(ICommentService.class).createCommentController(this.context, null, null, null, null);
    if (this.commentController != null)
    {
      loadCommentList();
      this.commentController.setCommentCallback(this);
      // A null referId is passed on as an empty string.
      this.commentController.showCommentDialog(placeholder, commentParentId, referId == null ? "" : referId, true, true);
    }
    // Circle info is only requested while it has not been received yet
    if ((TextUtils.isEmpty(this.circleId) || TextUtils.isEmpty(this.posId)) && (!TextUtils.isEmpty(videoId)) && (this.dataHelper != null))
      this.dataHelper.requestCircleInfo(videoId, this);
  }

  public VideoWebView createCommentWebView(String commentUrl, FeedsVideoOverScrollListener.OverScrollCallback overScrollCallback)
  {
    LogUtils.d("msmith-FeedsVideoCommentController", "createCommentWebView|commentUrl:" + commentUrl);
    VideoWebView videoWebView = new VideoWebView(this.context);
    videoWebView.setContentScale(0.7F);
    videoWebView.setFocusable(false);
    videoWebView.addDefaultJavaScriptInterface();
    // The extension gets no item view, so playPageVideo calls from this page have no effect; the
    // page reaches the extension under the name reader.
    FeedsVideoJsExtension jsExtension = new FeedsVideoJsExtension(this, null);
    videoWebView.addJavascriptInterface(jsExtension, "reader");
    videoWebView.setVerticalScrollBarEnabled(false);
    videoWebView.setHorizontalScrollBarEnabled(false);
    videoWebView.setWebCoreNightModeEnabled(videoWebView.isX5Core());
    videoWebView.loadUrl(commentUrl);
    // -1 is the ARGB int for opaque white.
    videoWebView.setBackgroundColor(-1);
    if (overScrollCallback != null)
    {
      FeedsVideoOverScrollListener overScrollListener = new FeedsVideoOverScrollListener();
      overScrollListener.setCallback(overScrollCallback);
      videoWebView.setX5WebViewOnScrollListener(overScrollListener);
    }
    // Replaces any previous web view reference; later activate, deactivate and destroy calls act
    // only on this one.
    this.webView = videoWebView;
    return videoWebView;
  }

  public void setCommentPanel(OnStringPairListener commentPanel)
  {
    this.commentPanel = commentPanel;
  }

  /**
   * Ids from the page overwrite ones set by onCircleInfo; ch is accepted but not stored.
   */
  public void setPostInfo(String postId, String circleId, String ch, String parentCommentId)
  {
    this.circleId = circleId;
    this.posId = postId;
    this.parentCommentId = parentCommentId;
    loadCommentList();
  }

  public void setWebView(VideoWebView webView)
  {
    this.webView = webView;
  }

  public void showCommentPage(String url, String tips)
  {
    // commentPanel must be set through setCommentPanel before the page calls this.
    this.commentPanel.onEvent(url, tips);
  }
}
