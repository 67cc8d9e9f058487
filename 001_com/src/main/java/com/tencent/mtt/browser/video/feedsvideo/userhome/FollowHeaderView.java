/*
 * Builds and keeps current a user profile header. The top row holds a round avatar, the name, a
 * description of up to two lines and a follow button. Below it sit fan, video and like counts,
 * then a thin divider. The constructor takes a title view and a second follow button owned by the
 * surrounding page and builds the whole layout once. bindInfo then fills the views from a
 * GetZXCircleInfoRsp and keeps it, with its userId, for later clicks. A single click listener
 * serves both follow buttons, so the inner and outer buttons always show the same label, colors
 * and loading flag, and the local fan count moves by one on each successful follow or unfollow.
 */
package com.tencent.mtt.browser.video.feedsvideo.userhome;

import MTT.GetZXCircleInfoRsp;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.data.FeedsVideoFollowManager;
import com.tencent.mtt.browser.video.feedsvideo.data.FollowInfo;
import com.tencent.mtt.browser.video.feedsvideo.view.FollowButton;
import com.tencent.mtt.browser.video.feedsvideo.view.RoundedImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

public class FollowHeaderView extends QBLinearLayout {
    private RoundedImageView avatarView = null;
    private QBTextView nameView = null;
    private QBTextView descView = null;
    private FollowButton followButton = null;
    private QBTextView fansCountView = null;
    private QBTextView videoCountView = null;
    private QBTextView likeCountView = null;

    private QBTextView fansLabel = null;
    private QBTextView videoLabel = null;
    private QBTextView likeLabel = null;

    /**
     * Both stay null until bindInfo receives a non-null response. While info is null the click
     * listener returns at once, so taps before binding send no request.
     */
    private String userId = null;
    private GetZXCircleInfoRsp info = null;

    /**
     * These views belong to the surrounding page. This class sets their text, border color and
     * loading state and installs its click listener on the button, so the button must be non-null
     * by the time buildLayout runs.
     */
    public QBTextView externalTitleView = null;
    public FollowButton externalFollowButton = null;

    /**
     * The external views are stored before buildLayout is called because buildLayout already calls
     * methods on externalFollowButton. Swapping these steps would dereference a null field.
     */
    public FollowHeaderView(Context context, QBTextView titleView, FollowButton followButton) {
        super(context);

        externalTitleView = titleView;
        externalFollowButton = followButton;

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        buildLayout();
    }


