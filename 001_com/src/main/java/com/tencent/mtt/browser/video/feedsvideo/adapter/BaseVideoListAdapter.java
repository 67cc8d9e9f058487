/*
 * Backs an editable recycler list of MyCenterVideoItem rows. A load request goes to a background
 * looper, the list from the subclass's loadVideoList is passed to the main looper, and there the
 * subclass's refreshData rebuilds the rows. Both Handlers route to the same handleMessage, so
 * message 1 is handled on the worker looper and message 2 on the main looper. The adapter
 * registers with the shared data manager on construction and stays registered until
 * unregisterListener is called. It also relays edit-mode changes, checked counts and data sizes to
 * listeners, and opens a comment window when a row with a video id is tapped.
 */
package com.tencent.mtt.browser.video.feedsvideo.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.mycenter.MyCenterVideoListDataManager;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData.RecyclerItemClickListener;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoListAdapter extends EditableRecyclerData implements Handler.Callback, MyCenterVideoListDataManager.DataListener, RecyclerItemClickListener {
    /**
     * Runs on a short-task looper from the thread pool; only message 1 (load) is sent here, so
     * loadVideoList runs off the main thread.
     */
    private Handler workerHandler;
    /**
     * Bound to the main looper; carries message 2 with the loaded list, so refreshData and all
     * view changes happen on the UI thread.
     */
    private Handler uiHandler;
    /**
     * 暂存标志位，数据已暂存但尚未通知刷新时为true
     */
    protected boolean pendingNotify;

    protected List<EditModeListener> editModeListeners = new ArrayList<>();
    protected List<CheckedCountListener> checkedCountListeners = new ArrayList<>();
    /**
     * A single listener; setting it replaces the previous one, and null turns size reports off.
     */
    protected ResultListener resultListener;
    /** Colour resource of the item background; 0 leaves the background unset. */
    protected int mItemBackgroundColor = 0;

    /**
     * Final with a constant initialiser, so it is a compile-time constant and can serve as a
     * switch case label.
     */
    protected final int defaultViewType = 1;
    /**
     * Equal to VideoCardView's base width dimension, since coverWidthAlias aliases baseWidth.
     */
    protected final int cardPadding = VideoCardView.coverWidthAlias;
    /**
     * Same value as the what code of the UI refresh message, which the handlers use as the literal
     * 2.
     */
    private final int loadingType = 2;
    private final int loadDataMessage = 1;

    public abstract boolean hasMore();

    /** 在后台线程中读取视频列表 */
    public abstract List<MyCenterVideoItem> loadVideoList();

    /** 用新数据刷新列表 */
    protected abstract void refreshData(List<MyCenterVideoItem> dataList);

    /** 暂存数据，暂不通知刷新 */
    protected abstract void savePendingData(List<MyCenterVideoItem> dataList);

    public BaseVideoListAdapter(RecyclerViewHost host) {
        super(host);
        // Both handlers take this object as their callback, so handleMessage receives messages
        // from both threads and tells them apart only by what.
        this.workerHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);
        this.uiHandler = new Handler(Looper.getMainLooper(), this);
        this.setQBItemClickListener(this);
        // Stays registered with the singleton manager until unregisterListener is called.
        MyCenterVideoListDataManager.getInstance().addListener(this);
    }

    /** 取消监听数据更新 */
    public void unregisterListener() {
        MyCenterVideoListDataManager.getInstance().removeListener(this);
    }

    public boolean isPendingNotify() {
        return pendingNotify;
    }

    /** 延迟在后台线程加载数据 */
    public void postReceiveData() {
        LogUtils.d("VideoListAdapter", "postReceiveData");
        // Dropping a queued load before posting a new one debounces requests: several calls within
        // 100 ms collapse into one load that starts 100 ms after the last call.
        workerHandler.removeMessages(1);
        workerHandler.sendEmptyMessageDelayed(1, 100);
    }

    /** UI线程刷新view */
    public void postData(List<MyCenterVideoItem> dataList) {
        // Only the newest list is delivered; an older result still waiting in the queue is
        // discarded.
        uiHandler.removeMessages(2);
        Message msg = uiHandler.obtainMessage(2);
        msg.obj = dataList;
        msg.sendToTarget();
    }

    /** 获取已选择item的集合 */
    protected List<MyCenterVideoItem> getCheckedVideoList() {
        List<MyCenterVideoItem> checkedList = null;
        // Mode 1 is edit mode, as onEnterModeStart shows. Returns null outside edit mode, when
        // nothing is checked, or when there are no rows. Otherwise the list skips indexes past the
        // end and rows whose data is not a video item, so it may be empty.
        if (mParentRecyclerView.mMode == 1) {
            ArrayList<Integer> checkedIndexs = getCurrentCheckedItemIndexs();
            if (checkedIndexs != null && !checkedIndexs.isEmpty()) {
                ArrayList<EditableRecyclerItem> info = getDataHolderList();
                if (info != null && !info.isEmpty()) {
                    checkedList = new ArrayList<MyCenterVideoItem>(checkedIndexs.size());
                    for (int i = 0; i < checkedIndexs.size(); i++) {
                        int postion = checkedIndexs.get(i);
                        if (postion < info.size()) {
                            EditableRecyclerItem item = info.get(postion);
                            if (item != null && item.mData instanceof MyCenterVideoItem) {
                                checkedList.add((MyCenterVideoItem) item.mData);
                            }
                        }
                    }
                }
            }
        }
        return checkedList;
    }

    /**
     * 增加编辑模式变化监听
     */
    public void addEditModeListener(EditModeListener listener) {
        if (listener == null) return;
        // Duplicates are ignored, so each listener is notified once per event.
        if (!editModeListeners.contains(listener)) {
            editModeListeners.add(listener);
        }
    }

    /**
     * 移除编辑模式变化监听
     */
    public void removeEditModeListener(EditModeListener listener) {
        if (listener == null) return;
        editModeListeners.remove(listener);
    }

    public void addCheckedCountListener(CheckedCountListener listener) {
        if (listener == null) return;
        if (!checkedCountListeners.contains(listener)) {
            checkedCountListeners.add(listener);
        }
    }

    public void removeCheckedCountListener(CheckedCountListener listener) {
        if (listener == null) return;
        checkedCountListeners.remove(listener);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public ItemViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ItemViewHolder holder = new ItemViewHolder();
        switch (viewType) {
            case defaultViewType:
                holder.mContentView = new VideoCardView(context);
                break;

            default:
                break;
        }
        // A colour id of 0 keeps the card's own background; any other id is resolved to a colour
        // for each view created.
        if (holder.mContentView != null && mItemBackgroundColor != 0) {
            holder.mContentView.setBackgroundColor(ResourceUtils.getColor(mItemBackgroundColor));
        }
        return holder;
    }

    @Override
    public void onBindContentView(ItemViewHolder viewHolder, int position, int viewType) {
        EditableRecyclerItem item = getDataHolder(position);
        if (item == null) {
            return;
        }
        MyCenterVideoItem info = (MyCenterVideoItem) item.mData;

        // Rows whose content view is not a VideoCardView cannot enter edit mode.
        if (viewHolder.mContentView instanceof VideoCardView) {
            VideoCardView videoCardView = (VideoCardView) viewHolder.mContentView;
            videoCardView.coverImage.setUrl(info.coverUrl);
            videoCardView.titleView.setText(info.title);
            videoCardView.authorView.setText(info.author);
            videoCardView.durationView.setText(info.duration);
            viewHolder.setCanEnterEditmode(true);
        } else {
            viewHolder.setCanEnterEditmode(false);
        }
    }

    /**
     * 编辑模式开启或结束时通知编辑模式监听
     */
    @Override
    public void onEnterModeStart(int mode) {

        LogUtils.d("VideoListAdapter", "onEnterModeStart|" + mode);
        // Mode 1 announces entering edit mode and mode 0 leaving it; any other mode notifies no
        // one.
        if (mode == 1) {
            for (EditModeListener listener : editModeListeners) {
                listener.onEnterEditMode();
            }
        } else if (mode == 0) {
            for (EditModeListener listener : editModeListeners) {
                listener.onExitEditMode();
            }
        }
    }

    /**
     * 开始刷新：显示刷新动画并加载数据
     */
    @Override
    public void startRefreshData() {

        LogUtils.d("VideoListAdapter", "startRefreshData");
        // Starts only the refresh animation; the data comes through the debounced background load,
        // and handleMessage ends the animation.
        mParentRecyclerView.startRefreshWithOnlyAnimation(true);
        postReceiveData();
    }

    @Override
    public void onItemClickInEditMode(View view, int position, ItemViewHolder viewHolder) {

    }

    /**
     * item的点击处理，打开视频评论页
     */
    @Override
    public void onItemClick(View view, int position, ItemViewHolder viewHolder) {

        EditableRecyclerItem item = getDataHolder(position);
        if(item == null) return ;
        if(item.mData instanceof MyCenterVideoItem) {
            MyCenterVideoItem info = (MyCenterVideoItem) item.mData;
            // Rows without a video id do nothing; otherwise a comment window for that id is opened
            // with animation.
            if(!TextUtils.isEmpty(info.videoId)) {
                new WindowRequest("xf://xiafancomment?vid=" + info.videoId).setWindowType(1).setSource((byte)0).setAnimated(true).open();
            }

        }
    }

    /**
     * item的选中改变处理，通知选中数量监听
     */
    @Override
    public void onItemCheckChanged(View view, int position, boolean fromHost) {

        LogUtils.d("VideoListAdapter", "onCheckedChanged|" + position + "|" + fromHost);
        // Reports the total checked count rather than the changed row, so listeners always get an
        // absolute number.
        int size = getCheckedCount();
        for (CheckedCountListener l : checkedCountListeners) {
            l.onCheckedCountChanged(size);
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    public interface EditModeListener {
        void onEnterEditMode();

        void onExitEditMode();
    }

    public interface CheckedCountListener {
        void onCheckedCountChanged(int count);
    }

    /**
     * 回调接口，通知数据数量的变化
     */
    public interface ResultListener {
        void onDataSizeChanged(int size);

        void onRefreshStart();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Worker thread: loads synchronously, then hands the result to the UI handler.
            case 1: {
                List<MyCenterVideoItem> dataList = loadVideoList();
                postData(dataList);

                return true;
            }

            case 2:
                // UI thread: a fresh result replaces any stored but unannounced data, so the
                // pending flag is cleared first.
                pendingNotify = false;
                mParentRecyclerView.compeleteRefresh(1);
                // A null result is not a List, so it takes the else branch: refreshData(null) runs
                // but no size is reported. Visibility is set before refreshData, so a subclass can
                // still hide the list, for example when it is empty.
                if (msg.obj instanceof List) {
                    mParentRecyclerView.setVisibility(View.VISIBLE);
                    refreshData((List) msg.obj);
                    int size = ((List) msg.obj).size();
                    if (resultListener != null) {
                        resultListener.onDataSizeChanged(size);
                    }
                    mParentRecyclerView.setNeedWaterMark(true);
                } else {
                    refreshData(null);
                    mParentRecyclerView.setNeedWaterMark(true);
                }
                return true;
            default:
                break;
        }
        // Any other what code is reported as unhandled.
        return false;
    }
}
