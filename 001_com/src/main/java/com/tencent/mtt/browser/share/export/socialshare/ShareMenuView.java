/*
 * A share dialog that puts the available channels on a grid and turns a click into a share through
 * the matching item from ShareItemFactory. setShareMessage must be called before the menu is used,
 * because updateMenuItems and the click handlers read the message's supportedChannels, fromWhere
 * and toApp. Most channels appear only when their bit is set in supportedChannels; channels 100
 * and 101 skip that check. A click may re-check that the target app is installed, then sets toApp,
 * binds the message, shares, records stats and dismisses the dialog. Cancelling reports -1 to the
 * manager's listeners.
 */
package com.tencent.mtt.browser.share.export.socialshare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.tencent.mtt.base.menu.GridMenuDialog;
import com.tencent.mtt.base.menu.GridMenuItem;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.uifw2.base.ui.widget.QBGridArea;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;


class ShareMenuView extends GridMenuDialog
  implements GridMenuDialog.OnGridClickListener
{
  private boolean useListener = false;
  private ShareMessage shareMessage;

  public ShareMenuView(Context context)
  {
    super(context, null, null);
    setItemCul(5);
    this.mRecycleAtOnce = true;
    setGridClickListener(this);
  }

  public void setShareMessage(ShareMessage message)
  {
    // A null message is ignored, leaving any earlier message and its items in place.
    if (message != null)
    {
      this.shareMessage = message;
      updateMenuItems();
    }
  }

  private void updateMenuItems()
  {
    // Items are added in the order of these calls.
    addSupportedItem(1, 0);
    addSupportedItem(8, 0);
    addSupportedItem(4, 0);
    addSupportedItem(3, 0);
    addSupportedItem(11, 0);
    // Channel 100 is left out for sources 33 and 34, while 101 is added for every source.
    if ((this.shareMessage == null) || ((this.shareMessage.fromWhere != 33) && (this.shareMessage.fromWhere != 34)))
      addItemOrAlways(100, 0);
    addItemOrAlways(101, 0);
    addSupportedItem(5, 0);
    // Setting GRID_TYPE to 1 makes initGridList build a single grid area with no divider.
    GRID_TYPE = 1;
  }

  // Maps a channel to its bit in the supported-channel mask
  private boolean isChannelEnabled(int channel, int mask)
  {
    // For example, channel 3 maps to bit 4, so a mask of 6 (bits 2 and 4) enables channels 1 and 3
    // but not 4. Unlisted channels such as 100 get bit 0 and are never enabled.
    int bit;
    switch (channel)
    {
    case 0:
      bit = 1;
      break;
    case 1:
      bit = 2;
      break;
    case 3:
      bit = 4;
      break;
    case 4:
      bit = 8;
      break;
    case 5:
      bit = 16;
      break;
    case 7:
      bit = 32;
      break;
    case 8:
      bit = 64;
      break;
    case 10:
      bit = 128;
      break;
    case 11:
      bit = 256;
      break;
    case 12:
      bit = 512;
      break;
    case 14:
      bit = 1024;
      break;
    default:
      bit = 0;
      break;
    }
    return (bit & mask) != 0;
  }

  private void addSupportedItem(int channel, int row)
  {
    if ((this.shareMessage == null) || (!isChannelEnabled(channel, this.shareMessage.supportedChannels)))
      return;
    ShareItem shareItem = ShareItemFactory.create(channel);
    GridMenuItem menuItem = new GridMenuItem(getContext(), channel, shareItem.getName(), shareItem.getIcon());
    menuItem.iconView.setUseMaskForNightMode(true);
    // Channel 10 is disabled and not added when the message's own channel is 10 and the source is
    // not 7, and also whenever the source is 11.
    if (channel == 10)
    {
      if ((this.shareMessage.shareChannel == 10) && (this.shareMessage.fromWhere != 7))
      {
        menuItem.setEnabled(false);
        return;
      }
      if (this.shareMessage.fromWhere == 11)
      {
        menuItem.setEnabled(false);
        return;
      }
    }
    if (channel == 5)
      menuItem.setContentDescription(ResourceUtils.getString(R.string.share_more_description));
    addItem(row, menuItem);
  }

  private void addItemOrAlways(int channel, int row)
  {
    // With a null message nothing is added. Channels 100 and 101 bypass the supportedChannels
    // mask; any other channel goes through addSupportedItem.
    if (this.shareMessage != null)
      if ((channel != 100) && (channel != 101))
      {
        addSupportedItem(channel, row);
      }
      else
      {
        ShareItem shareItem = ShareItemFactory.create(channel);
        GridMenuItem menuItem = new GridMenuItem(getContext(), channel, shareItem.getName(), shareItem.getIcon());
        menuItem.iconView.setUseMaskForNightMode(true);
        addItem(row, menuItem);
      }
  }

  @Override
  public void onItemClick(int channel)
  {
    // Sources 18 and 31 record per-channel stats and re-check that the target app is installed
    // before sharing; other sources skip both steps.
    if ((this.shareMessage.fromWhere == 18) || (this.shareMessage.fromWhere == 31))
    {
      if (channel == 4)
        StatManager.getInstance().statUserBehavior("ASCD11");
      else if (channel == 3)
        StatManager.getInstance().statUserBehavior("ASCD13");
      else if (channel == 1)
        StatManager.getInstance().statUserBehavior("ASCD12");
      else if (channel == 8)
        StatManager.getInstance().statUserBehavior("ASCD10");
      if ((channel == 3) && (!ShareImpl.getInstance().isSupportQZone(this.shareMessage.fromWhere)))
      {
        MttToaster.show("请先安装QQ或者QQ空间客户端！", 0);
        // Notifies -2 with the message's earlier toApp, since toApp is only updated further down.
        ShareManager.getInstance().notifyShareFinished(-2, this.shareMessage.toApp);
        return;
      }
      if ((channel == 4) && (PackageUtils2.getPackageInfo("com.tencent.mobileqq", this.mContext) == null))
      {
        MttToaster.show("请先安装QQ客户端！", 0);
        ShareManager.getInstance().notifyShareFinished(-2, this.shareMessage.toApp);
        return;
      }
      if (((channel == 1) || (channel == 8)) && (!ShareImpl.getInstance().isSupporWx()))
      {
        MttToaster.show("请先安装微信客户端！", 0);
        ShareManager.getInstance().notifyShareFinished(-2, this.shareMessage.toApp);
        return;
      }
    }
    ShareItem shareItem = ShareItemFactory.create(channel);
    // With useListener set, a ShareItemBase gets a DefaultShareItem as its delegate.
    if (((shareItem instanceof ShareItemBase)) && (this.useListener))
      ((ShareItemBase)shareItem).setDelegate(new DefaultShareItem());
    // toApp is overwritten with the item's app type before binding, so the item and later
    // notifications see the chosen app.
    this.shareMessage.toApp = shareItem.getAppType();
    shareItem.bindMessage(this.shareMessage);
    shareItem.share();
    if (channel == 0)
      StatManager.getInstance().statUserBehavior("N186");
    if (channel == 14)
      StatManager.getInstance().statUserBehavior("BWSCADR2");
    dismiss();
    ShareManager.statLoginType();
  }

  @Override
  public void onButtonCancel()
  {
    // Cancelling reports result -1, with the message's toApp, to the manager's listeners.
    ShareManager.getInstance().notifyShareFinished(-1, this.shareMessage.toApp);
  }

  @Override
  public void dismiss()
  {
    super.dismiss();
    // The item list is cleared after the base dismiss, so the dialog has to be filled again
    // through setShareMessage before it can be reused.
    this.mMenuItems.clear();
  }

  @Override
  protected void initGridList()
  {
    // The grid is built only once; later calls keep the existing areas.
    if (this.mGridAreas == null)
    {
      this.mGridAreas = new QBGridArea[GRID_TYPE];
      QBLinearLayout layout = new QBLinearLayout(getContext())
      {
        private int width;
        private int height;
        private int padding = ResourceUtils.getDimensionPixelSize(R.dimen.share_divider_margin);
        private Paint paint = new Paint();

        {
          // The separator colour as a packed ARGB int.
          this.paint.setColor(-1972497);
          this.paint.setAntiAlias(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldW, int oldH)
        {
          super.onSizeChanged(w, h, oldW, oldH);
          // Zero sizes are ignored, so the last real size is kept for drawing.
          if ((w > 0) && (h > 0))
          {
            this.width = w;
            this.height = h;
          }
        }

        @Override
        public void dispatchDraw(Canvas canvas)
        {
          // For example, width 300, height 200 and padding 16 draw a 1-pixel bar from x 16 to x
          // 284 at y 100. Nothing is drawn when the width is at most twice the padding.
          super.dispatchDraw(canvas);
          // Thin separator line across the middle, inset on both sides
          if ((this.width > this.padding << 1) && (this.height > 1))
            canvas.drawRect(this.padding, this.height >> 1, this.width - this.padding, (this.height >> 1) + 1, this.paint);
        }
      };
      layout.setOrientation(LinearLayout.VERTICAL);
      // Divider lines go only between areas, not after the last one, so with GRID_TYPE 1 none is
      // added.
      for (int i = 0; i < GRID_TYPE; i++)
      {
        this.mGridAreas[i] = createGridArea();
        layout.addView(this.mGridAreas[i]);
        if (i == GRID_TYPE - 1)
          continue;
        layout.addView(createDeviderLine());
      }
      this.mContentView.addView(layout);
      addItems();
    }
  }
}
