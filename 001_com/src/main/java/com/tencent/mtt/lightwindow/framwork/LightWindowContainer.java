package com.tencent.mtt.lightwindow.framwork;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.lightwindow.LightWindowBody;

/**
 * The frame of a web light window: back and close on the left, share on the right, and a title
 * that follows the page unless the caller fixed one.
 */
public class LightWindowContainer extends LightWindowFrame {
    /** True while the title follows the page's title. */
    public boolean titleEnabled = true;
    private final ImageView closeButton;
    private LightWindowContent mContent;
    private LightWindowBody mBody;

    public LightWindowContainer(Context context, Bundle args) {
        super(context, args);
        closeButton = new ImageView(context);
        titleBar.addView(closeButton, 1);
    }

    @Override
    public LightWindowContainer setStyle(ILightWindowStyle style) {
        super.setStyle(style);
        return this;
    }

    public LightWindowContainer setContent(LightWindowContent content) {
        mContent = content;
        setContentView(content);
        return this;
    }

    /** followPage: the title shows the page's title as it loads. */
    public LightWindowContainer setTitle(String title, int colorId, boolean followPage) {
        super.setTitle(title, colorId);
        titleEnabled = followPage;
        return this;
    }

    @Override
    public LightWindowContainer setButtonClickListener(View.OnClickListener listener) {
        super.setButtonClickListener(listener);
        return this;
    }

    public LightWindowContainer attachBody(LightWindowBody body) {
        mBody = body;
        return this;
    }

    public LightWindowBody getBody() {
        return mBody;
    }

    public LightWindowContent getContent() {
        return mContent;
    }

    public void setShareIcon(int resId) {
        setRightButtonImage(resId);
    }

    public View getBackButton() {
        return leftButton;
    }

    public View getShareButton() {
        return rightButton;
    }

    public View getCloseButton() {
        return closeButton;
    }
}
