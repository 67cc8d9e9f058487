/*
 * Builds a horizontal white author bar with a rounded avatar on the left and a column holding a
 * single-line name and a single-line description. When the constructor gets isFollow true, a
 * fixed-size follow button is added on the right. The whole layout is built once, in the
 * constructor. setFollowed later switches the button's label, text color and background between
 * the followed and not-followed looks, and does nothing on a bar built without the button.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class FeedsVideoAuthorBar extends QBLinearLayout {
    RoundedImageView avatarView;
    QBTextView nameView;
    QBTextView descView;
    FollowButton followButton;

    public FeedsVideoAuthorBar(Context context, boolean isFollow) {
        super(context);
        buildLayout(isFollow);
    }

    private void buildLayout(boolean isFollow) {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(0xffffffff);
        // The avatar's 2 px border and half-transparent grey mask override the view's defaults.
        // setRadius comes after setBorderWidth, so the inner image radius works out to
        // avatarRadius minus 2.
        avatarView = new RoundedImageView(getContext());
        avatarView.setBorderWidth(2);
        avatarView.setMaskColor(0x80dbdbdb);
        avatarView.setRadius((float) ResourceUtils.getDimensionPixelOffset(R.dimen.avatarRadius));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelOffset(R.dimen.avatarSize), ResourceUtils.getDimensionPixelOffset(R.dimen.avatarSize));
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.standardSpacing);
        params.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.avatarRightMargin);
        addView(avatarView, params);

        QBLinearLayout l = new QBLinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        // Width MATCH_PARENT with weight 1 makes the text column take whatever space the avatar
        // and the optional button leave. Without a button it runs to the right edge.
        addView(l, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        nameView = new QBTextView(getContext());
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.LEFT);
        nameView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.nameTextSize));
        nameView.setTextColor(0xff0c0c0c);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.LEFT;
        param.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.standardSpacing);
        // Only the name gets a top margin; the description sits directly below it.
        l.addView(nameView, param);

        descView = new QBTextView(getContext());
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setGravity(Gravity.LEFT);
        descView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.standardSpacing));
        descView.setTextColor(0xff4a4a4a);
        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.LEFT;
        l.addView(descView, param);

        // followButton stays null when isFollow is false, and setFollowed relies on that null
        // check to do nothing.
        if (isFollow) {
            followButton = new FollowButton(getContext());
            followButton.getLabel().setGravity(Gravity.CENTER);
            followButton.setBackgroundColor(0xffea2845);
            // -1 is opaque white, the same colors setFollowed(false) applies. No label text is set
            // here, so the follow/followed text comes from setFollowed.
            followButton.getLabel().setTextColor(-1);
            followButton.getLabel().setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.followTextSize));
            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.followButtonWidth), ResourceUtils.getDimensionPixelSize(R.dimen.followButtonHeight));
            btnParam.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.standardSpacing);
            btnParam.gravity = Gravity.CENTER_VERTICAL;
            addView(followButton, btnParam);
        }
    }


    /**
     * Gives the button the followed look (light grey background, resource text color) or the
     * follow look (red background, white text), each with its own label.
     */
    public void setFollowed(boolean followed) {
        // Null when the bar was built with isFollow false.
        if (followButton!=null){
            if (followed) {
                followButton.getLabel().setText("已关注");
                followButton.getLabel().setTextColor(ResourceUtils.getColor(R.color.followedText));
                followButton.setBackgroundColor(0xffe1e6ef);
            } else {
                followButton.setBackgroundColor(0xffea2845);
                followButton.getLabel().setText("关注");
                followButton.getLabel().setTextColor(0xffffffff);
            }
        }

    }
}
