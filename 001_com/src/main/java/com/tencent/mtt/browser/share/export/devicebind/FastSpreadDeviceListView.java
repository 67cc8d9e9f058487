/*
 * Builds a vertical panel with a title, a list of bound devices, a divider and a cancel row, and
 * keeps that list in step with device-bind events. The constructor loads two item lists from the
 * device-bind controller: one for the current account and one for the "qr_group" group.
 * refreshList then copies both into the DeviceAdapter, each sorted, with the account devices
 * first. Controller callbacks edit these shared lists or post messages to DeviceMessageHandler,
 * which rebuilds or inserts rows. Tapping a device row or the footer shares shareData and
 * dismisses the dialog given through setDialog, if there is one.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;


import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.share.facade.IDeviceBindListener;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerData;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ItemViewHolder;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RecyclerViewHost;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.tencent.xiafan.R;

public class FastSpreadDeviceListView extends LinearLayout implements View.OnClickListener,
IDeviceBindListener,EditableRecyclerData.RecyclerItemClickListener
{
	private QBTextView titleView;
	EditableRecyclerView deviceListView;
	/**
	 * Message codes for DeviceMessageHandler. MODE_TITLE reloads both lists. The value 3
	 * (MODE_ACTION) refreshes after a bind change. MODE_ADD inserts a new device. The value 5
	 * (MODE_REMOVE) shows a notice toast.
	 */
	private final int MODE_TITLE = 2;
	private final int MODE_ACTION = 3;
	private final int MODE_ADD = 4;
	private final int MODE_REMOVE = 5;
	/**
	 * Devices bound to the current account. This may be null. It is shared by the constructor, the
	 * handler and the bind callbacks, and refreshList sorts it in place.
	 */
	ArrayList<MbItem> deviceItems = null;
	/**
	 * The "qr_group" items, replaced by what takeUnmatchedItems returns for the two lists. This
	 * may be null, and refreshList treats null as empty.
	 */
	ArrayList<MbItem> qrItems = null;
	/**
	 * Content handed to the share flow when a device row or the footer is tapped.
	 */
	ShareMessage shareData = null;
	/**
	 * Owning dialog. Every dismiss path checks it for null, so without setDialog the view still
	 * works but never closes itself.
	 */
	FastSpreadDialog dialog = null;
	private DeviceAdapter adapter = null;

	/**
	 * initViews must run first so deviceListView exists for the adapter. The adapter must exist
	 * before refreshList at the end clears and fills it.
	 */
	public FastSpreadDeviceListView(Context context,ShareMessage shareData) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		initViews();
		adapter = new DeviceAdapter(deviceListView);
		adapter.setQBItemClickListener(this);
		deviceListView.setAdapter(adapter);
		
		this.shareData = shareData;
		IAccountService acc = QBContext.getInstance().getService(IAccountService.class);		
		deviceItems = ShareManager.getInstance().getDeviceBindController().getGroupItems(acc.getCurrentUserName());
		qrItems = ShareManager.getInstance().getDeviceBindController().getGroupItems("qr_group");
		qrItems = ShareManager.getInstance().getDeviceBindController().takeUnmatchedItems(deviceItems, qrItems);
		if(qrItems != null)
			LogUtils.d("FastSpreadDeviceEditableListView", "mMbItemQrList size:" + qrItems.size());
		else
			LogUtils.d("FastSpreadDeviceEditableListView", "mMbItemQrList null");
		ShareManager.getInstance().getDeviceBindController().unbindPendingDevices();
		refreshList(false);
	}
	
	/**
	 * Adds children in display order: the title, the device list at a fixed resource height, a
	 * one-pixel divider, then a cancel row whose only action is dismissing the dialog.
	 */
	private void initViews()
	{
		titleView = new QBTextView(getContext());
		titleView.setId(100001);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelOffset(R.dimen.deviceListTitleHeight));
		titleView.setLayoutParams(lp);
		titleView.setTextColorNormalIds(R.color.deviceListTitleColor);
		titleView.setTextSize(ResourceUtils
				.getDimension(R.dimen.titleTextSize));
		titleView.setTextColorNormalIds(R.color.titleTextColor);
		titleView.setText(ResourceUtils.getString(R.string.deviceListTitle));
		titleView.setGravity(Gravity.CENTER);
		this.addView(titleView);
		
		deviceListView = new EditableRecyclerView(getContext());
		// The list height comes from a dimension resource, not from the adapter's getTotalHeight.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,ResourceUtils.getDimensionPixelSize(R.dimen.deviceListHeight));
		deviceListView.setLayoutParams(p);
		
		deviceListView.setBackgroundColor(ResourceUtils.getColor(R.color.deviceListBackground));
		
		this.addView(deviceListView);
		
		addDivider(this);
		
		int bottomHeight = ResourceUtils.getDimensionPixelOffset(R.dimen.cancelButtonHeight);
		StyledTextView cancelView = new StyledTextView(getContext(),3);
		cancelView.setText(R.string.cancel);
		cancelView.setTextSize(ResourceUtils
				.getDimensionPixelSize(R.dimen.titleTextSize));
		// The weight of 1 lets the cancel row take any space the vertical layout has left over.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				bottomHeight,
				1.f);
		cancelView.setLayoutParams(lp2);
		cancelView.setFocusable(true);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog != null)
				{
					dialog.dismiss();
				}				
			}
		});
		addView(cancelView);		
	}
	
	private void addDivider(LinearLayout rootLayout) {
		QBImageView divider = new QBImageView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(lp);
		divider.setBackgroundColor(ResourceUtils.getColor(R.color.dividerColor));
		rootLayout.addView(divider);
	}
	
	/**
	 * Rebuilds the adapter from scratch: it clears the adapter, then appends deviceItems and then
	 * qrItems. Each list is sorted in place with MbItemComparator first. Account devices therefore
	 * always precede QR-group devices, whatever the comparator decides. A null or empty list adds
	 * nothing. isRedraw only adds an invalidate; every addItem already notifies the adapter.
	 */
	void refreshList(boolean isRedraw)
	{
		int size;
    	LogUtils.d("FastSpreadDeviceEditableListView", "initDeviceView,isRedraw:" + isRedraw);
		adapter.clearItems();
		
		if (null != deviceItems && deviceItems.size() > 0) {
			Collections.sort(deviceItems,new MbItemComparator());
			size = deviceItems.size();
			for (int i = 0; i < size; i++) {
				MbItem item = deviceItems.get(i);
				adapter.addItem(item);
			}
		}
		if (null != qrItems && qrItems.size() > 0) {
			LogUtils.d("FastSpreadDeviceEditableListView", "mMbItemQrList size:" + qrItems.size());
			Collections.sort(qrItems,new MbItemComparator());
			size = qrItems.size();
			for (int i = 0; i < size; i++)
			{
				MbItem item = qrItems.get(i);
				adapter.addItem(item);
			}
		} 
		if(isRedraw)
			deviceListView.invalidate();
	}
	
	/**
	 * Synchronized, so it cannot interleave with addDeviceItem on this view. Only the message's
	 * presence is checked. The refresh reads the lists that onBindChange has already edited.
	 */
	synchronized void onDeviceChangeMessage(MessageBindChange message)
	{
		if(null == message)
			return;
		refreshList(true);
	}
	
	/**
	 * Called from the adapter's swipe delete while the row is still in the adapter. Rows the
	 * adapter does not hold are ignored. For a held row, only a qrItems entry with the same hex id
	 * is removed, saved back to "qr_group" and unbound. Account devices are left untouched here.
	 */
	void removeDeviceItem(MbItem item)
	{
		if(null == item)
			return;
		// This check uses List.indexOf, so it depends on MbItem equality. The lookup below
		// compares id bytes instead.
		if(adapter.indexOfItem(item) == -1)
		{
			LogUtils.d("FastSpreadDeviceEditableListView", "removeDeviceItem exception");
			return;
		}
		int index = indexOfItem(item,qrItems);
		if(index != -1)
		{
			qrItems.remove(index);			
			String id = ByteUtils.byteToHexString(item.id);
			ShareManager.getInstance().getDeviceBindController().updateGroupItems(qrItems, "qr_group");
			ShareManager.getInstance().getDeviceBindController().unbindDevice(id);
		}
	}
	
	/**
	 * Changes only the adapter. deviceItems and qrItems are not updated, and the next refreshList
	 * rebuilds the rows from those lists.
	 */
	synchronized void addDeviceItem(MbItem item)
	{
		if(null == item)
			return;
		
		final int sritemType = item.type;
		int acount = adapter.getItemCount();
		int pos = 0;
		// insert before the first item of the same or a preceding type, else append
 		for(;pos < acount;pos++)
		{
 			MbItem obj = adapter.getItem(pos);
 			// A type-2 item stops at the first type-2 row. A type-1 item stops at the first row of
 			// type 1 or 2. Any other type never stops, so it is appended. Example: with row types
 			// [0, 0, 1, 2], a new type 1 goes to pos 2, a type 2 to pos 3 and a type 0 to pos 4.
 			if(sritemType == 2 ? obj.type == 2 : sritemType == 1 && (obj.type == 1 || obj.type == 2)){
 				break;
 			}
		}

		adapter.insertItem(item, pos);
		deviceListView.invalidate();
	}
	
	/**
	 * Matches on the hex form of id, compared case-insensitively, so two distinct MbItem objects
	 * with equal id bytes match. Returns -1 for a null item, a null list or an empty list.
	 */
	private int indexOfItem(MbItem item,ArrayList<MbItem> array)
	{
		if(null == item || null == array || array.size() <= 0)
			return -1;
		String id = ByteUtils.byteToHexString(item.id);
		int size = array.size();
		MbItem obj;
		for(int i = 0;i < size;i++)
		{
			obj = array.get(i);
			String id2 = ByteUtils.byteToHexString(obj.id);
			if(id.equalsIgnoreCase(id2))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The cast holds because onCreateContentView always builds a DeviceItemView. The share starts
	 * before the dialog is dismissed.
	 */
	@Override
	public void onItemClick(View view, int position, ItemViewHolder holder) {
		DeviceItemView deviceView = (DeviceItemView)holder.mContentView;
		ShareManager.getInstance().getDeviceBindController().startShareFlow(deviceView.getItem(), this.shareData);
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	public void onItemSelectChanged(View view, int position,
			boolean isSelected) {
		
	}

	/**
	 * Returning false leaves long clicks unconsumed.
	 */
	@Override
	public boolean onItemLongClick(View view, int position) {
		return false;
	}

	@Override
	public void onItemSwipe(View view, int position, ItemViewHolder holder) {
		
	}

	/**
	 * Keeps its own items list, separate from deviceItems and qrItems. Every mutator calls
	 * notifyDataSetChanged, so the whole list redraws. It also supplies one custom footer row that
	 * starts a general share.
	 */
	public class DeviceAdapter extends
			EditableRecyclerData {
		private List<MbItem> items = null;

		public DeviceAdapter(RecyclerViewHost host) {
			super(host);
			items = new ArrayList<MbItem>();
		}

		@Override
		public int getItemHeight(int position) {
			// Every row and the footer share this single height value.
			return ShareDialogBase.instance;
		}

		/**
		 * Example: three items at a height of 120 give 360, and no items give 0.
		 */
		public int getTotalHeight() {
			return items.size() > 0 ? ShareDialogBase.instance * items.size() : 0;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		/**
		 * The item is read before removal because removeDeviceItem returns early for items the
		 * adapter no longer holds.
		 */
		@Override
		public void onItemDeleted(int position) {
			super.onItemDeleted(position);
			MbItem item = items.get(position);
			removeDeviceItem(item);
			this.removeItem(item);
		}

		public void addItem(MbItem item) {
			items.add(item);
			super.notifyDataSetChanged();
		}

		/**
		 * pos must be between 0 and the current size, or ArrayList.add throws
		 * IndexOutOfBoundsException.
		 */
		public void insertItem(MbItem item, int pos) {
			items.add(pos, item);
			super.notifyDataSetChanged();
		}

		/**
		 * Removes only the first element equal to item. An absent item leaves the list unchanged
		 * but still notifies.
		 */
		public void removeItem(MbItem item) {
			items.remove(item);
			super.notifyDataSetChanged();
		}

		public MbItem getItem(int index) {
			return items.get(index);
		}
		
		public int indexOfItem(MbItem item)
		{
			return items.indexOf(item);
		}

		public void clearItems() {
			items.clear();
			super.notifyDataSetChanged();
		}

		/**
		 * Edit mode is switched off before the base binding runs. Only rows whose view reports
		 * type 1 are barred from swipe delete, so all other types can reach onItemDeleted.
		 */
		@Override
		public void onBindContentView(ItemViewHolder holder, int position,
				int offset) {
			holder.setCanEnterEditmode(false);
			super.onBindContentView(holder, position, offset);
			DeviceItemView itemView = (DeviceItemView) holder.mContentView;
			itemView.setItem(items.get(position));
			if (itemView.getItemType() == 1) {
				holder.setCanSwipeDelete(false);
			} else {
				holder.setCanSwipeDelete(true);
			}
		}

		/**
		 * itemType is ignored. Every row gets the same DeviceItemView at full width and the shared
		 * row height.
		 */
		@Override
		public ItemViewHolder onCreateContentView(ViewGroup parent,
				int itemType) {
			ItemViewHolder holder = new ItemViewHolder();
			DeviceItemView itemView = new DeviceItemView(parent.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ShareDialogBase.instance);
			itemView.setLayoutParams(lp);
			itemView.setFocusable(true);
			holder.mContentView = itemView;
			return holder;
		}
		
		/**
		 * Exactly one footer row, built by getCustomFooterView.
		 */
		@Override
		public int getCustomFooterViewCount() {
			return 1;
		}

		@Override
		public int getCustomFooterViewHeight(int position) {
			return ShareDialogBase.instance;
		}

		/**
		 * Builds a new footer view on each call. A tap passes shareData to the share-flow
		 * controller's startShare instead of to a device, then dismisses.
		 */
		@Override
		public View getCustomFooterView(int position) {
			DeviceItemView footer = new DeviceItemView(FastSpreadDeviceListView.this.getContext());
			footer.setClickable(true);
			footer.setContent(ResourceUtils.getString(R.string.deviceListFooterTitle), 
					ShareManager.getInstance().getShareFlowController().getFooterIcon());
			footer.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ShareManager.getInstance().getShareFlowController().startShare(FastSpreadDeviceListView.this.shareData);
							if(dialog != null)
							{
								dialog.dismiss();
							}
						}
					}
			);
			return footer;
		}
		
		
	}
	
	/**
	 * Only a view with id 0 is handled; it dismisses the dialog and closes the guide. Views with
	 * any other id are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == 0)
		{
			if(dialog != null)
			{
				dialog.dismiss();
			}
			ShareManager.getInstance().closeGuide();
		}
	}
	
	
	/**
	 * The handler is built by a field initializer with the no-argument Handler constructor, so it
	 * runs on the Looper of the thread that creates this view. Callbacks post here so list
	 * rebuilds happen on that thread.
	 */
	private class DeviceMessageHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			// Reloads both lists the same way the constructor does, then redraws. msg.arg1 from
			// onDevicesChanged is not read.
			case MODE_TITLE:
			{
				IAccountService acc = QBContext.getInstance().getService(IAccountService.class);
					deviceItems = ShareManager.getInstance().getDeviceBindController().getGroupItems(acc.getCurrentUserName());
					qrItems = ShareManager.getInstance().getDeviceBindController().getGroupItems("qr_group");
				qrItems = ShareManager.getInstance().getDeviceBindController().takeUnmatchedItems(deviceItems, qrItems);
				refreshList(true);
			}
			break;
			// Posted by onBindChange after it has already edited a list.
			case 3:
			{
				MessageBindChange rsp = (MessageBindChange) msg.obj;
				onDeviceChangeMessage(rsp);
			}
			break;
			case MODE_ADD:
			{
				// Expects a non-empty list. Only its first item is inserted.
				ArrayList<MbItem> obj = (ArrayList<MbItem>) msg.obj;
				MbItem item = obj.get(0);
				addDeviceItem(item);
			}
			break;
			// Posted by onBindChange for a QR action 4, and when a QR bind targets an existing
			// account device.
			case 5:
				{
					MttToaster.show(ResourceUtils.getString(R.string.deviceBindNotice), Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
		
		
	}
	
	@Override
	public void onDeviceUnbound(byte[] itemId) {
		
	}

	@Override
	public void onBindQrResult(boolean isSuc) {
		if(isSuc)
		{
			ShareManager.getInstance().getDeviceBindController().requestGroupItems(MODE_ADD);
		}
		else
		{
			MttToaster.show(ResourceUtils.getString(R.string.bindFailedNotice),Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	public void onDevicesResponse(GetMbResponse rsp, int mode) {
		LogUtils.d("FastSpreadDeviceEditableListView", "bindMode:" + mode);
		LogUtils.d("FastSpreadDeviceEditableListView", "rsp:" + rsp);
	}

	/**
	 * Applies one bind change to deviceItems or qrItems on the calling thread. Action 0 adds, 1
	 * deletes, 2 transfers from sourceId to item, and action 4 with bind type 2 only posts the
	 * notice. When a list changes, a refresh is posted and the list is handed to updateGroupItems.
	 */
	@Override
	public void onBindChange(MessageBindChange rsp) {
		LogUtils.d("DeviceCheck", "onReceiveDeviceChange:" + rsp);
		if(null != rsp)
		{
			int action = rsp.action;
			int bindType = rsp.bindType;
			MbItem item;
			String gid = rsp.groupId;
			// bind type 2 keeps its items in the QR code group
			if (bindType == 2)
				gid = "qr_group";
			if(bindType == 2 && action == 4) {
				handler.sendMessage(handler.obtainMessage(MODE_REMOVE));
				return;
			}
			else
			{
				LogUtils.d("DeviceCheck","mode:" + bindType);
				String srcId = rsp.sourceId;
				item = rsp.item;
				String id = ByteUtils.byteToHexString(item.id);
				int index = -1;
				int indexSrc = -1;
				boolean isChange = false;
				ArrayList<MbItem> _items = new ArrayList<MbItem>();
				// Bind type 2 edits qrItems and every other type edits deviceItems. A null field
				// list is created first, so later adds land in the field.
				if(bindType == 2)
				{
					if(null == qrItems){
						qrItems = new ArrayList<MbItem>();	
					}
					_items = qrItems;
					gid = "qr_group";
				}
				else
				{
					if(null == deviceItems){
						deviceItems = new ArrayList<MbItem>();
					}
					_items = deviceItems;
				}
	            // One scan finds index, the row whose id equals item's. For action 2 it also finds
	            // indexSrc, the row matching sourceId. For other actions the scan stops at the
	            // first match. For action 2 it runs to the end, so index ends at the last match.
	            int size = _items == null ? 0 : _items.size();
				for(int i = 0;i < size;i++)
				{
					MbItem obj = _items.get(i);
					if(obj != null)
					{
						String id2 = ByteUtils.byteToHexString(obj.id);
						if(action == 2 && id2.equalsIgnoreCase(srcId))
						{
							indexSrc = i;
						}
						if(id.equalsIgnoreCase(id2))
						{
							if(action != 2){
								index = i;
								break;
							}
							else 
							{
								index = i;
							}
						}
					}
				}
				if(action == 0)//add
				{
					if(index == -1) 
					{
						// A QR bind whose id is already an account device changes neither list:
						// the notice is posted and that id is unbound.
						if(bindType == 2)
						{
							index = indexOfItem(item, deviceItems);
			    			if(index != -1)
			    			{
								Message msg = handler.obtainMessage(MODE_REMOVE);
								handler.sendMessage(msg);
			    				ShareManager.getInstance().getDeviceBindController().unbindDevice(ByteUtils.byteToHexString(item.id));
			    				return;
			    			}
		    				index = indexOfItem(item, qrItems);
			    			if(index == -1)
			    			{
								_items.add(item);
								isChange = true;
			    				StatManager.getInstance().statUserBehavior("N162");
			    			}
						}
						else if(bindType == 1)
						{
							// An account bind takes over a matching QR item. That item is removed
							// from qrItems, unbound and the QR group saved before the item joins
							// deviceItems. Bind types other than 1 and 2 add nothing.
							int i = indexOfItem(item, qrItems);
			    			if(i != -1)
			    			{
								qrItems.remove(i);
				    			
				    			String id2 = ByteUtils.byteToHexString(item.id);
				    			ShareManager.getInstance().getDeviceBindController().unbindDevice(id2);
								ShareManager.getInstance().getDeviceBindController().updateGroupItems(qrItems, "qr_group");
			    			}
			    			index = indexOfItem(item, deviceItems);
			    			if(index == -1)
			    			{
								_items.add(item);
								isChange = true;
			    			}
						}
					}
				}
				else if(action == 1)//del
				{
					// index stays -1 when no id matched, so nothing is removed and nothing is
					// posted.
					if(index >= 0 && index < size)
					{
						_items.remove(index);	
						isChange = true;
					}
				}
				else if(action == 2)//trans
				{
					// Example: list [A, B] with sourceId A and item C gives indexSrc 0 and index
					// -1, so the list becomes [B, C].
					if(indexSrc >= 0 && indexSrc < size)
					{
						_items.remove(indexSrc);			
					}
					if(index == -1)
					{
						_items.add(item);
						isChange = true;
					}
				}
				LogUtils.d("DeviceCheck", "isChange:" + isChange);
				if(isChange)
				{
					// The refresh reads the lists later on the handler's thread. gid is "qr_group"
					// for bind type 2, otherwise the message's groupId.
					Message msg = handler.obtainMessage(3);
					msg.obj = rsp;
					handler.sendMessage(msg);
					ShareManager.getInstance().getDeviceBindController().updateGroupItems(_items, gid);
				}
			}
		}
	}

	/**
	 * Reloads only deviceItems for the account that is now current. qrItems keeps its contents.
	 */
	@Override
	public void onLogout() {
		IAccountService acc = QBContext.getInstance().getService(IAccountService.class);
		deviceItems = ShareManager.getInstance().getDeviceBindController().getGroupItems(acc.getCurrentUserName());
		refreshList(true);
	}
	
	/**
	 * A null argument is ignored, so an existing dialog cannot be cleared through this method.
	 */
	public void setDialog(FastSpreadDialog dialog)
	{
		if(dialog != null)
			this.dialog = dialog;
	}
	
	@Override
	public void onNewDevices(ArrayList<MbItem> items)
	{
		Message msg = handler.obtainMessage(MODE_ADD);
		msg.obj = items;
		handler.sendMessage(msg);
	}
	
	/**
	 * A full reload through the handler. FastSpreadDialog.initWindow calls this with 0.
	 */
	@Override
	public void onDevicesChanged(int bindMode)
	{
		Message msg = handler.obtainMessage(MODE_TITLE);
		msg.arg1 = bindMode;
		handler.sendMessage(msg);
	}
	
	/**
	 * Field initializers run before the constructor body, so the handler exists before any
	 * listener registration can deliver callbacks.
	 */
	DeviceMessageHandler handler = new DeviceMessageHandler();
}
