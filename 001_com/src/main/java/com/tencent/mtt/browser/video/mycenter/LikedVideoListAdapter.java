/*
 * Shows the liked videos held by MyCenterVideoListDataManager as editable recycler items, and
 * deletes the checked ones on request. loadVideoList returns the cached liked list. If there is
 * none, it starts a refresh and returns null, and onDataLoaded later posts the manager's list.
 * refreshData rebuilds the items and notifies at once, while savePendingData rebuilds them and
 * only sets pendingNotify. hasMore reports the checked videos as unpraised, removes them from the
 * manager and redraws from what remains.
 */
package com.tencent.mtt.browser.video.mycenter;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.video.feedsvideo.adapter.BaseVideoListAdapter;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import app.resources.alias.ResourceAliasesC;

import java.util.ArrayList;
import java.util.List;

public class LikedVideoListAdapter extends BaseVideoListAdapter
{
    public LikedVideoListAdapter(RecyclerViewHost host)
    {
        super(host);
        mItemBackgroundColor = ResourceAliasesC.resAliasC05;
    }

    @Override
    public List<MyCenterVideoItem> loadVideoList()
    {
        // A null list means nothing is cached for the liked type yet. Null is returned, and the
        // rows come from onDataLoaded once the manager reports that type.
        List<MyCenterVideoItem> list = MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED);
        if (list == null)
        {
            MyCenterVideoListDataManager.getInstance().refreshLikedList();
            return null;
        }
        else
        {
            return list;
        }
    }

    @Override
    public void refreshData(List<MyCenterVideoItem> list)
    {
        // Clearing first means a null or empty list leaves no rows, and the notify in the early
        // return redraws that empty state.
        clearData();

        if (list == null || list.isEmpty())
        {
            LogUtils.d("VideoLikedListAdapter", "refreshData|empty");
            notifyDataSetChanged();
            return;
        }

        int count = list.size();

        LogUtils.d("VideoLikedListAdapter", "refreshData|size:" + count);

        ArrayList<EditableRecyclerData.EditableRecyclerItem> items = new ArrayList<EditableRecyclerData.EditableRecyclerItem>();

        EditableRecyclerData.EditableRecyclerItem item;

        // Each video becomes one item of type 1 with the shared card padding, in list order, so 4
        // videos give 4 items.
        for (int i = 0; i < count; i++)
        {
            item = new EditableRecyclerData.EditableRecyclerItem();
            item.mData = list.get(i);
            item.itemType = 1;
            item.padding = cardPadding;

            items.add(item);
        }

        appendData(items);
        notifyDataSetChanged();
    }

    @Override
    protected void savePendingData(List<MyCenterVideoItem> list)
    {
        // The flag is set before the early return, so an empty list still marks a pending change;
        // no notifyDataSetChanged is called here.
        pendingNotify = true;

        clearData();

        if (list == null || list.isEmpty())
        {
            return;
        }

        int count = list.size();

        LogUtils.d("VideoLikedListAdapter", "savePendingNotify|size:" + count);

        ArrayList<EditableRecyclerData.EditableRecyclerItem> items = new ArrayList<EditableRecyclerData.EditableRecyclerItem>();

        EditableRecyclerData.EditableRecyclerItem item;

        for (int i = 0; i < count; i++)
        {
            item = new EditableRecyclerData.EditableRecyclerItem();
            item.mData = list.get(i);
            item.itemType = 1;
            item.padding = cardPadding;

            items.add(item);
        }

        appendData(items);
    }

    @Override
    public boolean hasMore()
    {
        // Only videos checked in edit mode are handled; with none checked, nothing is reported or
        // removed and false is returned.
        List<MyCenterVideoItem> list = getCheckedVideoList();

        if (list != null)
        {
            int count = list.size();

            if (count > 0)
            {
                ArrayList<String> videoIds = new ArrayList<String>(count);
                ArrayList<Long> timeList = new ArrayList<Long>(count);

                // One timestamp serves every entry, so 3 checked videos give 3 ids and 3 equal
                // times, which keeps both lists the same length for reportAction.
                long time = System.currentTimeMillis();

                for (int i = 0; i < count; i++)
                {
                    videoIds.add(list.get(i).videoId);
                    timeList.add(time);
                }

                VideoActionManager.getInstance().reportUnpraised(videoIds, timeList, null, null, null);

                // Rows are rebuilt only when the manager reports a removal; edit mode is left in
                // either case.
                if (MyCenterVideoListDataManager.getInstance().removeData(list, MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED))
                {
                    refreshData(MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED));
                }

                mParentRecyclerView.exitEditMode();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onDataLoaded(final MyCenterVideoListDataManager.DataType dataType)
    {
        if (dataType == MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED)
        {
            postData(MyCenterVideoListDataManager.getInstance()
                    .getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED));
        }
    }

    @Override
    public void onDataLoadFailed(MyCenterVideoListDataManager.DataType dataType)
    {
        // onRefreshStart is called only for a failed liked-list load, and only when a listener is
        // set.
        if (dataType == MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED)
        {
            if (resultListener != null)
            {
                resultListener.onRefreshStart();
            }
        }
    }

}
