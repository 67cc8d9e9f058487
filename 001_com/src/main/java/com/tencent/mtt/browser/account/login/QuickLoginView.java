/*
 * Builds a login panel in one of two forms, chosen by the login type. Type 1 shows a title and a
 * card for the account UserManager currently holds. Type 2 shows up to two stacked login buttons,
 * picked from the controller's available-login bits and the buttonType. An icon header is added
 * for type 1, or whenever a tip is given. The layout is placed in bottomContainer before the tip
 * view is added. Each card gets its own id and this panel as its click listener.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.account.AccountCardView;
import com.tencent.mtt.browser.account.AccountLoginBase;
import com.tencent.mtt.browser.account.LoginViewListener;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class QuickLoginView extends LoginBasePanel implements LoginViewListener
{

  private AccountCardView primaryCard;
  private AccountCardView secondaryCard;
  /**
   * Selects the content: 1 shows the current-account card, 2 the login buttons.
   */
  private byte loginType = 1;
  AccountLoginBase loginController = null;
  /**
   * True when a non-empty tip was given; without one, the buttons view gets a top margin instead
   * of a header.
   */
  private boolean hasTitle = true;

  public QuickLoginView(Context pContext, byte pLoginType, int buttonType, String tip, String defaultTitle, AccountLoginBase controller)
  {
    super(pContext);
    this.loginType = pLoginType;
    this.loginController = controller;
    // Runs inside the constructor, after loginController is assigned, because createButtonsView
    // reads the login type from it.
    buildLayout(tip, defaultTitle, pLoginType, buttonType);
  }

  @Override
  public boolean isViewEnabled() {
    return false;
  }

  @Override
  public void onViewEvent(int eventType) {

  }

  @Override
  public void onViewState(int state) {

  }

  @Override
  public void onViewReset() {

  }

  @Override
  public void onViewDestroy() {

  }

  private void buildLayout(String tip, String defaultTitle, byte pLoginType, int buttonType) {
    LinearLayout layout = new QBLinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    hasTitle = !TextUtils.isEmpty(tip);
    if(pLoginType == 1||hasTitle)
    {
      layout.addView(createIconItem(tip, defaultTitle));
    }

    layout.addView(createContentView(pLoginType, buttonType));
    bottomContainer.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    addTipView();
  }

  // 1: current account card, 2: login buttons
  private View createContentView(byte pLoginType, int buttonType){
    View view = null;

    switch (pLoginType){
      case 1:
        view = createTitleView();
        break;
      case 2:
        view = createButtonsView(buttonType);
        break;
    }

    return view;
  }



  /**
   * Stacks vertically a horizontal row holding the quick-login title, inset by the left and bottom
   * margins, above the current-account card.
   */
  private View createTitleView()
  {
    int titleLeftMargin = ResourceUtils.getDimen((R.dimen.titleLeftMargin));
    int titleBottomMargin = ResourceUtils.getDimen((R.dimen.titleBottomMargin));
    LinearLayout layout = new QBLinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    LinearLayout topLayout = new QBLinearLayout(context);
    topLayout.setOrientation(LinearLayout.HORIZONTAL);

    LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.bottomMargin=titleBottomMargin;
    params.leftMargin=titleLeftMargin;
    layout.addView(topLayout,params);

    QBTextView title = new QBTextView(context);
    int titleTextSize = ResourceUtils.getDimen(R.dimen.titleTextSize);
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    title.setTextSize(titleTextSize);
    title.setText(ResourceUtils.getString(R.string.quickLoginTitle));
    topLayout.addView(title,titleParams);
    title.setTextColorNormalIds(R.color.titleTextColor);

    View accountCardView=createAccountCard();
    layout.addView(accountCardView);
    return  layout;
  }

  /**
   * Labels the card with the nickname, falling back to the qq id when the nickname is empty; an
   * empty nickname with id 12345 labels the card 12345.
   */
  private View createAccountCard()
  {
    int avatarSize = ResourceUtils.getDimen((R.dimen.avatarSize));
    AccountInfo accountInfo = UserManager.getInstance().getCurrentAccountInfo();
    String userName = accountInfo.nickName;
    String qqid = accountInfo.qq;
    String title = TextUtils.isEmpty(userName)? qqid : userName ;

    Bitmap bitmap = UserManager.getInstance().getUserIcon(false, avatarSize, avatarSize, 2);
    int cardHeight = ResourceUtils.getDimen((R.dimen.cardHeight));
    int cardBottomMargin = ResourceUtils.getDimen((R.dimen.cardBottomMargin));

    AccountCardView card = new AccountCardView(context, bitmap, title, qqid);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight);
    card.setLayoutParams(params);
    // The params object was already attached to the card, so setting gravity and the bottom margin
    // afterwards still takes effect.
    params.gravity = Gravity.CENTER;

    card.setAvatarSize(avatarSize, avatarSize);
    int cardCornerRadius = ResourceUtils.getDimen((R.dimen.cardRadius));
    card.setCornerRadius(cardCornerRadius);
    params.bottomMargin=cardBottomMargin;
    card.setFocusable(true);
    card.setId(14003);
    card.setOnClickListener(this);
    return card;
  }
  /**
   * The first button appears when either login bit is set and buttonType is 2, 3 or 7. It gets id
   * 14004 when bit 1 is set and 14002 otherwise. The second button needs bit 2 and buttonType 4 or
   * 7. For example, type 3 with buttonType 7 yields both buttons with the first active, while type
   * 2 with buttonType 4 yields only the second, inactive.
   */
  private View createButtonsView(int buttonType){
    int buttonsTopMargin = ResourceUtils.getDimen((R.dimen.buttonsTopMargin));
    LinearLayout  buttonsLayout = new QBLinearLayout(context);
    buttonsLayout.setOrientation(LinearLayout.VERTICAL);

    int buttonCount = 0;
    boolean leftAdded = false;
    boolean rightAdded = false;

    // bit 1: QQ login available, bit 2: WeChat login available
    int type = loginController.getLoginType();
    if (((type & 3) > 0)
            && ((buttonType == 2)
            || (buttonType == 3) || (buttonType == 7))) {
      leftAdded = true;
      primaryCard = new AccountCardView(context, ResourceUtils
              .getDrawable(R.drawable.quickLoginIcon), ResourceUtils.getString(R.string.primaryButton),
              null);
      primaryCard.setOnClickListener(this);
      if ((type & 1) > 0)
        primaryCard.setId(14004);
      else
        primaryCard.setId(14002);
      buttonsLayout.addView(primaryCard, new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
      primaryCard.setFocusable(true);
      buttonCount++;
    }
    if (((type & 2) > 0)
            && ((buttonType == 4)
            || (buttonType == 7))) {
      rightAdded = true;
      secondaryCard = new AccountCardView(context, ResourceUtils
              .getDrawable(R.drawable.wechatLoginIcon), ResourceUtils.getString(R.string.secondaryButton),
              null);
      secondaryCard.setOnClickListener(this);
      secondaryCard.setId(14005);
      buttonsLayout.addView(secondaryCard, new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
      buttonCount++;
      secondaryCard.setFocusable(true);
    }

    if ((leftAdded) && (rightAdded)) {
      primaryCard.setActive(true);
      secondaryCard.setActive(false);
    } else if (leftAdded) {
      primaryCard.setActive(false);
    } else if (rightAdded) {
      secondaryCard.setActive(false);
    }
    // The height is the button height times the number added, and each button takes an equal share
    // through weight 1. With no buttons the height is 0.
    LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ResourceUtils.getDimen((R.dimen.buttonHeight))*buttonCount);

    if(!hasTitle){
      params.topMargin=buttonsTopMargin;
    }

    buttonsLayout.setLayoutParams(params);
    return buttonsLayout;
  }

  @Override
  public void showLoginFail(String name, int errorCode, Bundle bundle) {

  }

  @Override
  public void showCheckImage(String text, Bitmap bitmap) {

  }
}
