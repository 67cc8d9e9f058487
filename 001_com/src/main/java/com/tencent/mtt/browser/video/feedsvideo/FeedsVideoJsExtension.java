/*
 * Receives calls from JavaScript in the comment page and forwards them to
 * FeedsVideoCommentController or, for playPageVideo, to a FeedsVideoItemView. Each entry point
 * only posts a runnable to a main-looper handler, because JavascriptInterface methods are invoked
 * off the UI thread; parsing and forwarding happen inside that runnable. Arguments arrive as JSON
 * strings, and input that fails to parse is logged and dropped.
 */
package com.tencent.mtt.browser.video.feedsvideo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoItemView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsVideoJsExtension
{
  private static final String TAG = "FeedsVideoJsExtension";
  private FeedsVideoCommentController mCommentController;
  /**
   * May be null, as it is when the comment controller creates this extension; playPageVideo then
   * ignores its input.
   */
  private FeedsVideoItemView mXiafanDetailCommentView;
  private Handler mUIHandler = new Handler(Looper.getMainLooper());

  public FeedsVideoJsExtension(FeedsVideoCommentController commentController, FeedsVideoItemView detailCommentView)
  {
    this.mCommentController = commentController;
    this.mXiafanDetailCommentView = detailCommentView;
  }

  /**
   * Returns null when the key is missing or its value cannot be read as a string, since
   * JSONObject.getString throws in those cases. Callers pass such nulls straight on.
   */
  private static String getString(JSONObject json, String key)
  {
    String value = null;
    try
    {
      value = json.getString(key);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Forwards the page's url and tips to the comment panel; either may be null.
   */
  @JavascriptInterface
  public void openCommentPage(final String jsonString)
  {
    this.mUIHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        JSONObject json;
        try
        {
          json = new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          json = null;
        }
        if (json != null)
        {
          String url = FeedsVideoJsExtension.getString(json, "url");
          String tips = FeedsVideoJsExtension.getString(json, "tips");
          FeedsVideoJsExtension.this.mCommentController.showCommentPage(url, tips);
        }
      }
    });
  }

  @JavascriptInterface
  public void openCommentPanel(final String jsonString)
  {
    Log.d("jdoe", "openCommentPanel jsonString:" + jsonString);
    this.mUIHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // The catch covers parse errors and anything thrown while opening the panel, so a bad call
        // from the page is only logged.
        try
        {
          // Null or empty input opens nothing.
          if (!TextUtils.isEmpty(jsonString))
          {
            // A missing JS argument arrives as the string "undefined"; that case opens the panel
            // with an empty placeholder, referId and parent id.
            if (jsonString.equals("undefined"))
            {
              FeedsVideoJsExtension.this.mCommentController.openCommentPanel("", "", "");
            }
            else
            {
              JSONObject json = new JSONObject(jsonString);
              String placeholder = FeedsVideoJsExtension.getString(json, "placeholder");
              String parentCommentId = FeedsVideoJsExtension.getString(json, "parentCommentId");
              FeedsVideoJsExtension.this.mCommentController.openCommentPanel(placeholder,
                      FeedsVideoJsExtension.getString(json, "referId"), parentCommentId);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  @JavascriptInterface
  public void playPageVideo(final String jsonString)
  {
    this.mUIHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        JSONObject json;
        try
        {
          json = new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          json = null;
        }
        if (json != null)
        {
          String vid = FeedsVideoJsExtension.getString(json, "vid");
          // Only an item view can reload the feed for the new vid.
          if (FeedsVideoJsExtension.this.mXiafanDetailCommentView != null)
          {
            FeedsVideoJsExtension.this.mXiafanDetailCommentView.reloadFeeds(vid);
          }
        }
      }
    });
  }

  /**
   * Click reporting is dispatched to the main thread here; the controller then moves the network
   * work to a background task.
   */
  @JavascriptInterface
  public void reportAdvVideoClick()
  {
    LogUtils.d("FeedsVideoJsExtension", "reportAdvVideoClick() called !!");
    this.mUIHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        FeedsVideoJsExtension.this.mCommentController.reportClickUrls();
      }
    });
  }

  @JavascriptInterface
  public void setPostInfo(final String jsonString)
  {
    this.mUIHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        JSONObject json;
        try
        {
          json = new JSONObject(jsonString);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          json = null;
        }
        if (json != null)
        {
          String postId = FeedsVideoJsExtension.getString(json, "postId");
          String circleId = FeedsVideoJsExtension.getString(json, "circleId");
          // The keys postId, circleId, ch and parentCommentId map one to one onto the controller's
          // setPostInfo arguments.
          String ch = FeedsVideoJsExtension.getString(json, "ch");
          String parentCommentId = FeedsVideoJsExtension.getString(json, "parentCommentId");
          FeedsVideoJsExtension.this.mCommentController.setPostInfo(postId, circleId, ch, parentCommentId);
        }
      }
    });
  }
}
