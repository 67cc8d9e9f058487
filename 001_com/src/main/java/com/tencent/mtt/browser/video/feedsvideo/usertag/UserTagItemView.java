/*
 * Lays out one row of the followed-user list: a round avatar on the left, then a column with the
 * name above a one-line description, with equal horizontal padding on both sides. The avatar, name
 * and description views are public so UserTagAdapter can fill them when it binds a row.
 */
package com.tencent.mtt.browser.video.feedsvideo.usertag;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.view.RoundedImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;


public class UserTagItemView extends QBLinearLayout {
    /**
     * These sizes are read during field initialization, which runs after super(context) returns
     * and before the constructor body, so they are ready when the layout is built below.
     */
    int padding = ResourceUtils.getDimensionPixelSize(R.dimen.listItemPadding);
    int avatarSize = ResourceUtils.getDimensionPixelSize(R.dimen.listAvatarSize);
    int textGap = ResourceUtils.getDimensionPixelSize(R.dimen.listTextGap);
    int avatarRightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.listAvatarMargin);
    int unusedSize = ResourceUtils.getDimensionPixelSize(R.dimen.listExtraSpace);
    public RoundedImageView avatarView = null;
    public QBTextView nameView = null;
    public QBTextView descView = null;


    public UserTagItemView(Context context) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(padding, 0, padding, 0);

        avatarView = new RoundedImageView(context);
        // A radius of half the side makes the square avatar a circle. For example, 96 px gives a
        // radius of 48. The border width and the semi-transparent gray mask color are handed to
        // RoundedImageView.
        avatarView.setRadius(avatarSize / 2);
        avatarView.setBorderWidth(2);
        avatarView.setMaskColor(0x80dbdbdb);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(avatarSize, avatarSize);
        // Only a right margin separates the avatar from the text. Vertical centering keeps the
        // avatar level with the text column, whatever its height.
        params.setMargins(0, 0, avatarRightMargin, 0);
        params.gravity = Gravity.CENTER_VERTICAL;
        super.addView(avatarView, params);

        QBLinearLayout textLayout = new QBLinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the text column take the width left after the avatar and its margin.
        params2.weight = 1;
        params2.gravity = Gravity.CENTER_VERTICAL;

        super.addView(textLayout, params2);

        int fontSize = ResourceUtils.getDimensionPixelSize(R.dimen.userTagNameTextSize);
        nameView = new QBTextView(context);
        nameView.setTextColorNormalIds(R.color.userTagNameColor);
        // Names wrap to at most two lines and then end with an ellipsis.
        nameView.setMaxLines(2);
        nameView.setIncludeFontPadding(false);
        nameView.setTextSize(fontSize);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.addView(nameView, params3);

        fontSize = ResourceUtils.getDimensionPixelSize(R.dimen.userTagDescTextSize);
        descView = new QBTextView(context);
        descView.setTextColorNormalIds(R.color.userTagDescColor);
        // The description stays on one line and is cut at the end. The adapter hides it when it is
        // empty.
        descView.setMaxLines(1);
        descView.setSingleLine();
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setIncludeFontPadding(false);
        descView.setTextSize(fontSize);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.addView(descView, params4);
    }


}
