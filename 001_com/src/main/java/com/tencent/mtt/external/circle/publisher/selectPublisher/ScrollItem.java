/*
 * A fixed-size tile showing one circle's icon and name, built from a CircleItemData and kept in
 * step with its selected flag. bind rebuilds the child layout and styles it as highlighted or
 * plain. toggleSelection flips the flag, restyles the tile, and emits the chosen circle for
 * SelectPublishBox plus a broadcast of its id. Every attached tile listens to that broadcast and
 * clears itself unless the id is its own, so selecting one tile clears the others on screen.
 * Listening follows attach and detach, so only tiles in a window react.
 */
package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.base.ui.image.ImageTextLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;
import com.tencent.xiafan.R;

public class ScrollItem extends QBLinearLayout
{

    private Context context;
    private CircleItemData circleItem;
    private ImageTextLayout itemLayout;
    public String circleName;
    public String circleId;

    public ScrollItem(Context context)
    {
        super(context);
        this.context = context;
        // Each tile is 84 by 85 dp.
        this.setLayoutParams(new LinearLayout.LayoutParams(ResourceUtils.dip2px(84), ResourceUtils.dip2px(85)));
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        EventEmiter.getDefault().register("@circle_scrollitem_broadcast",this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        EventEmiter.getDefault().unregister("@circle_scrollitem_broadcast",this);
        super.onDetachedFromWindow();
    }

    /**
     * Must run before toggleSelection or handleOtherItems, since both use circleItem and
     * itemLayout.
     */
    public void bind(CircleItemData item)
    {
        this.circleItem = item;
        this.circleId = circleItem.circleId;
        this.circleName = circleItem.circleName;
        this.itemLayout = createItemView(circleItem.iconUrl,circleItem.circleName);

        // A selected item gets the highlight colour on its border and name; otherwise only the
        // border is reset and the name keeps the colour set in createItemView.
        if(circleItem.isSelected())
        {
            itemLayout.imageView.updateBorder(20.0F, 10.0F, ResourceUtils.getColor(R.color.highlight));
            itemLayout.textView.setTextColorNormalIds(R.color.highlight);
        }
        else
        {
            itemLayout.imageView.updateBorder(20.0F, 0.0F, R.color.theme_common_color_c1);
        }

        // Drops any earlier layout, so binding the tile again shows only the new item.
        this.removeAllViews();
        this.addView(itemLayout);
    }
    
    private ImageTextLayout createItemView(String imgUrl,String imgDescription)
    {
        ImageTextLayout contentView = new ImageTextLayout(context, 3);
        contentView.textView = new QBTextView(context);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.textView.setLayoutParams(textParams);
        contentView.setText(imgDescription);
        contentView.setTextSize((float) ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD015));
        contentView.textView.setTextColorNormalIds(ResourceAliasesC.resAliasC12);
        // The name is limited to 5 ems on one line and cut with an ellipsis at the end.
        contentView.textView.setEms(5);
        // valueOf("END") resolves to TruncateAt.END.
        contentView.textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        contentView.textView.setSingleLine(true);
        contentView.textView.setGravity(Gravity.CENTER);
        contentView.setTextEnabled(true);
        contentView.imageView = new AsyncImageView(context, true);
        contentView.imageView.initDefaultBg();
        // The icon is a 57 dp square with a 12 dp gap below it.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ResourceUtils.dip2px(57), ResourceUtils.dip2px(57));
        imgParams.bottomMargin = ResourceUtils.dip2px(12);
        contentView.imageView.setLayoutParams(imgParams);
        contentView.imageView.setUrl(imgUrl);
        contentView.imageView.setUseMaskForNightMode(true);
        contentView.imageView.setRadius(20.0f);
        // The children are cleared and re-added so the image comes before the text.
        contentView.removeAllViews();
        contentView.addView(contentView.imageView);
        contentView.addView(contentView.textView);
        contentView.setEnabled(true);
        return contentView;
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_scrollitem_broadcast")
    public void handleOtherItems(EventMessage event)
    {
        Object object = event.arg;

        // Ignores any argument that is not a String; the instanceof test alone already rejects
        // null.
        if(object == null || !(object instanceof String))
        {
            return;
        }

        String changedId = (String) object;

        // The sender and any tile with the same id keep their state; all others are cleared. For
        // example, broadcasting "" clears every tile whose id is non-empty.
        if(!changedId.equals(this.circleId))
        {
            circleItem.setSelected(false);
            itemLayout.imageView.updateBorder(20.0F, 0.0F, R.color.theme_common_color_c1);
            itemLayout.textView.setTextColorNormalIds(ResourceAliasesC.resAliasC12);
        }
    }

    /**
     * Called by the box's item click listener when the tile is tapped.
     */
    public void toggleSelection()
    {
        if(!circleItem.isSelected())
        {
            //选中
            circleItem.setSelected(true);
            itemLayout.imageView.updateBorder(20.0F, 10.0F, ResourceUtils.getColor(R.color.highlight));
            itemLayout.textView.setTextColorNormalIds(R.color.highlight);

            // The selection info goes out first, then the id broadcast; the sender ignores the
            // broadcast because the id matches its own.
            EventEmiter.getDefault().emit(new EventMessage("@scrollitem_selected_cirlce",new CircleSelectionInfo(circleId,circleName)));
            EventEmiter.getDefault().emit(new EventMessage("@circle_scrollitem_broadcast",circleId));
        }
        else
        {
            //取消选中状态
            circleItem.setSelected(false);
            itemLayout.imageView.updateBorder(20.0F, 0.0F, R.color.theme_common_color_c1);
            itemLayout.textView.setTextColorNormalIds(ResourceAliasesC.resAliasC12);

            // Deselecting reports an empty id with a fixed default name, resetting the chosen
            // circle in SelectPublishBox.
            EventEmiter.getDefault().emit(new EventMessage("@scrollitem_selected_cirlce",new CircleSelectionInfo("","选择圈子")));
            // The empty id makes every other tile with a non-empty id clear itself.
            EventEmiter.getDefault().emit(new EventMessage("@circle_scrollitem_broadcast",""));
        }
    }

}
