package com.tencent.mtt.favnew.inhost;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.react.inhost.ReactModuleParams;
import com.tencent.mtt.react.inhost.ReactViewManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

/**
 * The qb://favnew page: the favourites bar on top, the React list of favourites (module
 * "favnew") below it, and the delete bar shown in edit mode.
 */
class FavPage extends NativePage {
    static final String URL = "qb://favnew";

    private final FavBottomBar bar;
    private final View rootView;

    FavPage(Context context, TempLayerContainer container) {
        super(context, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT), container);
        QBLinearLayout layout = new QBLinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        bar = new FavBottomBar(context);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ReactModuleParams params = new ReactModuleParams.Builder().setContext(context).setModuleName("favnew")
                .setComponentName("FavNew").build();
        View reactView = ReactViewManager.getInstance().createRootView(params);
        rootView = reactView != null ? reactView : new View(context);
        layout.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        QBTextView deleteButton = new QBTextView(context);
        deleteButton.setId(4);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText(ResourceUtils.getString(R.string.menu_delete));
        deleteButton.setTextColor(ResourceUtils.getColor(R.color.fav_bar_text));
        deleteButton.setOnClickListener(FavImpl.getInstance());
        deleteButton.setVisibility(View.GONE);
        layout.addView(deleteButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelOffset(R.dimen.fav_bar_height)));

        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FavEditController.getInstance().attach(bar, deleteButton, deleteButton);
        FavImpl.getInstance().refreshFavorites();
    }

    View getReactView() {
        return rootView;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    @Override
    public String getPageTitle() {
        return ResourceUtils.getString(R.string.fav);
    }

    @Override
    public boolean needHandleBack() {
        return FavImpl.getInstance().editMode;
    }

    @Override
    public void handleBack() {
        FavImpl.getInstance().exitEditMode();
    }

    @Override
    public void destroy() {
        FavEditController.getInstance().detach(bar);
        ReactViewManager.getInstance().destroyRootView(rootView);
    }
}