    /**
     * Builds the view tree once. The top row is a horizontal layout as tall as the avatar, holding
     * the avatar, a weighted text column and the fixed-size follow button. The bottom row is a
     * FrameLayout that takes the remaining height through weight 1 and pins three count columns
     * left, center and right. Last comes a full-width divider strip.
     */
    private void buildLayout() {
        QBLinearLayout topLayout = new QBLinearLayout(getContext());
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row height equals the avatar size, so the square avatar fills it vertically. The top
        // and bottom margins come from the header dimension resources.
        LayoutParams topLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.headerAvatarSize));
        topLayoutParams.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerGap);
        topLayoutParams.bottomMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerDescSize);
        super.addView(topLayout, topLayoutParams);

        int avatarSize = ResourceUtils.getDimensionPixelOffset(R.dimen.headerAvatarSize);
        LayoutParams avatarLayoutParams = new LayoutParams(avatarSize, avatarSize);
        avatarLayoutParams.gravity = Gravity.LEFT;
        avatarLayoutParams.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerTitleSize);
        avatarLayoutParams.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerGap);

        avatarView = new RoundedImageView(getContext());
        // Half the side as radius turns the square into a circle. For example, a 120 px avatar
        // gets a 60 px radius, and on odd sizes integer division drops the half pixel.
        avatarView.setRadius(avatarSize / 2);
        topLayout.addView(avatarView, avatarLayoutParams);

        QBLinearLayout textLayout = new QBLinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams textLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column share the width left between the avatar and the follow
        // button that follows it.
        textLayoutParams.weight = 1;
        textLayoutParams.gravity = Gravity.TOP;
        textLayoutParams.topMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerDescSize);
        textLayoutParams.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerGap);
        topLayout.addView(textLayout, textLayoutParams);

        nameView = new QBTextView(getContext());
        nameView.getPaint().setFakeBoldText(true);
        nameView.setSingleLine(true);
        // Long names are cut in the middle, so both the start and the end of the name stay visible
        // on one line.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerTitleSize));
        nameView.setTextColor(Color.BLACK);
        nameView.setIncludeFontPadding(false);
        LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.BOTTOM;
        nameParams.weight = 1;
        textLayout.addView(nameView, nameParams);

        descView = new QBTextView(getContext());
        // The description wraps to at most two lines and then ends with an ellipsis.
        descView.setMaxLines(2);

        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerDescSize));
        descView.setTextColor(ResourceUtils.getColor(R.color.headerDescColor));
        descView.setIncludeFontPadding(false);
        LayoutParams tagParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams.gravity = Gravity.BOTTOM;
        tagParams.weight = 1;
        textLayout.addView(descView, tagParams);

        followButton = new FollowButton(getContext());
        // Each callback clears loading on both buttons and sets their label and colors to match
        // the outcome, so the two buttons never drift apart.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (info == null) {
                    return;
                }
                // Loading is shown on both buttons before the request is made. Every callback
                // below switches it off on both.
                followButton.setLoading(true);
                externalFollowButton.setLoading(true);

                // The branch is chosen from the manager's follow state at tap time, not from the
                // text currently shown on either button.
                if (FeedsVideoFollowManager.getInstance().isFollowing(userId)) {
                    FeedsVideoFollowManager.getInstance().unfollowUserTag(userId, new FeedsVideoFollowManager.FollowCallback() {
                        @Override
                        public void onFollowResult(FollowInfo followInfo) {
                            // The count is lowered only while it is positive, so a local count of
                            // 0 stays 0 instead of becoming -1. It is not re-read from the server.
                            if (info.fansCount > 0) {
                                info.fansCount--;
                            }

                            // The outer button shows its state through label and border color. The
                            // inner button changes label color and background color instead.
                            externalFollowButton.getLabel().setText("关注");
                            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followBorderColor));
                            externalFollowButton.setLoading(false);

                            followButton.setLoading(false);
                            // The number shown comes from the local copy in info, which later
                            // follow and unfollow results keep adjusting.
                            fansCountView.setText("" + info.fansCount);

                            followButton.getLabel().setText("关注");
                            followButton.getLabel().setTextColor(Color.WHITE);
                            followButton.setBackgroundColor(ResourceUtils.getColor(R.color.followButtonBackground));
                        }

                        // A failed unfollow leaves the user followed. Both buttons return to the
                        // "已关注" look and the fan count stays as it was.
                        @Override
                        public void onError(int i, String s) {
                            externalFollowButton.getLabel().setText("已关注");
                            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followedColor));
                            externalFollowButton.setLoading(false);

                            followButton.setLoading(false);
                            followButton.getLabel().setText("已关注");
                            followButton.getLabel().setTextColor(ResourceUtils.getColor(R.color.followedColor));
                            followButton.setBackgroundColor(0xffe1e6ef);
                        }
                    });
                } else {
                    // Following sends the avatar URL and the name from the bound response along
                    // with the id.
                    FeedsVideoFollowManager.getInstance().followUserAfterLogin(userId, info.userIcon, info.userName, new FeedsVideoFollowManager.FollowCallback() {
                        @Override
                        public void onFollowResult(FollowInfo followInfo) {
                            // There is no upper check here. For example, a user with 41 fans shows
                            // 42 after a successful follow.
                            info.fansCount++;
                            fansCountView.setText("" + info.fansCount);
                            followButton.setLoading(false);

                            followButton.getLabel().setText("已关注");
                            followButton.getLabel().setTextColor(ResourceUtils.getColor(R.color.followedColor));
                            followButton.setBackgroundColor(0xffe1e6ef);

                            externalFollowButton.setLoading(false);
                            externalFollowButton.getLabel().setText("已关注");
                            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followedColor));
                        }

                        // A failed follow returns both buttons to the "关注" look. The fan count is
                        // not touched.
                        @Override
                        public void onError(int i, String s) {
                            followButton.setLoading(false);
                            followButton.getLabel().setText("关注");
                            followButton.getLabel().setTextColor(Color.WHITE);
                            followButton.setBackgroundColor(ResourceUtils.getColor(R.color.followButtonBackground));

                            externalFollowButton.setLoading(false);

                            externalFollowButton.getLabel().setText("关注");
                            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followBorderColor));
                        }
                    });
                }
            }

        };
        followButton.setOnClickListener(clickListener);
        // Sharing the listener means a tap on either button runs the same code and updates both.
        externalFollowButton.setOnClickListener(clickListener);

        followButton.getLabel().setGravity(Gravity.CENTER);
        followButton.getLabel().setSingleLine(true);
        followButton.getLabel().setEllipsize(TextUtils.TruncateAt.END);
        followButton.getLabel().setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.followButtonTextSize));
        followButton.getLabel().setTextColor(Color.WHITE);
        followButton.setBackgroundColor(ResourceUtils.getColor(R.color.followButtonBackground));
        followButton.getLabel().setIncludeFontPadding(false);
        followButton.getLabel().setText("关注");
        followButton.resetClickTime();

        // The outer button also starts in the not-followed look. bindInfo corrects both buttons
        // once the real state is known.
        externalFollowButton.getLabel().setText("关注");
        externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followBorderColor));

        // Fixed width and height from resources. Added after the weighted text column, the button
        // stays at the right end of the top row, centered vertically.
        LayoutParams followButtonParams = new LayoutParams(ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonWidth), ResourceUtils.getDimensionPixelSize(R.dimen.followButtonHeight));
        followButtonParams.gravity = Gravity.CENTER_VERTICAL;
        followButtonParams.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.headerDescSize);

        topLayout.addView(followButton, followButtonParams);

        // Weight 1 gives this row the height that remains after the top row and the divider.
        QBFrameLayout bottomLayout = new QBFrameLayout(getContext());
        LayoutParams bottomLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomLayoutParams.weight = 1;
        super.addView(bottomLayout, bottomLayoutParams);

        // Each column stacks a number over its label. The columns sit in a FrameLayout placed by
        // gravity, so the position of each does not depend on the width of the others.
        fansCountView = new QBTextView(getContext());
        fansCountView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerTitleSize));
        fansCountView.setTextColor(Color.BLACK);
        fansCountView.setIncludeFontPadding(false);
        fansCountView.setGravity(Gravity.CENTER);

        fansLabel = new QBTextView(getContext());
        fansLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerDescSize));
        fansLabel.setTextColor(ResourceUtils.getColor(R.color.headerDescColor));
        fansLabel.setIncludeFontPadding(false);
        fansLabel.setGravity(Gravity.LEFT);
        fansLabel.setText("粉丝");

        QBLinearLayout column1 = new QBLinearLayout(getContext());
        column1.setGravity(Gravity.CENTER_HORIZONTAL);

        column1.addView(fansCountView);
        column1.addView(fansLabel);
        column1.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams column1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        column1Params.gravity = Gravity.LEFT | Gravity.TOP;
        // The left and right columns are inset by the same followButtonHeight dimension, and the
        // middle column is centered with no margin, which keeps the row symmetric.
        column1Params.leftMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonHeight);

        bottomLayout.addView(column1, column1Params);

        videoCountView = new QBTextView(getContext());
        videoCountView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerTitleSize));
        videoCountView.setTextColor(Color.BLACK);
        videoCountView.setIncludeFontPadding(false);
        videoCountView.setGravity(Gravity.CENTER_HORIZONTAL);

        videoLabel = new QBTextView(getContext());
        videoLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerDescSize));
        videoLabel.setTextColor(ResourceUtils.getColor(R.color.headerDescColor));
        videoLabel.setIncludeFontPadding(false);
        videoLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        videoLabel.setText("视频");

        QBLinearLayout column2 = new QBLinearLayout(getContext());
        column2.setGravity(Gravity.CENTER_HORIZONTAL);

        column2.addView(videoCountView);
        column2.addView(videoLabel);
        column2.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams column2Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        column2Params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bottomLayout.addView(column2, column2Params);


        likeCountView = new QBTextView(getContext());
        likeCountView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerTitleSize));
        likeCountView.setTextColor(Color.BLACK);
        likeCountView.setIncludeFontPadding(false);
        likeCountView.setGravity(Gravity.RIGHT);

        likeLabel = new QBTextView(getContext());
        likeLabel.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.headerDescSize));
        likeLabel.setTextColor(ResourceUtils.getColor(R.color.headerDescColor));
        likeLabel.setIncludeFontPadding(false);
        likeLabel.setGravity(Gravity.RIGHT);
        likeLabel.setText("获赞");

        QBLinearLayout column3 = new QBLinearLayout(getContext());
        column3.setGravity(Gravity.CENTER_HORIZONTAL);

        column3.addView(likeCountView);
        column3.addView(likeLabel);
        column3.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams column3Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        column3Params.gravity = Gravity.RIGHT | Gravity.TOP;
        column3Params.rightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.followButtonHeight);

        bottomLayout.addView(column3, column3Params);


        // A full-width strip as tall as the headerGap dimension, in the same gray used for the
        // followed button background.
        QBLinearLayout dividerView = new QBLinearLayout(getContext());
        dividerView.setBackgroundColor(0xffe1e6ef);
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.headerGap));
        super.addView(dividerView, dividerParams);
    }

    /**
     * A null response is ignored and the previous binding is kept. Otherwise it stores the
     * response and its userId for the click listener, fills avatar, name, description and the
     * three counts, and styles both buttons from the follow state. Calling it again with another
     * response replaces the shown user.
     */
    public void bindInfo(GetZXCircleInfoRsp rsp) {
        if (rsp != null) {
            info = rsp;
            userId = rsp.userId;

            // The name goes both into the header and into the outer title view owned by the page.
            avatarView.setUrl(rsp.userIcon);
            descView.setText(rsp.userDesc);
            nameView.setText(rsp.userName);
            externalTitleView.setText(rsp.userName);
            fansCountView.setText("0");
            videoCountView.setText("0");
            likeCountView.setText("0");
            fansCountView.setText(rsp.fansCount + "");
            videoCountView.setText(rsp.videoCount + "");
            likeCountView.setText(rsp.likeCount + "");

            followButton.resetClickTime();
            externalFollowButton.resetClickTime();

            // The follow state comes from FeedsVideoFollowManager, not from the response, so the
            // buttons show what the manager has recorded for this id.
            if (FeedsVideoFollowManager.getInstance().isFollowing(userId)) {
                followButton.getLabel().setTextColor(ResourceUtils.getColor(R.color.followedColor));
                followButton.setBackgroundColor(0xffe1e6ef);
                followButton.getLabel().setText("已关注");

                externalFollowButton.getLabel().setText("已关注");
                externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followedColor));
            }  else {
                externalFollowButton.getLabel().setText("关注");
                externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followBorderColor));

                followButton.getLabel().setText("关注");
                followButton.getLabel().setTextColor(Color.WHITE);
                followButton.setBackgroundColor(ResourceUtils.getColor(R.color.followButtonBackground));
            }


         }
    }

    /**
     * Re-applies the follow look to both buttons from FeedsVideoFollowManager without touching the
     * profile or the counts. Use it when the follow state may have changed outside this view.
     * Before any bindInfo, userId is null and that null id is what gets passed to the manager.
     */
    public void refreshFollowState() {
        followButton.resetClickTime();
        followButton.getLabel().setText(FeedsVideoFollowManager.getInstance().isFollowing(userId) ? "已关注":"关注");

        externalFollowButton.resetClickTime();
        externalFollowButton.getLabel().setText(FeedsVideoFollowManager.getInstance().isFollowing(userId) ? "已关注":"关注");

        if (FeedsVideoFollowManager.getInstance().isFollowing(userId)) {
            followButton.getLabel().setTextColor(ResourceUtils.getColor(R.color.followedColor));
            followButton.setBackgroundColor(0xffe1e6ef);
            followButton.getLabel().setText("已关注");

            externalFollowButton.getLabel().setText("已关注");
            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followedColor));
        }  else {
            externalFollowButton.getLabel().setText("关注");
            externalFollowButton.setBorderColor(ResourceUtils.getColor(R.color.followBorderColor));

            followButton.getLabel().setText("关注");
            followButton.getLabel().setTextColor(Color.WHITE);
            followButton.setBackgroundColor(ResourceUtils.getColor(R.color.followButtonBackground));
        }
    }
}
