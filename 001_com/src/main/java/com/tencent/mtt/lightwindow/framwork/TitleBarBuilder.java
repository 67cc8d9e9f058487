/*
 * Builds a title bar over a content view. The setters record the left, center and right views,
 * bindWindowClient installs back and close buttons wired to a TitleBarCallback, and createLayout
 * stacks the bar over the content in a frame. setTheme must run before the icon, text and
 * center-text setters and before createLayout, because each of them reads the theme. The skin flag
 * comes from the need_skin extra and setTheme, and it only affects views created after it is set;
 * the two side containers are built in the constructor. Call createLayout once, after
 * setContentView.
 */
package com.tencent.mtt.lightwindow.framwork;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class TitleBarBuilder
{
  private Context context;
  private View leftView;
  public View centerView;
  private View rightView;
  /**
   * Close button created by bindWindowClient, placed in the left container beside the back icon.
   */
  private View rightButton;
  private View.OnClickListener backClickListener;
  private View contentView;
  private TitleBarStyle theme;
  private View.OnClickListener leftClickListener;
  /**
   * Chooses between skin resource ids and plain resources for every widget built after it is set.
   */
  private boolean useSkin = true;
  private boolean fullscreen = false;
  public boolean centerTitle = true;
  private QBLinearLayout leftContainer;
  public QBFrameLayout rightContainer;
  /**
   * Set by createTitleBar and null until then.
   */
  public QBLinearLayout titleBar = null;

  public TitleBarBuilder(Context context, Bundle extras)
  {
    if (extras != null)
    {
      // The flag arrives as a string extra, so any value other than "true" (ignoring case) leaves
      // fullscreen off.
      this.fullscreen = Boolean.parseBoolean(extras.getString("startFullscreenMode", "false"));
      this.useSkin = extras.getBoolean("need_skin", true);
    }
    // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. It is added only when this context is
    // not the activity ActivityHandler reports as current, and the cast assumes the context is an
    // Activity.
    if ((this.fullscreen) && (context != ActivityHandler.getInstance().getCurrentActivity()))
      ((Activity)context).getWindow().addFlags(1024);
    this.context = context;
    this.leftContainer = new QBLinearLayout(this.context, this.useSkin);
    this.rightContainer = new QBFrameLayout(this.context, this.useSkin);
  }

  public TitleBarBuilder setTheme(TitleBarStyle style)
  {
    this.theme = style;
    // This only turns skins off: a theme cannot turn them back on, and views built before this
    // call keep the old setting.
    if (this.theme.isSkinDisabled())
      this.useSkin = false;
    return this;
  }

  /**
   * setLeftView, setLeftIcon and setLeftText all assign the same field, so the last call wins.
   */
  public TitleBarBuilder setLeftView(View leftView)
  {
    this.leftView = leftView;
    return this;
  }

  public TitleBarBuilder setLeftIcon(int iconId)
  {
    QBImageView icon = new QBImageView(this.context, this.useSkin);
    icon.setImageNormalPressIntIds(iconId, ImageResIds.DEFAULT_PRESS, this.theme.getIconPressColor());
    icon.setBackgroundColor(0);
    this.leftView = icon;
    return this;
  }

  public TitleBarBuilder setLeftText(String text, int colorId)
  {
    QBTextView textView = new QBTextView(this.context, this.useSkin);
    textView.setText(text);
    textView.setTextColorNormalPressIds(colorId, this.theme.getTextPressColor());
    textView.setTextSize(this.theme.getButtonTextSize());
    textView.setBackgroundColor(0);
    this.leftView = textView;
    return this;
  }

  /**
   * Unchecked cast: the caller's chosen type must match the stored view, or a ClassCastException
   * is thrown at the call site.
   */
  public <T extends View> T getLeftView()
  {
    return (T) this.leftView;
  }

  public <T extends View> T getRightButton()
  {
    return (T) this.rightButton;
  }

  public TitleBarBuilder setRightView(View rightView)
  {
    this.rightView = rightView;
    return this;
  }

  public TitleBarBuilder setRightIcon(int iconId)
  {
    QBImageView icon = new QBImageView(this.context, this.useSkin);
    // Unlike setLeftIcon, the press image id here is 0 rather than ImageResIds.DEFAULT_PRESS.
    icon.setImageNormalPressIntIds(iconId, 0, this.theme.getIconPressColor());
    icon.setBackgroundColor(0);
    this.rightView = icon;
    return this;
  }

  public TitleBarBuilder setRightText(String text, int colorId)
  {
    QBTextView textView = new QBTextView(this.context, this.useSkin);
    textView.setText(text);
    textView.setTextColorNormalPressIds(colorId, this.theme.getTextPressColor());
    textView.setBackgroundColor(0);
    textView.setTextSize(this.theme.getButtonTextSize());
    this.rightView = textView;
    return this;
  }

  public <T extends View> T getRightView()
  {
    return (T) this.rightView;
  }

  public void setLeftVisible(boolean visible)
  {
    if (visible)
    {
      this.leftContainer.setVisibility(View.VISIBLE);
      this.leftContainer.setEnabled(true);
    }
    else
    {
      // INVISIBLE keeps the container's fixed width in the row, so the title keeps its position.
      this.leftContainer.setVisibility(View.INVISIBLE);
      this.leftContainer.setEnabled(false);
    }
  }

  public void setRightVisible(boolean visible)
  {
    if (visible)
    {
      this.rightContainer.setVisibility(View.VISIBLE);
      this.rightContainer.setEnabled(true);
    }
    else
    {
      this.rightContainer.setVisibility(View.INVISIBLE);
      this.rightContainer.setEnabled(false);
    }
  }

  public TitleBarBuilder setCenterText(String text, int colorId)
  {
    // Always centers the title; buildCenterText lets the caller pass centerTitle explicitly.
    return buildCenterText(text, colorId, true);
  }

  /**
   * Weight 1 lets the title fill the width between the fixed side containers, and its gravity
   * centers it. colorId is a colour resource id, resolved through the skin or directly.
   */
  public TitleBarBuilder buildCenterText(String text, int colorId, boolean centerTitle)
  {
    this.centerTitle = centerTitle;
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
    titleParams.weight = 1.0F;
    QBTextView titleView = new QBTextView(this.context, this.useSkin);
    titleView.setGravity(Gravity.CENTER);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    titleView.setLayoutParams(titleParams);
    if (this.useSkin)
      titleView.setTextColorNormalIds(colorId);
    else
      titleView.setTextColor(this.context.getResources().getColor(colorId));
    titleView.setTextSize(this.theme.getTitleTextSize());
    titleView.setText(text);
    titleView.setBackgroundColor(0);
    this.centerView = titleView;
    return this;
  }

  public View getCenterView()
  {
    return this.centerView;
  }

  public TitleBarBuilder setLeftClickListener(View.OnClickListener listener)
  {
    this.leftClickListener = listener;
    return this;
  }

  public TitleBarBuilder setContentView(View contentView)
  {
    this.contentView = contentView;
    return this;
  }

  public TitleBarBuilder bindWindowClient(TitleBarCallback titleBarCallback)
  {
    // Copied into a final local so the anonymous listener can capture it.
    final TitleBarCallback callback = titleBarCallback;
    // This replaces any left view set earlier. Like the close button, it uses the one-argument
    // constructor and a fresh LightWindowStyle, not the builder's skin flag or theme.
    this.leftView = new QBImageView(this.context);
    ((QBImageView)this.leftView).setImageNormalPressIntIds(R.drawable.BACK_ICON, ImageResIds.DEFAULT_PRESS, new LightWindowStyle().getIconPressColor());
    this.leftView.setBackgroundColor(0);
    this.backClickListener = new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        // The callback hears the click only when it is enabled, but the navigation below runs
        // either way.
        if (callback.isEnabled())
          callback.onBackClicked();
        // If the title bar belongs to the activity ActivityHandler reports as current, back steps
        // the current browser page; otherwise the hosting Activity is finished.
        if (TitleBarBuilder.this.context == ActivityHandler.getInstance().getCurrentActivity())
        {
          PageFrame currentPage = BrowserWindowManager.getInstance().getCurrentPage();
          if (currentPage != null)
            currentPage.back(false);
        }
        else if ((TitleBarBuilder.this.context instanceof Activity))
        {
          ((Activity)TitleBarBuilder.this.context).finish();
        }
      }
    };
    this.leftView.setOnClickListener(this.backClickListener);
    this.rightButton = new QBImageView(this.context);
    ((QBImageView)this.rightButton).setImageNormalPressIntIds(R.drawable.CLOSE_ICON, ImageResIds.DEFAULT_PRESS, new LightWindowStyle().getIconPressColor());
    this.rightButton.setBackgroundColor(0);
    this.rightButton.setVisibility(View.GONE);
    this.rightButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        // Same navigation as the back click, but without consulting the callback.
        if (TitleBarBuilder.this.context == ActivityHandler.getInstance().getCurrentActivity())
        {
          PageFrame currentPage = BrowserWindowManager.getInstance().getCurrentPage();
          if (currentPage != null)
            currentPage.back(false);
        }
        else if ((TitleBarBuilder.this.context instanceof Activity))
        {
          ((Activity)TitleBarBuilder.this.context).finish();
        }
      }
    });
    // the close button only appears once the page has history to go back through
    titleBarCallback.setPageListener(new WebViewProxy.PageListener()
    {
      public void onPageChanged(WebViewProxy webView)
      {
        // Nothing here hides the button again once it is shown, even if a later page cannot go
        // back.
        if (webView.canGoBack())
          TitleBarBuilder.this.rightButton.setVisibility(View.VISIBLE);
      }
    });
    return this;
  }

  public View createLayout()
  {
    QBFrameLayout root = createRootLayout(this.context);
    root.setBackgroundColor(this.theme.getBackgroundColor(this.useSkin));
    LinearLayout titleBarView = createTitleBar(this.context);
    root.addView(titleBarView);
    // Index 0 puts the content beneath the title bar in the frame's drawing order, so the bar
    // stays on top.
    root.addView(this.contentView, 0);
    if (this.fullscreen)
    {
      // In fullscreen the bar overlays the content with the theme's fullscreen background and the
      // title hidden, which needs centerView to be set. Otherwise the content is padded down by
      // the bar height so that nothing is covered.
      titleBarView.setBackgroundDrawable(this.theme.getFullscreenTitleBackground());
      this.centerView.setVisibility(View.INVISIBLE);
    }
    else
    {
      this.contentView.setPadding(0, this.theme.getTitleBarHeight(), 0, 0);
    }
    // A leftClickListener replaces the listeners on the side views, including the back handler
    // installed by bindWindowClient.
    if (this.leftClickListener != null)
    {
      if (this.leftView != null)
        this.leftView.setOnClickListener(this.leftClickListener);
      if (this.rightView != null)
        this.rightView.setOnClickListener(this.leftClickListener);
    }
    return root;
  }

  private QBFrameLayout createRootLayout(Context context)
  {
    QBFrameLayout root = new QBFrameLayout(context, this.useSkin);
    root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    return root;
  }

  /**
   * Call once: the side containers join the new bar, and a view can have only one parent.
   */
  public LinearLayout createTitleBar(Context context)
  {
    this.titleBar = new QBLinearLayout(context, this.useSkin);
    this.titleBar.setLayoutParams(new ViewGroup.LayoutParams(-1, this.theme.getTitleBarHeight()));
    this.titleBar.setGravity(Gravity.CENTER_VERTICAL);
    if (this.useSkin)
      this.titleBar.setBackgroundNormalIds(this.theme.getTitleBarBackground(), 0);
    else
      this.titleBar.setBackgroundResource(this.theme.getTitleBarBackground());
    this.titleBar.setOrientation(LinearLayout.HORIZONTAL);
    // One params object is shared by the left view and the close button, so both get the theme's
    // side margin on the left.
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
    localLayoutParams1.leftMargin = this.theme.getSideMargin();
    if (this.leftView != null)
      this.leftView.setLayoutParams(localLayoutParams1);
    if (this.rightButton != null)
      this.rightButton.setLayoutParams(localLayoutParams1);
    if (this.leftContainer == null)
      setLeftVisible(true);
    // Clickability is cleared here before the setOnClickListener below. When a leftClickListener
    // exists, that call turns clicking back on, so the whole container becomes the left tap area.
    this.leftContainer.setClickable(false);
    // Both side containers take the theme's fixed width and the full bar height with weight 0,
    // which leaves the rest of the row to the weight-1 title.
    localLayoutParams1 = new LinearLayout.LayoutParams(this.theme.getSideContainerWidth(), -1);
    localLayoutParams1.weight = 0.0F;
    this.leftContainer.setBackgroundColor(0);
    this.leftContainer.setLayoutParams(localLayoutParams1);
    if (this.leftView != null)
    {
      this.leftContainer.addView(this.leftView);
      if (this.leftClickListener != null)
        this.leftContainer.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View paramView)
          {
            // Taps on the container are forwarded with leftView as the clicked view.
            TitleBarBuilder.this.leftClickListener.onClick(TitleBarBuilder.this.leftView);
          }
        });
    }
    // The close button shares the left container and sits after the back icon.
    if (this.rightButton != null)
      this.leftContainer.addView(this.rightButton);
    this.titleBar.addView(this.leftContainer);
    if (this.centerView != null)
      this.titleBar.addView(this.centerView);
    FrameLayout.LayoutParams rightViewParams = new FrameLayout.LayoutParams(-2, -2);
    // The right container is a frame, so the right view is pinned to its right edge and centered
    // vertically.
    rightViewParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    rightViewParams.rightMargin = this.theme.getSideMargin();
    if (this.rightView != null)
      this.rightView.setLayoutParams(rightViewParams);
    if (this.rightContainer == null)
      setRightVisible(true);
    localLayoutParams1 = new LinearLayout.LayoutParams(this.theme.getSideContainerWidth(), -1);
    localLayoutParams1.weight = 0.0F;
    this.rightContainer.setBackgroundColor(0);
    this.rightContainer.setLayoutParams(localLayoutParams1);
    if (this.rightView != null)
      this.rightContainer.addView(this.rightView);
    // Set after the view is added; clicks on the right side are left to the right view itself.
    this.rightContainer.setClickable(false);
    this.titleBar.addView(this.rightContainer);
    return this.titleBar;
  }
}
