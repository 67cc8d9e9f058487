/*
 * Builds the followed-user page as a feed item. An EditableRecyclerView backed by UserTagAdapter
 * sits in a white frame, and LightWindowBuilder wraps that frame in a window with a back icon and
 * the title "我的关注". The host gets the finished view from getContentView and is told through
 * onBackRequested when the back button is tapped. The lifecycle callbacks do nothing.
 */
package com.tencent.mtt.browser.video.feedsvideo.usertag;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.video.feedsvideo.page.FeedsItemView;
import com.tencent.mtt.browser.video.feedsvideo.page.FeedsVideoHost;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.LightWindowBuilder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.xiafan.R;


public class UserTagWindow implements View.OnClickListener, FeedsItemView {
    LightWindowStyle pageWindow = null;
    View contentView = null;
    EditableRecyclerView recyclerView = null;
    UserTagAdapter adapter = null;
    FeedsVideoHost host = null;
    View backButton;

    public UserTagWindow(Context context, FeedsVideoHost host) {
        this.host = host;
        recyclerView = new EditableRecyclerView(context, false, false);
        recyclerView.setDividerEnabled(true);
        // The adapter gets the recycler view as its host and this window as its owner. Status 1 is
        // set before the adapter is attached, and a refresh starts at once.
        adapter = new UserTagAdapter(recyclerView, this);
        adapter.setLoadingStatus(1);
        recyclerView.setAdapter(adapter);
        recyclerView.startRefresh(true);

        FrameLayout contentLayout = new QBFrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        contentLayout.addView(recyclerView, params);

        // This window is registered as the builder's click listener, so taps on the window chrome
        // arrive in onClick.
        LightWindowBuilder param = new LightWindowBuilder(context, null);
        pageWindow = new LightWindowStyle();

        param.setStyle(pageWindow).setIcon(R.drawable.titleBackIcon).setTitle("我的关注", R.color.titleText).
                setClickListener(this).setContent(contentLayout);
        param.setFullScreen(false);

        // The back button is taken from the builder so onClick can tell it apart from other
        // clicks. The finished view is created only after style, icon, title, listener and content
        // are set.
        backButton = param.getBackButton();
        contentView = param.createView();

        contentLayout.setBackgroundColor(Color.WHITE);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public void onClick(View view) {
        // Only the back button reacts here. The host decides how to leave this page.
        if (view == backButton) {
            host.onBackRequested(this);
        }
    }
}
