/*
 * Builds a full-screen page that lists the user's watched or liked videos, picked by mode, with a
 * header bar, an error view and a list that can be edited. The constructor wires a
 * BaseVideoListAdapter to the list and to two inner bars, HeaderBar and DeleteBottomBar. Both bars
 * listen to the adapter's edit-mode and checked-count events and switch between the shared STATE_*
 * selection constants. Adapter result callbacks call switchUi to toggle between the list and the
 * error view. The host drives back navigation through canGoBack/goBack and calls destroy to detach
 * the bars' listeners.
 */
package com.tencent.mtt.browser.video.feedsvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.feedsvideo.page.WebPageControl;
import com.tencent.mtt.browser.video.feedsvideo.view.LoadErrorView;
import com.tencent.mtt.browser.video.mycenter.LikedVideoListAdapter;
import com.tencent.mtt.browser.video.mycenter.MyCenterVideoListDataManager;
import com.tencent.mtt.browser.video.mycenter.WatchedVideoListAdapter;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.lightwindow.LightWindowStyle;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ImageResIds;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.List;
import com.tencent.xiafan.R;


public class VideoListPage implements WebPageControl {

    /**
     * Dimensions are resolved to pixels once per page instance, when the fields are initialised
     * before the constructor body runs.
     */
    int errorMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.errorMarginTop);
    int paddingSmall = ResourceUtils.getDimensionPixelSize(R.dimen.paddingSmall);
    int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.titleTextSize);
    int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.textSize);
    int headerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.headerHeight);
    int dividerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dividerHeight);
    /**
     * Replaced by the constructor argument; only 1 and 2 select a title, adapter and empty-list
     * watermark.
     */
    int mode = -1;
    String title;
    BaseVideoListAdapter adapter;
    QBLinearLayout contentLayout;
    EditableRecyclerView listView;
    DeleteBottomBar bottomBar;
    View rootView;
    LoadErrorView errorView;
    HeaderBar headerBar;

    /**
     * Order matters here: the adapter is built in the mode switch before the list, header and
     * bottom bar receive it, and data loading starts only after every view and listener is in
     * place.
     */
    public VideoListPage(Context context, int mode) {
        this.mode = mode;

        int headerHeight = this.headerHeight;

        contentLayout = new QBLinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the list below the header bar, which is laid over the top of the same frame.
        contentLayoutParams.topMargin = headerHeight;
        contentLayout.setLayoutParams(contentLayoutParams);

        listView = new EditableRecyclerView(context, true, false);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 the list takes the vertical space left over once the bottom bar is
        // measured, so the bar stays visible at the bottom when edit mode shows it.
        listParams.weight = 1;
        listView.setLayoutParams(listParams);
        listView.setWaterMarkTopStartPadding(ResourceUtils.getDimensionPixelSize(R.dimen.waterMarkTopPadding));
        listView.setBackgroundColor(Color.WHITE);
        // 1: watched videos, 2: liked videos
        switch (mode) {
            // Modes other than 1 and 2 leave both title and adapter null.
            case 1:
                title = "观看记录";
                adapter = new WatchedVideoListAdapter(listView);
                listView.setWaterMark(ResourceUtils.getDrawable(R.drawable.watchedEmpty), "观看过的视频会出现在这里");
                break;
            case 2:
                title = "赞过的视频";
                adapter = new LikedVideoListAdapter(listView);
                listView.setWaterMark(ResourceUtils.getDrawable(R.drawable.likedEmpty), "点赞过的视频会出现在这里");
                break;
            default:
                break;
        }
        listView.setAdapter(adapter);
        // The two result callbacks decide which of the content and error views is shown.
        adapter.setResultListener(new BaseVideoListAdapter.ResultListener() {
            @Override
            public void onDataSizeChanged(int size) {
                switchUi(false);
            }

            @Override
            public void onRefreshStart() {
                // Posted to the main thread because switchUi changes view visibility; the cached
                // list is read when the task runs, not when the refresh starts.
                BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<MyCenterVideoItem> list = null;

                        switch (VideoListPage.this.mode) {
                            case 1:
                                list = MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_WATCHED);
                                break;
                            case 2:
                                list = MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED);
                                break;
                            default:
                                break;
                        }

                        // The error view is shown only when the data manager has no cached items
                        // for this mode; if items exist, the list stays as it is until
                        // onDataSizeChanged arrives.
                        if (list == null || list.isEmpty()) {
                            switchUi(true);
                        }
                    }
                });
            }
        });

        // Clears the adapter's result listener and its registration when the page leaves the
        // window, so late adapter callbacks no longer reach this page's views.
        rootView = new QBFrameLayout(context) {
            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                if (adapter != null) {
                    adapter.setResultListener(null);
                    adapter.unregisterListener();
                }
            }
        };
        // This local named rootView holds layout params only; the page's view is reached through
        // this.rootView.
        FrameLayout.LayoutParams rootView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.rootView.setLayoutParams(rootView);
        this.rootView.setBackgroundColor(-854534);

        // The header gets the title chosen by mode and registers itself on the adapter in its own
        // constructor.
        headerBar = new HeaderBar(context, title, adapter);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, headerHeight);
        headerParams.gravity = Gravity.TOP;
        headerBar.setLayoutParams(headerParams);
        ((QBFrameLayout)this.rootView).addView(headerBar);

        errorView = new LoadErrorView(context);
        FrameLayout.LayoutParams errorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The error view sits below the header plus an extra gap, e.g. headerHeight 48 px and
        // errorMarginTop 100 px give a top margin of 148 px.
        errorParams.topMargin = headerHeight + errorMarginTop;
        errorView.setLayoutParams(errorParams);
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying asks the adapter to fetch again; its later callbacks decide which view
                // switchUi shows.
                if (adapter != null) {
                    adapter.postReceiveData();
                }
            }
        });

        // The frame draws children in the order added, so the content layout, added last, covers
        // the error view; only one of the two is visible at a time.
        errorView.setVisibility(View.GONE);
        ((QBFrameLayout)this.rootView).addView(errorView);
        ((QBFrameLayout)this.rootView).addView(contentLayout);
        contentLayout.addView(listView);
        // Both views start hidden until the first adapter callback calls switchUi.
        contentLayout.setVisibility(View.GONE);

        // The bottom bar reuses headerHeight as its height and stays hidden until edit mode is
        // entered.
        bottomBar = new DeleteBottomBar(context, adapter);
        LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        bottomBarParams.gravity = Gravity.BOTTOM;
        bottomBar.setLayoutParams(bottomBarParams);
        bottomBar.setVisibility(View.GONE);
        contentLayout.addView(bottomBar);

        // Started last so that the result listener and both bars are registered before any data or
        // error event can arrive.
        if (adapter != null) {
            LogUtils.d("VideoListPage","VideoListPage|startRefreshData");
            adapter.startRefreshData();
        }
    }

    /**
     * Selection states shared by both bars: NORMAL when not editing, then none, some or all items
     * checked while editing.
     */
    final int STATE_NORMAL = 100;
    final int STATE_SELECT_NONE = 101;
    final int STATE_SELECT_PARTIAL = 102;
    final int STATE_SELECT_ALL = 103;

    /**
     * Bottom bar with a single delete button; it is visible only in edit mode and its label
     * carries the checked count.
     */
    class DeleteBottomBar extends QBLinearLayout implements View.OnClickListener, BaseVideoListAdapter.CheckedCountListener, BaseVideoListAdapter.EditModeListener {

        final int deleteButtonId = 2;
        final int backgroundColor = 0xFFEA2845;
        QBTextView deleteButton;
        BaseVideoListAdapter adapter;
        /**
         * Last resolved selection state; onClick reads it to decide whether the delete button may
         * act.
         */
        int state = STATE_NORMAL;

        public DeleteBottomBar(Context context, BaseVideoListAdapter adapter) {
            super(context);
            this.adapter = adapter;

            setOrientation(HORIZONTAL);
            setBackgroundNormalIds(0, R.color.bottomBarBackground);
            setVisibility(View.GONE);
            setBackgroundColor(backgroundColor);

            final LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            deleteButton = new QBTextView(context);
            deleteButton.setId(deleteButtonId);
            deleteButton.setLayoutParams(deleteParams);
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setTextColorNormalIds(R.color.deleteText);
            deleteButton.setTextSize(textSize);
            deleteButton.setText("删除");
            deleteButton.setOnClickListener(this);
            deleteButton.setEnabled(false);
            deleteButton.setAlpha(0.5f);
            addView(deleteButton);
            // Registers for edit-mode and checked-count events; unregisterListeners must be called
            // to drop these registrations.
            if (adapter != null) {
                adapter.addEditModeListener(this);
                adapter.addCheckedCountListener(this);
            }
        }

        public void unregisterListeners() {
            LogUtils.d("VideoListPage.ListEditModeBottomBar","unregisterListeners");
            if (adapter != null) {
                adapter.removeEditModeListener(this);
                adapter.removeCheckedCountListener(this);
            }
        }

        /**
         * Resolves the requested state against the adapter's real counts rather than trusting it,
         * so PARTIAL and ALL are handled together.
         */
        public void setSelectState(int state) {
            switch (state) {
                case STATE_SELECT_NONE:
                    deleteButton.setText("删除");
                    deleteButton.setEnabled(false);
                    deleteButton.setAlpha(0.5f);

                    setVisibility(View.VISIBLE);
                    this.state = state;
                    break;

                case STATE_SELECT_PARTIAL:
                case STATE_SELECT_ALL:
                    // A count of zero turns a PARTIAL or ALL request into NONE, which disables the
                    // button again.
                    final int count = adapter != null ? adapter.getCheckedCount() : 0;
                    if (count == 0) {
                        setSelectState(STATE_SELECT_NONE);
                        break;
                    }

                    // Stores ALL only when every item is checked: with 5 items and 5 checked, a
                    // PARTIAL request stores ALL; with 3 checked it stores PARTIAL and the label
                    // ends in "(3)".
                    if (adapter != null && count == adapter.getItemCount()) {
                        this.state = STATE_SELECT_ALL;
                    } else {
                        this.state = STATE_SELECT_PARTIAL;
                    }
                    deleteButton.setText("删除(" + count + ")");
                    deleteButton.setEnabled(true);
                    deleteButton.setAlpha(1);

                    setVisibility(View.VISIBLE);
                    break;
                // Leaving edit mode hides the whole bar; falling into default has no further
                // effect.
                case STATE_NORMAL:
                    this.state = state;
                    setVisibility(View.GONE);
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case deleteButtonId:
                    switch (state) {
                        case STATE_SELECT_PARTIAL:
                        case STATE_SELECT_ALL: {
                            if (adapter != null) {
                                adapter.hasMore();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                default:
                    break;
            }
        }

        /**
         * Entering edit mode with items still checked asks for PARTIAL, which setSelectState turns
         * into ALL if every item is checked.
         */
        @Override
        public void onEnterEditMode() {
            LogUtils.d("VideoListPage.ListEditModeBottomBar","onEnterEditMode");
            if (adapter != null && adapter.getCheckedCount() > 0) {
                setSelectState(STATE_SELECT_PARTIAL);
            } else {
                setSelectState(STATE_SELECT_NONE);
            }
        }

        @Override
        public void onExitEditMode() {
            LogUtils.d("VideoListPage.ListEditModeBottomBar","onQuitEditMode");
            setSelectState(STATE_NORMAL);
        }

        /**
         * Maps the adapter's new count to a state; zero gives NONE, the full item count gives ALL,
         * anything else gives PARTIAL.
         */
        @Override
        public void onCheckedCountChanged(int count) {
            LogUtils.d("VideoListPage.ListEditModeBottomBar","onCheckedChanged|" + count);
            if (count == 0) {
                setSelectState(STATE_SELECT_NONE);
            } else {
                if (adapter != null && count == adapter.getItemCount()) {
                    setSelectState(STATE_SELECT_ALL);
                } else {
                    setSelectState(STATE_SELECT_PARTIAL);
                }
            }
        }
    }

    /**
     * Returns the frame built in the constructor; the host adds it to its own hierarchy.
     */
    public View getView() {
        return rootView;
    }

    /**
     * isErr true leaves edit mode and shows the error view; false shows the list. The bottom bar
     * is hidden in both cases, so it only reappears when edit mode is entered again.
     */
    public void switchUi(boolean isErr) {
        LogUtils.d("VideoListPage", "switchUi|isErr:" + isErr);
        if (isErr) {
            if (listView != null) {
                listView.exitEditMode();
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
            }
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }

        }
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Both canGoBack and the header's back button use this check to decide whether back should
     * first leave edit mode.
     */
    public boolean isInEditMode () {
        // mode 1 is the list's edit mode
        boolean ret = listView != null && listView.mMode == 1;
        LogUtils.d("VideoListPage", "canGoBack|" + ret);
        return ret;
    }

    /**
     * Drops both bars' adapter registrations; the adapter's result listener is cleared separately
     * when the root view is detached.
     */
    @Override
    public void destroy() {
        headerBar.unregisterListeners();
        bottomBar.unregisterListeners();
    }

    @Override
    public boolean canGoBack() {
        return isInEditMode();
    }

    @Override
    public void goBack() {
        LogUtils.d("VideoListPage", "back");
        listView.exitEditMode();
    }

    /**
     * Title bar with back, select-all, title and edit controls. Back and select-all share the left
     * area and swap visibility when edit mode starts or ends. Its selection state also drives the
     * bottom bar's delete button.
     */
    public class HeaderBar extends QBLinearLayout implements View.OnClickListener, BaseVideoListAdapter.CheckedCountListener, BaseVideoListAdapter.EditModeListener {
        final int ID_BACK = 1;
        final int ID_EDIT = 2;
        final int ID_SELECT_ALL = 3;

        final int ID_BACK_ALT = 1;
        final int ID_EDIT_ALT = 2;

        // 1: normal, 2: editing
        int editState = 1;
        /**
         * Tracks the same STATE_* values as the bottom bar; the select-all click reads it to
         * choose between checking and unchecking all items.
         */
        int selectState = STATE_NORMAL;

        QBImageView backButton;
        QBTextView editButton;
        QBTextView selectAllButton;
        BaseVideoListAdapter adapter;

        /**
         * Lays out three weighted columns: a left area, the centred title and a right area holding
         * the edit button.
         */
        public HeaderBar(Context context, String title, BaseVideoListAdapter adapter) {
            super(context, false);
            this.adapter = adapter;

            LightWindowStyle lightStyle = new LightWindowStyle();

            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundNormalIds(lightStyle.getTitleBarBackgroundId(), ImageResIds.titleBarBackground);
            setOrientation(HORIZONTAL);

            // One params object is shared by the left area and the right button area, so both side
            // columns get the same width and weight.
            LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(lightStyle.getSideAreaWidth(), LayoutParams.MATCH_PARENT, 1);
            QBRelativeLayout leftLayout = new QBRelativeLayout(context, false);
            leftLayout.setLayoutParams(relParams);
            addView(leftLayout);

            backButton = new QBImageView(context, false);
            backButton.setId(ID_BACK);
            int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.iconSize);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            iconParams.leftMargin = lightStyle.getHorizontalMargin();
            backButton.setLayoutParams(iconParams);
            backButton.setScaleType(ImageView.ScaleType.CENTER);
            backButton.setImageNormalPressIntIds(R.drawable.backIcon, R.color.titleText, 0, R.color.backIconPressed);
            backButton.setOnClickListener(this);
            leftLayout.addView(backButton);

            // Placed in the same spot as the back button; it starts invisible and only shows in
            // edit mode.
            selectAllButton = new QBTextView(context);
            selectAllButton.setId(ID_SELECT_ALL);
            RelativeLayout.LayoutParams selectParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            selectParams.leftMargin = lightStyle.getHorizontalMargin();
            selectAllButton.setPadding(0, paddingSmall, paddingSmall, paddingSmall);
            selectParams.addRule(RelativeLayout.CENTER_VERTICAL);
            selectAllButton.setLayoutParams(selectParams);
            selectAllButton.setTextColorNormalIds(R.color.titleText);
            selectAllButton.setTextSize(textSize);
            selectAllButton.setText("全选");
            selectAllButton.setVisibility(View.INVISIBLE);
            selectAllButton.setOnClickListener(this);
            leftLayout.addView(selectAllButton);

            final QBTextView titleView = new QBTextView(context, false);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
            titleParams.gravity = Gravity.CENTER;
            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColorNormalIds(R.color.titleText);
            titleView.setTextSize(lightStyle.getTitleTextSize());
            titleView.setText(title);
            addView(titleView);

            final QBLinearLayout buttonLayout = new QBLinearLayout(context, false);
            buttonLayout.setLayoutParams(relParams);
            buttonLayout.setOrientation(HORIZONTAL);
            buttonLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            addView(buttonLayout);

            editButton = new QBTextView(context);
            editButton.setId(ID_EDIT);
            LinearLayout.LayoutParams etButtonParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            etButtonParams.rightMargin = lightStyle.getHorizontalMargin();
            editButton.setLayoutParams(etButtonParams);
            editButton.setPadding(paddingSmall, paddingSmall, 0, paddingSmall);
            editButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            editButton.setTextColorNormalIds(R.color.titleText);
            editButton.setTextSize(textSize);
            editButton.setText("编辑");
            editButton.setOnClickListener(this);
            buttonLayout.addView(editButton);

            // Registers for edit-mode and checked-count events; unregisterListeners, called from
            // destroy, removes them.
            if (adapter != null) {
                adapter.addEditModeListener(this);
                adapter.addCheckedCountListener(this);
            }
        }

        public void unregisterListeners() {
            LogUtils.d("VideoListPage","unregisterListeners");
            if (adapter != null) {
                adapter.removeEditModeListener(this);
                adapter.removeCheckedCountListener(this);
            }
        }

        /**
         * Edit toggles the list's edit mode, and the resulting onEnterEditMode/onExitEditMode
         * callbacks then update both bars.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case ID_BACK:
                    // In edit mode the back button is hidden, so this branch mainly follows the
                    // framework message path when not editing.
                    if (isInEditMode()) {
                        listView.exitEditMode();
                    } else  {
                        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(5, 0, 0, null, 0L);
                    }
                    break;
                case ID_EDIT:
                    if (VideoListPage.this.isInEditMode()) {
                        listView.exitEditMode();
                    } else {
                        listView.enterEditMode();
                    }
                    break;
                case ID_SELECT_ALL:
                    // Select-all checks every item from NONE or PARTIAL and unchecks all from ALL;
                    // in NORMAL it does nothing.
                    switch (selectState) {
                        case STATE_SELECT_NONE:
                        case STATE_SELECT_PARTIAL: {
                            if (adapter != null) {
                                adapter.checkAll();
                                setSelectState(STATE_SELECT_ALL);
                            }
                            break;
                        }
                        case STATE_SELECT_ALL: {
                            if (adapter != null) {
                                adapter.deCheckAll();
                                setSelectState(STATE_SELECT_NONE);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Updates this bar's select-all label and also writes the bottom bar's delete button
         * directly, so it relies on the outer bottomBar field having been created by the page
         * constructor.
         */
        public void setSelectState(int state) {
            int count = 0;
            switch (state) {
                case STATE_NORMAL: {
                    selectState = state;
                    break;
                }
                case STATE_SELECT_NONE:
                    selectAllButton.setText("全选");
                    // The NONE case updates the delete button here but does not call the bottom
                    // bar's setSelectState, so the bottom bar keeps its own stored state.
                    bottomBar.deleteButton.setText("删除");
                    bottomBar.deleteButton.setEnabled(false);
                    bottomBar.deleteButton.setAlpha(0.5f);
                    selectState = state;
                    break;

                case STATE_SELECT_PARTIAL:
                case STATE_SELECT_ALL:
                    // Same resolution as the bottom bar: a zero count falls back to NONE, and the
                    // full item count becomes ALL whatever was requested.
                    count = adapter != null ? adapter.getCheckedCount() : 0;
                    if (count == 0) {
                        setSelectState(STATE_SELECT_NONE);
                        break;
                    }

                    // When all items are checked the select-all label switches to its undo text,
                    // so the next click unchecks everything.
                    if (adapter != null && count == adapter.getItemCount()) {
                        selectAllButton.setText("取消全选");
                        selectState = STATE_SELECT_ALL;
                    } else {
                        selectAllButton.setText("全选");
                        selectState = STATE_SELECT_PARTIAL;
                    }
                    bottomBar.deleteButton.setText("删除(" + count + ")");
                    bottomBar.deleteButton.setEnabled(true);
                    bottomBar.deleteButton.setAlpha(1);

                    // Passes the resolved state on so the bottom bar stores it and becomes
                    // visible; it repeats the same count check on its side.
                    bottomBar.setSelectState(selectState);
                default:
                    break;
            }
        }

        /**
         * Hides the back button, relabels edit as cancel and shows select-all, then sets the
         * select state from the adapter's current checked count.
         */
        @Override
        public void onEnterEditMode() {
            editState = 2;
            backButton.setVisibility(View.INVISIBLE);
            editButton.setText("取消");
            selectAllButton.setVisibility(View.VISIBLE);

            // Items checked before entering edit mode show up at once as PARTIAL or ALL.
            if (adapter != null && adapter.getCheckedCount() > 0) {
                setSelectState(STATE_SELECT_PARTIAL);
            } else {
                setSelectState(STATE_SELECT_NONE);
            }
        }

        /**
         * Restores the normal header layout; setSelectState(STATE_NORMAL) only resets selectState
         * and leaves the bottom bar to its own exit callback.
         */
        @Override
        public void onExitEditMode() {
            editState = 1;
            backButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.INVISIBLE);
            editButton.setText("编辑");

            setSelectState(STATE_NORMAL);
        }

        /**
         * Same mapping as in the bottom bar; both listeners receive the count and each updates its
         * own views.
         */
        @Override
        public void onCheckedCountChanged(int count) {
            LogUtils.d("VideoListPage","onCheckedChanged|" + count);
            if (count == 0) {
                setSelectState(STATE_SELECT_NONE);
            } else {
                if (adapter != null && count == adapter.getItemCount()) {
                    setSelectState(STATE_SELECT_ALL);
                } else {
                    setSelectState(STATE_SELECT_PARTIAL);
                }
            }
        }
    }
}
