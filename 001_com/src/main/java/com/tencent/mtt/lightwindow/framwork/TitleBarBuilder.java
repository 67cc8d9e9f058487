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


/**
 * Builds a title bar with left, center and right slots over a content view. setTheme must come
 * before the icon, text, center and layout calls, which all read theme. Each view takes useSkin as
 * it is when the view is made.
 */
public class TitleBarBuilder
{
  private Context context;
  private View leftView;
  public View centerView;
  private View rightView;
  private View rightButton;
  private View.OnClickListener backClickListener;
  private View contentView;
  private TitleBarStyle theme;
  private View.OnClickListener leftClickListener;
  private boolean useSkin = true;
  private boolean fullscreen = false;
  public boolean centerTitle = true;
  private QBLinearLayout leftContainer;
  public QBFrameLayout rightContainer;
  public QBLinearLayout titleBar = null;

  /**
   * Extras may be null; then fullscreen stays off and skin stays on. The side containers are made
   * here, before setTheme can turn skin off.
   */
  public TitleBarBuilder(Context paramContext, Bundle paramBundle)
  {
    if (paramBundle != null)
    {
      // The extra is a string: only "true", in any case, turns fullscreen on.
      this.fullscreen = Boolean.parseBoolean(paramBundle.getString("startFullscreenMode", "false"));
      this.useSkin = paramBundle.getBoolean("need_skin", true);
    }
    // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. It is skipped when the context is
    // ActivityHandler's current activity; otherwise the context must be an Activity.
    if ((this.fullscreen) && (paramContext != ActivityHandler.getInstance().getCurrentActivity()))
      ((Activity)paramContext).getWindow().addFlags(1024);
    this.context = paramContext;
    this.leftContainer = new QBLinearLayout(this.context, this.useSkin);
    this.rightContainer = new QBFrameLayout(this.context, this.useSkin);
  }

  /**
   * This can only turn skin off, never back on.
   */
  public TitleBarBuilder setTheme(TitleBarStyle paramStyle)
  {
    this.theme = paramStyle;
    if (this.theme.isSkinDisabled())
      this.useSkin = false;
    return this;
  }

  public TitleBarBuilder setLeftView(View paramView)
  {
    this.leftView = paramView;
    return this;
  }

  public TitleBarBuilder setLeftIcon(int paramInt)
  {
    QBImageView localQBImageView = new QBImageView(this.context, this.useSkin);
    localQBImageView.setImageNormalPressIntIds(paramInt, ImageResIds.DEFAULT_PRESS, this.theme.getIconPressColor());
    localQBImageView.setBackgroundColor(0);
    this.leftView = localQBImageView;
    return this;
  }

  public TitleBarBuilder setLeftText(String paramString, int paramInt)
  {
    QBTextView localQBTextView = new QBTextView(this.context, this.useSkin);
    localQBTextView.setText(paramString);
    localQBTextView.setTextColorNormalPressIds(paramInt, this.theme.getTextPressColor());
    localQBTextView.setTextSize(this.theme.getButtonTextSize());
    localQBTextView.setBackgroundColor(0);
    this.leftView = localQBTextView;
    return this;
  }

  public <T extends View> T getLeftView()
  {
    return (T) this.leftView;
  }

  public <T extends View> T getRightButton()
  {
    return (T) this.rightButton;
  }

  public TitleBarBuilder setRightView(View paramView)
  {
    this.rightView = paramView;
    return this;
  }

  public TitleBarBuilder setRightIcon(int paramInt)
  {
    QBImageView localQBImageView = new QBImageView(this.context, this.useSkin);
    localQBImageView.setImageNormalPressIntIds(paramInt, 0, this.theme.getIconPressColor());
    localQBImageView.setBackgroundColor(0);
    this.rightView = localQBImageView;
    return this;
  }

  public TitleBarBuilder setRightText(String paramString, int paramInt)
  {
    QBTextView localQBTextView = new QBTextView(this.context, this.useSkin);
    localQBTextView.setText(paramString);
    localQBTextView.setTextColorNormalPressIds(paramInt, this.theme.getTextPressColor());
    localQBTextView.setBackgroundColor(0);
    localQBTextView.setTextSize(this.theme.getButtonTextSize());
    this.rightView = localQBTextView;
    return this;
  }

