/*
 * A lazily created singleton that routes feeds-video play requests: URLs outside the feeds-video
 * prefix are refused, a request from a non-main host activity is re-sent as an intent to the
 * dedicated same-layer activity, and otherwise a single player is kept, the previous one being
 * released before a new one plays.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.content.Intent;
import android.net.Uri;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.video.ThirdCallSameLayerVideoActivity;
import com.tencent.mtt.video.export.H5VideoInfo;

public class VideoPlayerProxy
{
  private static VideoPlayerProxy sInstance = null;

  private SameLayerVideoPlayer currentPlayer;

  public static VideoPlayerProxy getInstance()
  {
    if (sInstance == null)
    {
      sInstance = new VideoPlayerProxy();
    }

    return sInstance;
  }

  public boolean playVideo(H5VideoInfo info)
  {
    LogUtils.d("LiveVideoListPlayerProxy", "playVideo() called with: info = [" + info + "]");

    if (info == null)
    {
      return false;
    }

    String url = info.mWebUrl;
    LogUtils.d("LiveVideoListPlayerProxy", "playVideo: url =" + url);
    if (!url.startsWith("qb://video/feedsvideo") || url.length() <= "qb://video/feedsvideo".length())
    {
      return false;
    }
    QbActivityBase qbActivity = ActivityHandler.getInstance().getRecordActivity();
    if (qbActivity == null)
    {
      return false;
    }
    // Re-routing applies only when the recorded activity is neither the main activity nor the
    // dedicated activity, which keeps a request made from the dedicated activity from being
    // re-sent again.
    boolean fromThirdCall = !qbActivity.isMainActivity() && !(qbActivity instanceof ThirdCallSameLayerVideoActivity);
    if ( fromThirdCall)
    {
      Intent intent = new Intent(qbActivity, ThirdCallSameLayerVideoActivity.class);
      intent.setAction("com.tencent.mtt.ACTION_SAME_LAYER_VIDEO_PLAY");
      intent.setData(Uri.parse(url));
      qbActivity.startActivity(intent);
    }
    else
    {
      StatManager.getInstance().statUserBehavior("ADHP20");

      if (currentPlayer != null)
      {
        currentPlayer.release();
      }

      // The extra "fromThirdCall" picks the subclass; the plain player also closes any open
      // dedicated activity.
      if (info.mExtraData.getBoolean("fromThirdCall", false))
      {
        currentPlayer = new ThirdCallVideoPlayer(ActivityHandler.getInstance().getRecordActivity());
      }
      else
      {
        currentPlayer = new SameLayerVideoPlayer(ActivityHandler.getInstance().getRecordActivity());
        ThirdCallSameLayerVideoActivity.finishActivity();
      }
      currentPlayer.play(info);
    }

    return true;
  }

  public void switchToLiteMode()
  {
    LogUtils.d("LiveVideoListPlayerProxy", "switchToLiteMode() called");
    if (currentPlayer != null)
    {
      currentPlayer.switchToLite();
    }
  }

}
