/*
 * Tracks which circle the user picks to publish to, merging a loaded circle list with circles
 * picked on the web page. The constructor registers three events and starts a CircleListLoader.
 * onCircleListLoaded turns the first non-null list into CircleItemData entries in circleItems, and
 * circleSelectedMap records each id already present. A web result selects an existing entry or
 * inserts a new one at the front. A tile selection just updates selectedCircleId and
 * selectedCircleName. Handler message 1 then broadcasts the chosen id to the ScrollItem tiles and
 * refreshes the adapter.
 */
package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.BaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.external.circle.publisher.loader.CircleListLoader;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.resources.alias.ResourceAliasesC;
import qb.circle.CircleDetailItem;
import qb.circle.CircleInfo;
import com.tencent.xiafan.R;

/**
 * 圈子选择box
 *
 */
public class SelectPublishBox implements DialogInterface.OnDismissListener,
        CircleListLoader.CircleListCallback
{

    private Context context;
    private BaseDialog dialog;
    private boolean isLoaded = false;

    private String selectedCircleId;
    private String selectedCircleName;

    private GradientDrawable normalBackground = new GradientDrawable();
    private GradientDrawable selectedBackground = new GradientDrawable();
    private List<CircleInfo> circleList;
    /**
     * Each id maps to "1"; it acts as a set of ids already in circleItems so the same circle is
     * not added twice.
     */
    private Map<String, String> circleSelectedMap = new HashMap<String, String>();
    private CircleSelectionCache circleHelper = new CircleSelectionCache();
    /**
     * Items appear in loaded-list order, with circles picked on the web page inserted at the
     * front.
     */
    private ArrayList<CircleItemData> circleItems = new ArrayList<CircleItemData>();
    private SelectPublisherAdapter adapter;
    private ItemClickListener itemListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the box, so message 1
     * is handled on that thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    // Broadcasts first so tiles for other ids clear their highlight. The adapter
                    // then rebinds from circleItems, whose flags the web result already updated.
                    EventEmiter.getDefault().emit(
                            new EventMessage("@circle_scrollitem_broadcast", selectedCircleId));

                    if(adapter != null)
                    {
                        adapter.setItems(circleItems);
                        adapter.notifyDataSetChanged();
                    }

                    LogUtils.d("SelectPublishBox","Recv Handler");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public SelectPublishBox(Context context)
    {
        LogUtils.d("SelectPublishBox","BOX INIT");
        this.context = context;
        // Listens for web picks, the closing of the more-circles window and tile selections.
        EventEmiter.getDefault().register("@circle_webjs_result",this);
        EventEmiter.getDefault().register("@circle_morecirclewindow_closed",this);
        EventEmiter.getDefault().register("@scrollitem_selected_cirlce",this);
        itemListener = new ItemClickListener();

        // Both backgrounds have 3 dp corners and a 1 dp stroke; the selected one uses the
        // highlight colour for both fill and stroke.
        normalBackground  = new GradientDrawable();
        normalBackground.setColor(ResourceUtils.getColor(ResourceAliasesC.resAliasC17));
        normalBackground.setCornerRadius(ResourceUtils.dip2px(3));
        normalBackground.setStroke(ResourceUtils.dip2px(1), ResourceUtils.getColor(ResourceAliasesC.resAliasC14));

        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(ResourceUtils.getColor(R.color.highlight));
        selectedBackground.setCornerRadius(ResourceUtils.dip2px(3));
        selectedBackground.setStroke(ResourceUtils.dip2px(1), ResourceUtils.getColor(R.color.highlight));

        // The box is passed as the callback, so results arrive in onCircleListLoaded.
        CircleListLoader circleListLoader = new CircleListLoader(this);
        circleListLoader.load();
    }

    private void populateCircleItems()
    {
        if(circleList != null)
        {
            // Each loaded circle becomes an item, and its id goes into the map so a later web pick
            // of the same id selects that item instead of duplicating it.
            for (int i = 0; i < circleList.size(); i++)
            {
                CircleItemData item = new CircleItemData(
                        circleList.get(i).circleId,
                        circleList.get(i).circleName,
                        circleList.get(i).circleIcon);

                circleSelectedMap.put(circleList.get(i).circleId,"1");
                circleItems.add(item);
            }

            if(adapter != null)
            {
                adapter.setItems(circleItems);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_webjs_result")
    public void handleWebJSCallback(EventMessage event)
    {
        Log.d("SelectPublishBox","handleWebJSCallback");
        Object object = event.arg;
        // Only JSONObject payloads, as sent by MoreCirlceJsExtension, are handled; other payloads
        // do nothing and send no handler message.
        if (object != null && object instanceof JSONObject)
        {
            try
            {
                JSONObject baseInfoObject = (JSONObject) object;
                String urlIcon = baseInfoObject.getString("circleicon");
                String circleID = baseInfoObject.getString("circleid");
                String circleName = baseInfoObject.getString("circlename");

                // A missing key throws before these assignments, leaving the previous selection in
                // place.
                selectedCircleId = circleID;
                selectedCircleName = circleName;

                // Known id: only the matching item is marked selected. For example, with items A
                // and B, picking B sets A false and B true.
                if(circleSelectedMap.get(circleID) != null)
                {
                    for(CircleItemData item :circleItems)
                    {
                        if(item.circleId.equals(circleID))
                        {
                            item.setSelected(true);
                        }
                        else
                        {
                            item.setSelected(false);
                        }
                    }
                }
                else
                {
                    // Unknown id: a new selected item goes first and its id is recorded. Other
                    // items keep their flags until the broadcast makes attached tiles clear
                    // theirs.
                    CircleItemData item = new CircleItemData(circleID,circleName, urlIcon);
                    item.setSelected(true);
                    circleItems.add(0,item);
                    circleSelectedMap.put(circleID,"1");
                }

                // Only when no dialog is set, the pick is forwarded as two events; the second
                // carries an array of 3, the id and the name.
                if(dialog == null)
                {
                    EventEmiter.getDefault().emit(
                            new EventMessage("@circle_publisher_circleId_selected", selectedCircleId));

                    EventEmiter.getDefault().emit(
                            new EventMessage("@circle_selected_cirlce", new Object[]{3, selectedCircleId, selectedCircleName}));
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Sent even after a parse failure, so tiles and adapter refresh with whatever id is
            // currently selected.
            handler.sendEmptyMessage(1);
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@scrollitem_selected_cirlce")
    public void handleItemSelected(EventMessage event)
    {
        Log.d("SelectPublishBox","handleWebJSCallback");
        Object object = event.arg;
        // CircleSelectionInfo comes from ScrollItem.toggleSelection; a deselection delivers an
        // empty id.
        if (object != null && object instanceof CircleSelectionInfo)
        {
            try
            {
                CircleSelectionInfo circleSelectionInfo = (CircleSelectionInfo) object;
                String circleID = circleSelectionInfo.circleId;
                String circleName = circleSelectionInfo.circleName;
                selectedCircleId = circleID;
                selectedCircleName = circleName;

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_morecirclewindow_closed")
    public void handleWindowClose(EventMessage event)
    {
        // Only logs; closing the more-circles window does not change the selection.
        Logs.d("SelectPublishBox", "handle MoreWindowClose");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    class ItemClickListener implements EditableRecyclerData.RecyclerItemClickListener
    {
        @Override
        public boolean onItemLongClick(View view, int position)
        {
            // Returning false leaves long presses unhandled.
            return false;
        }

        @Override
        public void onEditModeItemClick(View view, int position, EditableItemData mItemData) {

        }

        /**
         * A tap reaches the ScrollItem inside the EditableItemView wrapper and toggles it; any
         * other view is ignored.
         */
        @Override
        public void onItemClick(View view, int position, EditableItemData mItemData) {

            if(view instanceof EditableItemView)
            {
                View temV = ((EditableItemView) view).content;
                if(temV instanceof ScrollItem)
                {
                    ((ScrollItem) temV).toggleSelection();
                }
            }
        }

        @Override
        public void onItemCheckChanged(View view, int position, boolean isSelected) {

        }
    }

    private void handleCircleList(List<CircleDetailItem> list)
    {
        // Only the first non-null list is used; once circleList exists, later callbacks are
        // ignored. A null list leaves circleList null, so a later callback can still fill it.
        if (circleList == null && list != null)
        {
            circleList = new ArrayList<CircleInfo>();
            for(int i=0;i<list.size();i++)
            {
                circleList.add(list.get(i).circleInfo);
            }
            populateCircleItems();
            LogUtils.d("SelectPublishBox","deal end");
        }
    }

    @Override
    public void onCircleListLoaded(int errorCode, List<CircleDetailItem> list)
    {
        // The outcome depends only on the list; errorCode is not consulted here.
        handleCircleList(list);
    }

}