  public <T extends View> T getRightView()
  {
    return (T) this.rightView;
  }

  /**
   * INVISIBLE keeps the slot's width, so the center title does not shift. The container is also
   * disabled.
   */
  public void setLeftVisible(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      this.leftContainer.setVisibility(View.VISIBLE);
      this.leftContainer.setEnabled(true);
    }
    else
    {
      this.leftContainer.setVisibility(View.INVISIBLE);
      this.leftContainer.setEnabled(false);
    }
  }

  public void setRightVisible(boolean paramBoolean)
  {
    if (paramBoolean)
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

  public TitleBarBuilder setCenterText(String paramString, int paramInt)
  {
    return buildCenterText(paramString, paramInt, true);
  }

  /**
   * Weight 1 lets the title fill the width between the fixed side containers, and its gravity
   * centers it. paramInt is a colour resource id, resolved through the skin or directly.
   */
  public TitleBarBuilder buildCenterText(String paramString, int paramInt, boolean paramBoolean)
  {
    this.centerTitle = paramBoolean;
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams.weight = 1.0F;
    QBTextView localQBTextView = new QBTextView(this.context, this.useSkin);
    localQBTextView.setGravity(Gravity.CENTER);
    localQBTextView.setSingleLine(true);
    localQBTextView.setEllipsize(TextUtils.TruncateAt.END);
    localQBTextView.setLayoutParams(localLayoutParams);
    if (this.useSkin)
      localQBTextView.setTextColorNormalIds(paramInt);
    else
      localQBTextView.setTextColor(this.context.getResources().getColor(paramInt));
    localQBTextView.setTextSize(this.theme.getTitleTextSize());
    localQBTextView.setText(paramString);
    localQBTextView.setBackgroundColor(0);
    this.centerView = localQBTextView;
    return this;
  }

  public View getCenterView()
  {
    return this.centerView;
  }

  public TitleBarBuilder setLeftClickListener(View.OnClickListener paramOnClickListener)
  {
    this.leftClickListener = paramOnClickListener;
    return this;
  }

  public TitleBarBuilder setContentView(View paramView)
  {
    this.contentView = paramView;
    return this;
  }

  /**
   * Replaces leftView with a back icon and adds a close button, GONE until the page can go back.
   * Both buttons step the current page back when the context is ActivityHandler's current
   * activity, and otherwise finish the activity. Only back first tells the callback, and only
   * while isEnabled.
   */
  public TitleBarBuilder bindWindowClient(TitleBarCallback paramTitleBarCallback)
  {
    final TitleBarCallback callback = paramTitleBarCallback;
    this.leftView = new QBImageView(this.context);
    ((QBImageView)this.leftView).setImageNormalPressIntIds(R.drawable.BACK_ICON, ImageResIds.DEFAULT_PRESS, new LightWindowStyle().getIconPressColor());
    this.leftView.setBackgroundColor(0);
    this.backClickListener = new View.OnClickListener()
    {
      public void onClick(View paramView)
      {
        if (callback.isEnabled())
          callback.onBackClicked();
        if (TitleBarBuilder.this.context == ActivityHandler.getInstance().getCurrentActivity())
        {
          PageFrame localPageFrame = BrowserWindowManager.getInstance().getCurrentPage();
          if (localPageFrame != null)
            localPageFrame.back(false);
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
        if (TitleBarBuilder.this.context == ActivityHandler.getInstance().getCurrentActivity())
        {
          PageFrame localPageFrame = BrowserWindowManager.getInstance().getCurrentPage();
          if (localPageFrame != null)
            localPageFrame.back(false);
        }
        else if ((TitleBarBuilder.this.context instanceof Activity))
        {
          ((Activity)TitleBarBuilder.this.context).finish();
        }
      }
    });
    // the close button only appears once the page has history to go back through
    paramTitleBarCallback.setPageListener(new WebViewProxy.PageListener()
    {
      // This only ever shows the button; nothing here hides it again.
      public void onPageChanged(WebViewProxy paramWebViewProxy)
      {
        if (paramWebViewProxy.canGoBack())
          TitleBarBuilder.this.rightButton.setVisibility(View.VISIBLE);
      }
    });
    return this;
  }

  /**
   * Needs theme and contentView set, plus centerView when fullscreen. Content goes in at index 0
   * so the title bar draws over it. In fullscreen the content runs under the bar and the title is
   * hidden; otherwise it is padded down by the bar height. A leftClickListener replaces the back
   * listener on leftView and is also set on rightView.
   */
  public View createLayout()
  {
    QBFrameLayout localQBFrameLayout = createRootLayout(this.context);
    localQBFrameLayout.setBackgroundColor(this.theme.getBackgroundColor(this.useSkin));
    LinearLayout localLinearLayout = createTitleBar(this.context);
    localQBFrameLayout.addView(localLinearLayout);
    localQBFrameLayout.addView(this.contentView, 0);
    if (this.fullscreen)
    {
      localLinearLayout.setBackgroundDrawable(this.theme.getFullscreenTitleBackground());
      this.centerView.setVisibility(View.INVISIBLE);
    }
    else
    {
      this.contentView.setPadding(0, this.theme.getTitleBarHeight(), 0, 0);
    }
    if (this.leftClickListener != null)
    {
      if (this.leftView != null)
        this.leftView.setOnClickListener(this.leftClickListener);
      if (this.rightView != null)
        this.rightView.setOnClickListener(this.leftClickListener);
    }
    return localQBFrameLayout;
  }

  private QBFrameLayout createRootLayout(Context paramContext)
  {
    QBFrameLayout localQBFrameLayout = new QBFrameLayout(paramContext, this.useSkin);
    localQBFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    return localQBFrameLayout;
  }

  /**
   * Call once: the side containers join the new bar, and a view can have only one parent.
   */
  public LinearLayout createTitleBar(Context paramContext)
  {
    this.titleBar = new QBLinearLayout(paramContext, this.useSkin);
    this.titleBar.setLayoutParams(new ViewGroup.LayoutParams(-1, this.theme.getTitleBarHeight()));
    this.titleBar.setGravity(Gravity.CENTER_VERTICAL);
    if (this.useSkin)
      this.titleBar.setBackgroundNormalIds(this.theme.getTitleBarBackground(), 0);
    else
      this.titleBar.setBackgroundResource(this.theme.getTitleBarBackground());
    this.titleBar.setOrientation(LinearLayout.HORIZONTAL);
    // This one instance is shared by leftView and rightButton. The close button sits in the left
    // container next to back.
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams1.gravity = Gravity.CENTER_VERTICAL;
    localLayoutParams1.leftMargin = this.theme.getSideMargin();
    if (this.leftView != null)
      this.leftView.setLayoutParams(localLayoutParams1);
    if (this.rightButton != null)
      this.rightButton.setLayoutParams(localLayoutParams1);
    if (this.leftContainer == null)
      setLeftVisible(true);
    // The setOnClickListener below makes the container clickable again, so a tap anywhere in the
    // left slot reaches leftClickListener with leftView as the source.
    this.leftContainer.setClickable(false);
    // Both side containers get the same fixed width, which keeps the center title centred.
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
            TitleBarBuilder.this.leftClickListener.onClick(TitleBarBuilder.this.leftView);
          }
        });
    }
    if (this.rightButton != null)
      this.leftContainer.addView(this.rightButton);
    this.titleBar.addView(this.leftContainer);
    if (this.centerView != null)
      this.titleBar.addView(this.centerView);
    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(-2, -2);
    localLayoutParams2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
    localLayoutParams2.rightMargin = this.theme.getSideMargin();
    if (this.rightView != null)
      this.rightView.setLayoutParams(localLayoutParams2);
    if (this.rightContainer == null)
      setRightVisible(true);
    localLayoutParams1 = new LinearLayout.LayoutParams(this.theme.getSideContainerWidth(), -1);
    localLayoutParams1.weight = 0.0F;
    this.rightContainer.setBackgroundColor(0);
    this.rightContainer.setLayoutParams(localLayoutParams1);
    if (this.rightView != null)
      this.rightContainer.addView(this.rightView);
    this.rightContainer.setClickable(false);
    this.titleBar.addView(this.rightContainer);
    return this.titleBar;
  }
}
