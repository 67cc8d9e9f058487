/*
 * Keeps an in-memory list of bound devices for the logged-in account and keeps it in step with the
 * share service. The constructor registers this object as a spread listener for the bind module,
 * and destroy unregisters it, so destroy must be called to stop the callbacks. refreshDeviceList
 * asks the service for a fresh list and takes the service's cached copy for now. The response and
 * change callbacks then replace or edit the list and push it back to the service. Every read and
 * write of the list holds lock, and getDeviceList hands out a copy.
 */
package com.tencent.mtt.browser.account.login;

import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ISpreadListener;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;

public class BindDeviceController  implements ISpreadListener
{
	public final static String TAG = BindDeviceController.class.getName();
	
	/**
	 * Guards deviceList, which is written both from service callbacks and from callers of refresh,
	 * removal and unbind.
	 */
	private Object lock = new Object();
	/**
	 * Null means no list is known, for example when no user is logged in. Devices are matched by
	 * the hex string of their MAC bytes.
	 */
	private ArrayList<MbItem> deviceList = null;
	
	public BindDeviceController()
	{
		if(QBContext.getInstance().getService(IShare.class) != null)
			QBContext.getInstance().getService(IShare.class).addSpreadListener(IShare.Module.G_BIND, this);
	}
	
	public void destroy()
	{
		if(QBContext.getInstance().getService(IShare.class) != null)
			QBContext.getInstance().getService(IShare.class).removeSpreadListener(this);
	}
	
	public void refreshDeviceList()
	{		
		// With no login the list drops to null, so getDeviceList returns null rather than devices
		// left over from another account.
		if(!UserManager.getInstance().isLogined()){
			synchronized(lock){
				deviceList = null;
			}
			
			return;
		}
		
		if(QBContext.getInstance().getService(IShare.class) != null)
			QBContext.getInstance().getService(IShare.class).requestBindDevice(IShare.Module.G_BIND, 1);
		
		String qq = UserManager.getInstance().getUin();	
		
		// The cached list read here is taken before the request above is answered; the answer
		// arrives later through onBindDeviceResponse.
		synchronized(lock){
			if(QBContext.getInstance().getService(IShare.class) != null)
				deviceList = QBContext.getInstance().getService(IShare.class).getDeviceMbItemList(IShare.Module.G_BIND,qq);	
		}
	}
	
	public synchronized ArrayList<MbItem> getDeviceList()
	{
		ArrayList<MbItem> listNew = null;
		
		// Returns a shallow copy so callers can iterate while callbacks change the list. The items
		// themselves are shared, and null comes back when no list is known.
		synchronized(lock){
			if(deviceList != null ){
				listNew = new ArrayList<MbItem>();
				for(MbItem temp : deviceList){
					listNew.add(temp);
				}
			}
		}
		
		return listNew;
	}

	@Override
	public void onBindDeviceResponse(GetMbResponse rsp, int bindMode) {
		LogUtils.d(TAG,"bindMode:" + bindMode);
		LogUtils.d(TAG,"rsp:" + rsp);
		
		if(rsp != null)
		{
			// Each group's items replace the list in turn. The first group of type 1 is also
			// stored with its version and ends the walk, and a null group stops the walk at once.
			for(Group group : rsp.groups)
			{
				if(group == null)
					return;
				
				int iType = group.type;
				
				synchronized(lock){
					deviceList = group.items;
				}

				// 只同步第一个类型为1的分组
				if(iType == 1 )
				{
					synchronized(lock){
						if(QBContext.getInstance().getService(IShare.class) != null)
							QBContext.getInstance().getService(IShare.class).updateLocalBindDeviceGroupData(
									IShare.Module.G_BIND, deviceList, group.version);
					}
					return;
				}
			}
		}
		
	}

	@Override
	public void onBindChange(MessageBindChange bindChange) {
		if(bindChange != null && bindChange.status==1)
		{	
			synchronized(lock){
				
				MbItem item = bindChange.item;
				String listCode =  ByteUtils.byteToHexString(item.macAddr);
				
				MbItem temp = null;
				if(deviceList != null ){
					// There is no break, so when several items share the MAC the last match wins.
					for(int index=0; index < deviceList.size(); index++){
						MbItem tempItem = deviceList.get(index);
						
						String itemCode = ByteUtils.byteToHexString(tempItem.macAddr);
						
						if(itemCode.equals(listCode)){
							temp = tempItem;
						}
						
						
					}
					
					// Action 1 removes the matched item. Action 0 adds the incoming item only when
					// no match exists, so a repeated bind adds no duplicate. Other actions change
					// nothing, but the list is still pushed below.
					if(bindChange.action == 1 ){ // 解绑 描述: 1 删除
						deviceList.remove(temp);
					}else if(bindChange.action == 0 && temp == null ){ // 绑定
						deviceList.add(item);
					}
				}
				
				if(QBContext.getInstance().getService(IShare.class) != null)
					QBContext.getInstance().getService(IShare.class).updateLocalBindDeviceGroupData(
							IShare.Module.G_BIND, deviceList, bindChange.version);
			}
		}
		
	}

	@Override
	public void onDeviceUnbound(byte[] data) {
		String listCode =  ByteUtils.byteToHexString(data);
		
		removeDevice(listCode);
	}

	@Override
	public void onDevicesCleared() {
		synchronized(lock){
			if(deviceList != null ){
				deviceList.clear();
			}
		}
	}

	@Override
	public void onStateChanged(boolean state) {
		
	}
	
	public void removeDevice(String listCode){
		synchronized(lock){
			if(deviceList == null || deviceList.size() <= 0){
				return;
			}
			
			int tempId = -1;
			// Only the first item whose MAC hex string matches is removed. Removal goes by index,
			// so the int overload of remove is used.
			for(int index=0; index < deviceList.size(); index++){
				MbItem itemTemp = deviceList.get(index);
				
				String itemCode = ByteUtils.byteToHexString(itemTemp.macAddr);
				
				if(itemCode.equals(listCode)){
					tempId = index;
					break;
				}
			}
			
			if(tempId != -1){
				deviceList.remove(tempId);
			}	
		}
	}
	
	public void unbindDevice( View v )
	{
		if( v == null || v.getParent() == null ){
			return;
		}
		
		// The device item is read from the tag of the clicked view's parent, so the row layout
		// must put the MbItem tag there.
		ViewGroup vtemp = (ViewGroup)v.getParent();
		
		Object tag = vtemp.getTag();
		if(!(tag instanceof MbItem)){
			return;
		}
		
		MbItem item = (MbItem)tag;
		
		AccountInfo accountInfo = UserManager.getInstance().getCurrentAccountInfo();
		if( accountInfo == null ){
			return;
		}
		
		String qq = accountInfo.qq;
		byte[] macAddr = item.macAddr;
		if(QBContext.getInstance().getService(IShare.class) != null){
			QBContext.getInstance().getService(IShare.class).sendRequestUnbindUinDevice( qq, macAddr );
		}
		
		// The local list drops the device right away, without waiting for the server to confirm
		// the unbind.
		removeDevice(ByteUtils.byteToHexString(macAddr));
	}

	@Override
	public void onDeviceListChanged(ArrayList<MbItem> list) {
		
	}

	@Override
	public void onRequestResult(int result) {
		
	}

}
