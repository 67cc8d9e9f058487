/*
 * A horizontal list adapter of liked videos whose loadVideoList never returns data. It asks
 * MyCenterVideoListDataManager to refresh, then fills itself when the manager reports the liked
 * type loaded or when refreshLikedVideos finds a cached list. Clicks open the comment page for a
 * video item, or the watched-videos page for the other item type.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.browser.video.feedsvideo.adapter.VideoHorListAdapter;
import com.tencent.mtt.browser.video.mycenter.model.MyCenterVideoItem;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;

import java.util.ArrayList;
import java.util.List;

public class LikedVideoTab extends VideoHorListAdapter
{
    public LikedVideoTab(RecyclerViewHost host)
    {
        super(host);
    }

    @Override
    public List<MyCenterVideoItem> loadVideoList()
    {
        // Always returns null after starting the refresh, so rows arrive only through onDataLoaded
        // or refreshLikedVideos.
        MyCenterVideoListDataManager.getInstance().refreshLikedList();

        return null;
    }

    /**
     * Returns false without touching the adapter when the manager holds no liked list; true means
     * the cached list was posted.
     */
    public boolean refreshLikedVideos()
    {
        List<MyCenterVideoItem> list = MyCenterVideoListDataManager.getInstance().getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED);

        if (list == null)
        {
            return false;
        }
        else
        {
            postData(list);
            return true;
        }
    }

    @Override
    public void onItemClick(View view, int position, ItemViewHolder holder)
    {
        EditableRecyclerData.EditableRecyclerItem item = getDataHolder(position);

        if (item != null)
        {
            // A type 1 item needs a MyCenterVideoItem with a non-empty videoId, which becomes the
            // vid query parameter. Type 2 opens the fixed watched-videos URL, and other types do
            // nothing.
            switch (item.itemType)
            {
                case 1:
                if (item.data instanceof MyCenterVideoItem)
                {
                    MyCenterVideoItem videoItem = (MyCenterVideoItem) item.data;

                    if (!TextUtils.isEmpty(videoItem.videoId))
                    {
                        new WindowRequest("xf://xiafancomment?vid=" + videoItem.videoId)
                                .setOpenType(1).setFrom((byte) 0).setNeedAnimation(true).open();

                    }
                }
                break;
                case 2:
                    new WindowRequest("qb://usercenter/videoWatched")
                            .setOpenType(1).setFrom((byte) 0).setNeedAnimation(true).open();
                    break;
            }
        }

    }

    @Override
    public void onDataLoaded(final MyCenterVideoListDataManager.DataType dataType)
    {
        if (dataType == MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED)
        {
            ArrayList<EditableRecyclerData.EditableRecyclerItem> items = getDataHolderList();
            // An empty adapter receives the new list through postData; if rows are already
            // present, the list goes to savePendingData instead.
            if (items == null || items.isEmpty())
            {
                postData(MyCenterVideoListDataManager.getInstance()
                        .getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED));
            }
            else
            {
                savePendingData(MyCenterVideoListDataManager.getInstance()
                        .getDataList(MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED));
            }
        }
    }

    @Override
    public void onDataLoadFailed(MyCenterVideoListDataManager.DataType dataType)
    {
        // Only a failed liked-list load with a listener set triggers onRefreshStart.
        if (dataType == MyCenterVideoListDataManager.DataType.DATA_TYPE_VIDEO_LIKED)
        {
            if (resultListener != null)
            {
                resultListener.onRefreshStart();
            }
        }
    }

}
