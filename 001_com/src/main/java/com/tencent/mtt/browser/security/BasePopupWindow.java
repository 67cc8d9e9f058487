/*
 * Base class for anchored tip popups. It sizes the window to the shorter screen side, with
 * wrap-content height and a transparent background. The constructor builds an empty horizontal
 * content layout for subclasses to fill and installs it as the content view. dismiss plays a short
 * shrink-and-fade, closes the window and removes this popup as an activity state listener.
 * onActivityState dismisses the popup when the activity it was built with is destroyed.
 */
package com.tencent.mtt.browser.security;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


abstract class BasePopupWindow extends PopupWindow
  implements ActivityHandler.ActivityStateListener, ScreenChangeListener
{
  protected int level;
  protected Context context;
  protected String url;
  protected QBLinearLayout contentLayout;
  protected QBTextView textView;
  /**
   * Cached skin flag that refreshNightMode compares against the current skin; it starts as the
   * value of isDefaultSkin at construction.
   */
  protected boolean nightMode;

  public BasePopupWindow(Context context, int level, String url)
  {
    super(context);
    this.context = context;
    this.level = level;
    this.url = url;
    this.nightMode = SkinManager.getInstance().isDefaultSkin();

    Context appContext = ContextHolder.getAppContext();
    int i = GdiMeasureImpl.getScreenWidth(appContext);
    int j = GdiMeasureImpl.getScreenHeight(appContext);

    // Using the shorter side gives the same width in portrait and landscape; for example, a
    // 1080x1920 screen gives 1080 either way.
    setWidth(Math.min(i, j));
    setHeight(-2);

    setBackgroundDrawable(new ColorDrawable(0));

    // This must run before setContentView, which receives the layout it creates, so an override
    // has to assign contentLayout.
    initContentLayout();
    setContentView(this.contentLayout);
  }

  protected void initContentLayout()
  {
    this.contentLayout = new QBLinearLayout(this.context);
    this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    this.contentLayout.setOrientation(0);
    this.contentLayout.setUseMaskForNightMode(true);
  }

  /**
   * Not called in this class; a subclass calls it when it needs a message view and adds textView
   * to the layout itself. Weight 1 lets the text take the row's free width, and long text is cut
   * to three lines ending in an ellipsis.
   */
  protected void initTextView()
  {
    this.textView = new QBTextView(this.context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
    layoutParams.weight = 1.0F;
    this.textView.setLayoutParams(layoutParams);
    this.textView.setGravity(19);
    int i = ResourceUtils.getDimensionPixelSize(R.dimen.popupTextPadding);
    this.textView.setPadding(i, i, i, i);
    this.textView.setIncludeFontPadding(false);
    this.textView.setMaxLines(3);
    this.textView.setEllipsize(TextUtils.TruncateAt.END);
    this.textView.setHighlightColor(0);
    this.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.popupTextSize));
    this.textView.setTextColorNormalIds(R.color.popupTextColor);
  }

  public String getUrl()
  {
    return this.url;
  }

  /**
   * The base version shows nothing and reports false.
   */
  public boolean show(View anchor)
  {
    return false;
  }

  @Override
  public void dismiss()
  {
    AnimationSet animationSet = new AnimationSet(true);
    // Pivot type 1 with pivot 1.0 on both axes is relative to the view itself, so the content
    // shrinks to 90% toward its bottom-right corner while fading out over 80 ms.
    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.9F, 1.0F, 0.9F, 1, 1.0F, 1, 1.0F);
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    animationSet.addAnimation(scaleAnimation);
    animationSet.addAnimation(alphaAnimation);
    animationSet.setDuration(80L);
    getContentView().setAnimation(animationSet);
    // Any exception from these window calls is swallowed, so the listener removal below still
    // runs.
    try {
      setFocusable(false);
      update();
      super.dismiss();
    }
    catch (Throwable ignored)
    {
    }
    ActivityHandler.getInstance().removeActivityStateListener(this);
  }

  /**
   * The flag is flipped and the layout reskinned only when the current skin differs from the
   * cached flag, so repeated calls without a skin change do nothing.
   */
  protected void refreshNightMode()
  {
    if ((this.contentLayout != null) && (this.nightMode != SkinManager.getInstance().isDefaultSkin())) {
      this.nightMode = (!this.nightMode);
      this.contentLayout.switchSkin();
    }
  }

  protected abstract void buildContent();

  @Override
  public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent event) {
    // Only a destroy event from this popup's own activity dismisses it; other activities and other
    // events are ignored.
    if ((this.context == activity) && (event == ActivityHandler.ActivityEvent.onDestroy))
      dismiss();
  }
}
