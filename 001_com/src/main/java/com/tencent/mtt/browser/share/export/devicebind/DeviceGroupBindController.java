/*
 * Keeps the lists of devices bound to this browser, split into a group named after the current
 * account and a group keyed "qr_group", and drives the WUP requests that fetch, bind, unbind and
 * send shares to them. Requests go out through DeviceBindRequestManager with a one-byte kind and a
 * tag. The on...Success and on...Fail methods turn responses into listener callbacks, cache
 * updates and messages posted to UiHandler on the main looper. Device lists live in itemsByGroup,
 * backed by per-group files under .spreaddevice that getGroupItems loads lazily and
 * updateGroupItems, saveItemsToDisk and flushToDisk write. A share runs from startShareFlow
 * through doShare, an optional file upload, shareItem and sendShareMessage to dispatchSendRequest,
 * which also posts a notification.
 */
package com.tencent.mtt.browser.share.export.devicebind;

import MTT.BinaryGuid;
import MTT.GetMbRequest;
import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;
import MTT.SetBindInfoReq;
import MTT.TransportRequest;
import MTT.TransportResponse;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.taf.UniPacket;
import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.data.filetype.FileTypeInfo;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.WifiUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.share.export.ShareImpl;
import com.tencent.mtt.browser.share.export.lan.FileUploadListener;
import com.tencent.mtt.browser.share.export.lan.FileUploader;
import com.tencent.mtt.browser.share.export.lan.TransferDialog;
import com.tencent.mtt.browser.share.export.lan.TransferInfo;
import com.tencent.mtt.browser.share.export.lan.TransferObserver;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageFile;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageImage;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageUrl;
import com.tencent.mtt.browser.share.export.protocol.MTT.MessageVideo;
import com.tencent.mtt.browser.share.facade.IDeviceBindListener;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.tencent.xiafan.R;


/**
 * Implements TransferObserver with callbacks that do nothing. Only the pending-unbind list is
 * guarded, by the synchronized methods and the synchronized block in flushToDisk; the listener
 * list, the group cache and the changed-group list are used without locking.
 */
public class DeviceGroupBindController
        implements TransferObserver
{
    private final int modeLocal = 1;
    private final int modeShared = 2;
    private final int modeRemote = 3;
    /**
     * modeImage, modeShared and modeFile double as share types for sendShareMessage and pick the
     * label in showShareNotification; modeImage is also the request mode that processGetResponse
     * treats specially.
     */
    private final int modeImage = 4;
    private final int modeFile = 5;
    private ShareStatusController shareController;
    /**
     * Callbacks for device list, bind, unbind and logout events; addListener keeps entries unique
     * and non-null.
     */
    private ArrayList<IDeviceBindListener> listeners = new ArrayList();
    /**
     * Device lists keyed by group id: the current account name for account-bound devices and
     * "qr_group" for QR-bound ones. A key that is present is served from memory by getGroupItems,
     * even when its value is empty; otherwise the disk file is read.
     */
    private HashMap<String, ArrayList<MbItem>> itemsByGroup = new HashMap();

    /**
     * Holds hex guids whose QR unbind has been requested but not confirmed with result 0. It is
     * persisted to the file named by the MD5 of "qr_group" and resent by unbindPendingDevices.
     */
    private ArrayList<String> pendingGroupIds = new ArrayList();
    /**
     * Group ids touched by cacheItem since the last flushToDisk. It may contain repeats, and
     * flushToDisk sets it to null after writing, so cacheItem recreates it on demand.
     */
    private ArrayList<String> changedGroups = new ArrayList();
    private final int statusNone = 0;
    private final int statusOk = 1;

    /**
     * Current bind dialog; it is cleared when the dialog is dismissed or replaced by
     * createBindDialog.
     */
    DeviceBindDialog bindDialog;
    /**
     * Bound to the main looper so toasts, dialogs and share status updates posted from response
     * handlers and background work run on the UI thread.
     */
    UiHandler uiHandler = new UiHandler(Looper.getMainLooper());

    public DeviceGroupBindController()
    {
        // The status controller drives the upload dialog in shareWithDialog and receives send
        // results from UiHandler.
        this.shareController = new ShareStatusController(this);
    }

    /**
     * Reads the guid query parameter of a scanned QR url. A device that is already bound is still
     * rebound, but with showTip false since a toast has already said so. A url without a guid
     * reaches bindQrDevice with null, which ignores empty values.
     */
    public void handleQrUrl(String url)
    {
        HashMap<String, String> urlParams = UrlUtils.getUrlParam(url);
        if ((urlParams != null) && (urlParams.size() > 0))
        {
            String guidStr = urlParams.get("guid");
            if (isBoundDevice(guidStr))
            {
                MttToaster.show(ResourceUtils.getString(R.string.device_already_bound), 0);
                bindQrDevice(guidStr, false);
            }
            else
            {
                bindQrDevice(guidStr, true);
            }
        }
    }

    /**
     * This and the following TransferObserver callbacks do nothing; getType is the only one that
     * returns a value.
     */
    @Override
    public void onEvent(String action, Object param) {
    }

    @Override
    public void onAdded(Object param) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onRemoved(Object param) {
    }

    @Override
    public void onChanged(Object param) {
    }

    @Override
    public void onFailed(Object param) {
    }

    @Override
    public void onTransferInfo(TransferInfo.Entry entry) {
    }

    /**
     * Ignores null and listeners already registered, so each listener is called at most once per
     * event.
     */
    public void addListener(IDeviceBindListener listener)
    {
        if ((listener != null) && (this.listeners != null) && (!this.listeners.contains(listener))) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(IDeviceBindListener listener)
    {
        if ((listener != null) && (this.listeners != null) && (this.listeners.contains(listener))) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Passes the raw response, or null when onGetItemsFail reports a failure, to every listener
     * together with the request type.
     */
    private void notifyResponse(GetMbResponse response, int requestType)
    {
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onDevicesResponse(response, requestType);
            }
        }
    }

    /**
     * Reports devices newly seen in the QR group during a modeImage request; null entries are
     * skipped.
     */
    private void notifyItemsLoaded(ArrayList<MbItem> items)
    {
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                if (listener != null) {
                    listener.onNewDevices(items);
                }
            }
        }
    }

    private void notifyStatusChanged(int status)
    {
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onDevicesChanged(status);
            }
        }
    }

    /**
     * Merges a server device list into the cache. qrItems starts as the cached QR group minus any
     * device also in the user group, and those duplicates get unbind requests. A differing type 2
     * group is split against the user group again: devices in both are unbound and the rest
     * becomes the QR group. For the group named after the current account, devices that appear
     * there are unbound from and removed out of the QR group. Listeners get onDevicesChanged once
     * at the end when anything changed.
     */
    private void processGetResponse(GetMbResponse response, int requestType)
    {
        IAccountService iAccountService = QBContext.getInstance().getService(IAccountService.class);

        // userItems is reassigned when the user group is replaced, so a later type 2 group in the
        // same response is compared against the new list.
        ArrayList<MbItem> userItems = getGroupItems(iAccountService.getCurrentUserName());

        // Side effect: QR devices also in the user group are sent unbind requests here, before the
        // server list is looked at.
        ArrayList<MbItem> qrItems = takeUnmatchedItems(userItems, getGroupItems("qr_group"));

        boolean changed = false;
        // Stays 0 unless the request type is 1 and some group in the response carries at least one
        // device.
        int statusToNotify = 0;
        if (response != null)
        {
            for (Group group : response.groups)
            {
                // A null entry ends processing of the remaining groups and skips the final
                // onDevicesChanged.
                if (group == null) {
                    return;
                }
                int groupType = group.groupType;
                String groupId = group.groupId;
                ArrayList<MbItem> groupItems = group.items;

                // A modeImage request expects only the QR group; any other group type ends
                // processing here.
                if ((requestType == modeImage) && (groupType != 2)) {
                    return;
                }
                if ((requestType == 1) && (groupItems != null) && (groupItems.size() > 0)) {
                    statusToNotify = 1;
                }

                // Type 2 groups hold the QR-bound devices; they are stored under "qr_group"
                // whatever groupId the server sent.
                if (groupType == 2)
                {
                    // itemsEqual matches by guid and device name regardless of order, so a
                    // reordered but identical list causes no work.
                    if (!itemsEqual(qrItems, groupItems))
                    {
                        ArrayList<MbItem> addedItems = new ArrayList<MbItem>();
                        // Snapshot of the QR list before the merge, used to find which devices are
                        // new for a modeImage request.
                        ArrayList<MbItem> oldItems = qrItems == null ? null : (ArrayList<MbItem>) qrItems.clone();

                        // Example: user group [A] and server QR list [A,B] give key 0 [B], which
                        // becomes the new QR list, and key 1 [A], which is unbound below.
                        HashMap<Integer, ArrayList<MbItem>> partition = partitionItems(userItems, groupItems);

                        qrItems = partition.get(0);
                        ArrayList<MbItem> duplicateItems = partition.get(1);
                        if ((duplicateItems != null) && (duplicateItems.size() > 0))
                        {
                            int count = duplicateItems.size();
                            for (int k = 0; k < count; k++) {
                                unbindDevice(ByteUtils.byteToHexString(duplicateItems.get(k).guid));
                            }
                        }
                        // Only a modeImage request computes additions, as server QR devices absent
                        // from the old snapshot. Old [B] and new [B,C] give addedItems [C]; an
                        // empty old snapshot makes every new device an addition.
                        if (requestType == modeImage)
                        {
                            HashMap<Integer, ArrayList<MbItem>> newPartition = partitionItems(oldItems, qrItems);
                            addedItems = newPartition.get(0);
                        }
                        // The new QR list is cached and written to disk before listeners hear
                        // about it.
                        updateGroupItems(qrItems, "qr_group");
                        // When there are additions, listeners get onNewDevices and the method
                        // returns without onDevicesChanged.
                        if ((addedItems != null) && (addedItems.size() > 0))
                        {
                            notifyItemsLoaded(addedItems);
                            return;
                        }
                        // groupId is overwritten here only for the log line below.
                        groupId = "qr_group";
                        changed = true;
                    }
                    else
                    {
                        groupId = "qr_group";
                    }
                }
                else if ((!StringUtils.isEmpty(groupId)) && (groupId.equalsIgnoreCase(iAccountService.getCurrentUserName())) && (!itemsEqual(userItems, groupItems)))
                {
                    // Removes from qrItems every device present in the server user list. Example:
                    // QR [B,C] and server user list [A,B] leave QR [C] and return [B], which is
                    // unbound before the shortened QR list is saved.
                    ArrayList<MbItem> movedItems = removeMatchingItems(groupItems, qrItems);
                    if ((movedItems != null) && (movedItems.size() > 0))
                    {
                        int deviceCount = movedItems.size();
                        for (int remIndex = 0; remIndex < deviceCount; remIndex++) {
                            unbindDevice(ByteUtils.byteToHexString(movedItems.get(remIndex).guid));
                        }
                        updateGroupItems(qrItems, "qr_group");
                    }
                    // The server list replaces the user group both in memory and on disk.
                    updateGroupItems(groupItems, groupId);
                    changed = true;
                    userItems = groupItems;
                }
                LogUtils.d("DeviceGroupBindController", "groupId:" + groupId);
                LogUtils.d("DeviceGroupBindController", "current user Name:" + iAccountService.getCurrentUserName());
            }
            if (changed) {
                notifyStatusChanged(statusToNotify);
            }
        }
    }

    // Key 0: items of newItems whose guid is not in oldItems; key 1: items found in both.
    private HashMap<Integer, ArrayList<MbItem>> partitionItems(ArrayList<MbItem> oldItems, ArrayList<MbItem> newItems)
    {
        ArrayList<MbItem> unmatchedItems = new ArrayList<MbItem>();
        ArrayList<MbItem> matchedItems = new ArrayList<MbItem>();

        HashMap<Integer, ArrayList<MbItem>> result = new HashMap<Integer, ArrayList<MbItem>>();
        // With no old items every new item counts as unmatched and key 1 is absent. With old items
        // but no new ones the map has neither key, so callers get null from get(0).
        if ((oldItems != null) && (oldItems.size() > 0))
        {
            if ((newItems != null) && (newItems.size() > 0))
            {
                int newCount = newItems.size();
                int oldCount = oldItems.size();
                for (int newIndex = 0; newIndex < newCount; newIndex++)
                {
                    MbItem newItem = newItems.get(newIndex);
                    String newHash = ByteUtils.byteToHexString(newItem.guid);
                    boolean matched = false;

                    for (int oldIndex = 0; oldIndex < oldCount; oldIndex++)
                    {
                        String oldHash = ByteUtils.byteToHexString(oldItems.get(oldIndex).guid);
                        // Guids are compared as case-insensitive hex strings, the same test the
                        // other list helpers in this class use.
                        if (oldHash.equalsIgnoreCase(newHash))
                        {
                            matchedItems.add(newItem);
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                    {
                        if (unmatchedItems == null) {
                            unmatchedItems = new ArrayList<MbItem>();
                        }
                        unmatchedItems.add(newItem);
                    }
                }
                result.put(0, unmatchedItems);
                result.put(1, matchedItems);
            }
        }
        else {
            result.put(0, newItems);
        }
        return result;
    }

    // Removes from targetItems every item whose guid appears in sourceItems and returns the removed items.
    private ArrayList<MbItem> removeMatchingItems(ArrayList<MbItem> sourceItems, ArrayList<MbItem> targetItems)
    {
        ArrayList<MbItem> removedItems = new ArrayList<MbItem>();
        // Mutates targetItems in place; nothing is removed when either list is null or empty.
        if ((sourceItems != null) && (sourceItems.size() > 0) && (targetItems != null) && (targetItems.size() > 0))
        {
            int targetCount = targetItems.size();
            int sourceCount = sourceItems.size();

            for (int i = 0; i < sourceCount; i++)
            {
                String hash1 = ByteUtils.byteToHexString(sourceItems.get(i).guid);
                for (int j = 0; j < targetCount; j++)
                {
                    MbItem item = targetItems.get(j);
                    String hash2 = ByteUtils.byteToHexString(item.guid);
                    if (hash1.equalsIgnoreCase(hash2))
                    {
                        // Only the first target match per source item is removed, and targetCount
                        // is refreshed so the inner loop bound follows the shortened list.
                        targetItems.remove(j);
                        targetCount = targetItems.size();
                        removedItems.add(item);
                        break;
                    }
                }
            }
        }
        return removedItems;
    }

    /**
     * Returns the QR items that are not in the user group and calls unbindDevice for each QR item
     * that is, which also records it as pending. With no user items the QR list comes back
     * unchanged as the same list object; with user items but no QR items the result is null.
     */
    public ArrayList<MbItem> takeUnmatchedItems(ArrayList<MbItem> userItems, ArrayList<MbItem> qrItems)
    {
        HashMap<Integer, ArrayList<MbItem>> partition = partitionItems(userItems, qrItems);
        ArrayList<MbItem> unmatchedItems = partition.get(0);
        ArrayList<MbItem> duplicateItems = partition.get(1);
        if ((duplicateItems != null) && (duplicateItems.size() > 0))
        {
            int count = duplicateItems.size();
            for (int i = 0; i < count; i++) {
                unbindDevice(ByteUtils.byteToHexString(duplicateItems.get(i).guid));
            }
        }
        return unmatchedItems;
    }

    /**
     * Reports the outcome of a QR bind to every listener through onBindQrResult.
     */
    private void notifyStateChanged(boolean success)
    {
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onBindQrResult(success);
            }
        }
    }

    /**
     * Receives bind changes other than types 3 and 5; returns true when at least one listener was
     * registered.
     */
    private boolean notifyBindChange(MessageBindChange bindChange)
    {
        boolean bool = false;
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onBindChange(bindChange);
            }
            bool = true;
        }
        return bool;
    }

    /**
     * Called by onUnbindUinSuccess on result 0; returns whether any listener was registered.
     */
    private boolean notifyItemUnbound(byte[] guid)
    {
        boolean bool = false;
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onDeviceUnbound(guid);
            }
            bool = true;
        }
        return bool;
    }

    /**
     * Tells listeners through onLogout that the account was logged out; the return value says
     * whether any were registered.
     */
    private boolean notifyCleared()
    {
        boolean bool = false;
        if ((this.listeners != null) && (this.listeners.size() > 0))
        {
            for (IDeviceBindListener listener : this.listeners) {
                listener.onLogout();
            }
            bool = true;
        }
        return bool;
    }

    /**
     * Moves item to the end of its group's cached list after bumping its shareCount, replacing any
     * entry with the same guid, so the list ends with the most recently shared device. Example:
     * cached [A,B] and caching A give [B,A] with A's shareCount one higher. The group is queued in
     * changedGroups; the disk copy is written only by flushToDisk.
     */
    public void cacheItem(String groupId, MbItem item)
    {
        if ((!StringUtils.isEmpty(groupId)) && (item != null))
        {
            if (this.changedGroups == null) {
                this.changedGroups = new ArrayList();
            }
            this.changedGroups.add(groupId);
            item.shareCount += 1;
            if (this.itemsByGroup == null) {
                this.itemsByGroup = new HashMap();
            }
            ArrayList<MbItem> items = this.itemsByGroup.get(groupId);
            if (items != null)
            {
                int count = items.size();
                String hash = ByteUtils.byteToHexString(item.guid);
                int i = -1;
                for (int j = 0; j < count; j++)
                {
                    MbItem existing = items.get(j);
                    String existingHash = ByteUtils.byteToHexString(existing.guid);
                    if (hash.equalsIgnoreCase(existingHash))
                    {
                        i = j;
                        break;
                    }
                }
                if (i != -1) {
                    items.remove(i);
                }
                items.add(item);
                this.itemsByGroup.remove(groupId);
            }
            else
            {
                // A group that is not in memory starts a fresh list holding just this item; any
                // disk copy of that group is not merged in.
                items = new ArrayList<MbItem>();
                items.add(item);
            }
            this.itemsByGroup.put(groupId, items);
        }
    }

    /**
     * Replaces the cached list for groupId and writes it on a background thread. The same list
     * object is cached and written, so changes made to it before the task runs are what reach
     * disk. A null or empty list deletes the group's file instead.
     */
    public void updateGroupItems(final ArrayList<MbItem> list, final String groupId)
    {
        if (!StringUtils.isEmpty(groupId))
        {
            if (this.itemsByGroup != null)
            {
                this.itemsByGroup.remove(groupId);
                this.itemsByGroup.put(groupId, list);
            }
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
            {
                @Override
                public void doRun()
                {
                    saveItemsToDisk(groupId, list);
                }
            });
        }
    }

    /**
     * Requests mode 0 when an account is logged in and mode 2 otherwise.
     */
    public void refreshItems()
    {
        int mode = 0;
        if (!QBContext.getInstance().getService(IAccountService.class).isUserLogined()) {
            mode = 2;
        }
        requestGroupItems(mode);
    }

    /**
     * Builds and sends a getMbItems request on a background thread; the caller's mode, not the
     * request type sent to the server, travels as the tag.
     */
    public void requestGroupItems(final int mode)
    {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable()
        {
            @Override
            public void doRun()
            {
                GetMbRequest getMbReq = new GetMbRequest();
                getMbReq.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
                // modeImage (4) goes to the server as request type 2; every other mode is sent
                // unchanged.
                getMbReq.requestType = (mode == 4 ? 2 : mode);

                getMbReq.deviceName = ScreenUtils.getDeviceName();

                AccountInfo info = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
                // The sid is attached only for modes 0 and 1, so the logged-out refresh with mode
                // 2 sends none.
                if ((mode == 1) || (mode == 0)) {
                    getMbReq.sid = info.getSid();
                }
                // QQ accounts also send A2, the fast-login app id and the QQ number.
                if ((info.isLogined()) && (info.isQQAccount()))
                {
                    getMbReq.a2 = info.A2;
                    getMbReq.appId = ((int) AccountConst.QQ_FAST_LOGIN_APPID);
                    getMbReq.qq = info.qq;
                }
                RawWupRequest wupRequest = new RawWupRequest();
                wupRequest.setServerName("transporter");
                wupRequest.setFuncName("getMbItems");
                wupRequest.put("stReq", getMbReq);
                LogUtils.d("DeviceGroupBindController", "req type:" + getMbReq.requestType);
                // Sent as kind 0 with the boxed mode as tag.
                DeviceBindRequestManager.getInstance().sendRequest(wupRequest, (byte) 0, Integer.valueOf(mode), true);
            }
        });
    }

    /**
     * Reads the result code stored under the empty key. Code 0 with a GetMbResponse first passes
     * the raw response to listeners and then merges it into the cache. Code 10 is reported as
     * handled without processing. Any other code, a missing body or an exception returns false.
     */
    boolean onGetItemsSuccess(WUPResponseBase wupResponse, int requestType)
    {
        boolean bool = false;
        LogUtils.d("DeviceGroupBindController", "onGetDeviceSuccess ");
        if (wupResponse != null) {
            try
            {
                Integer resultCode = (Integer)wupResponse.get("");
                if (resultCode != null) {
                    if (resultCode.intValue() == 0)
                    {
                        GetMbResponse getMbResponse = (GetMbResponse)wupResponse.get("stRsp");
                        if (getMbResponse != null)
                        {
                            bool = true;
                            LogUtils.d("DeviceGroupBindController", "rsp:" + getMbResponse);
                            notifyResponse(getMbResponse, requestType);
                            processGetResponse(getMbResponse, requestType);
                            bool = true;
                        }
                    }
                    else if (resultCode.intValue() == 10)
                    {
                        bool = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Listeners get a null response for the failed request type; the cache is left alone.
     */
    void onGetItemsFail(int requestType)
    {
        LogUtils.d("DeviceGroupBindController", "onGetDeviceFail");
        notifyResponse(null, requestType);
    }

    /**
     * Change types 3 and 5 log the account out and show a notice, type 5 with its own message;
     * every other change goes to listeners unchanged.
     */
    public void handleBindChange(MessageBindChange bindChange)
    {
        LogUtils.d("DeviceGroupBindController", "receiveBindDeviceChangeInfo:" + bindChange);
        if (bindChange != null)
        {
            if (bindChange.changeType == 3) {
                logoutAndNotify(3);
            } else if (bindChange.changeType == 5) {
                logoutAndNotify(5);
            } else {
                notifyBindChange(bindChange);
            }
        }
    }

    /**
     * Serializes the share body for mode with JCE (0 url, 2 video, 4 image, 5 file), wraps it in a
     * transport request to targetGuids and hands the encoded packet to dispatchSendRequest. Any
     * other mode sends an empty body. Nothing happens without targets or params.
     */
    public void sendShareMessage(int mode, final ArrayList<BinaryGuid> targetGuids, final Bundle params)
    {
        if ((targetGuids != null) && (targetGuids.size() > 0) && (params != null))
        {
            LogUtils.d("DeviceGroupBindController", "requestSendMessage type:" + mode);

            String title = "";
            final JceOutputStream jceOutput = JceSynchronizedPool.getInstance().acquireout();
            jceOutput.setServerEncoding("UTF-8");
            // Stays 1 only if reading the bundle throws before "mode" is read; a missing "mode"
            // key gives 0, since Bundle.getInt defaults to 0. shareItem fills it with the target's
            // bindMode.
            int destMode = 1;
            try
            {
                String url = params.getString("url");
                String givenTitle = params.getString("title");
                // A missing or empty title falls back to a default string, which is also what the
                // notification shows.
                if (StringUtils.isEmpty(givenTitle)) {
                    title = ResourceUtils.getString(R.string.default_share_title);
                } else {
                    title = givenTitle;
                }
                destMode = params.getInt("mode");
                if (mode == 0)
                {
                    MessageUrl messageUrl = new MessageUrl();
                    messageUrl.title = title;
                    messageUrl.url = url;

                    messageUrl.writeTo(jceOutput);
                    LogUtils.d("DeviceGroupBindController", "send url :" + messageUrl);
                }
                if (mode == 4)
                {
                    MessageImage messageImage = new MessageImage();
                    messageImage.title = title;
                    messageImage.url = url;

                    messageImage.writeTo(jceOutput);
                    LogUtils.d("DeviceGroupBindController", "send image :" + messageImage);
                }
                if (mode == 2)
                {
                    MessageVideo messageVideo = new MessageVideo();
                    messageVideo.url = url;
                    messageVideo.title = title;
                    messageVideo.description = "";

                    messageVideo.videoUrl = params.getString("videoUrl");
                    messageVideo.seconds = params.getInt("iSeconds");
                    messageVideo.totalSeconds = params.getInt("iTotalSeconds");

                    messageVideo.writeTo(jceOutput);
                    LogUtils.d("DeviceGroupBindController", "send video :" + messageVideo);
                }
                if (mode == 5)
                {
                    MessageFile messageFile = new MessageFile();
                    messageFile.title = title;
                    messageFile.url = url;

                    messageFile.lastModified = params.getLong("fileLM");
                    messageFile.fileSize = params.getLong("fileSize");
                    messageFile.fileType = params.getString("fileType");

                    messageFile.writeTo(jceOutput);
                    LogUtils.d("DeviceGroupBindController", "send file :" + messageFile);
                }
            }
            catch (Exception e)
            {
                // A failure while building the body is only logged; the message is still sent with
                // whatever was written to the stream.
                e.printStackTrace();
            }
            MTT.Message message = new MTT.Message();
            message.type = mode;
            message.data = jceOutput.copyByteArray();
            message.deviceName = ScreenUtils.getDeviceName();
            message.mode = destMode;

            TransportRequest transportReq = new TransportRequest();
            transportReq.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();

            transportReq.targets = targetGuids;
            transportReq.message = message;

            AccountInfo info = QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo();
            // The sid is attached only when the destination mode is 1.
            if (destMode == 1) {
                transportReq.sid = info.getSid();
            }
            if ((info.isLogined()) && (info.isQQAccount()))
            {
                transportReq.a2 = info.A2;
                transportReq.appId = ((int) AccountConst.QQ_FAST_LOGIN_APPID);
                transportReq.qq = info.qq;
            }
            transportReq.mode = destMode;

            UniPacket uniPacket = new UniPacket();
            uniPacket.setRequestId(0);
            uniPacket.setEncodeName("UTF-8");
            uniPacket.setServantName("transporter");
            uniPacket.setFuncName("transport");
            uniPacket.put("stReq", transportReq);
            LogUtils.d("DeviceGroupBindController", "send message req mode:" + transportReq.mode);

            // The whole UniPacket is encoded here, so dispatchSendRequest can post the bytes as
            // raw data without rebuilding the request.
            byte[] packetData = uniPacket.encode();
            Bundle bundle = new Bundle();
            bundle.putCharSequence("title", title);
            bundle.putByteArray("data", packetData);

            // Released only after copyByteArray, since the pooled stream can be handed out again.
            JceSynchronizedPool.getInstance().releaseOut(jceOutput);
            dispatchSendRequest(bundle, mode, title);
        }
    }

    /**
     * Shows a sending notification, stores its id under "nfid" and the share type under "type",
     * and posts the bundle's "data" bytes as a raw request of kind 1. The bundle itself is the
     * tag, and it is what onSendMessageSuccess and onSendMessageFail forward to the share
     * controller.
     */
    public void dispatchSendRequest(Bundle bundle, final int type, String title)
    {
        LogUtils.d("DeviceGroupBindController", "requestSendMessage b:" + bundle);
        if (bundle != null)
        {
            final int nfid = showShareNotification(type, title);
            bundle.putInt("nfid", nfid);
            bundle.putInt("type", type);

            RawWupRequest wupRequest = new RawWupRequest();
            byte[] postData = bundle.getByteArray("data");
            wupRequest.setPostData(postData);
            DeviceBindRequestManager.getInstance().sendRequest(wupRequest, (byte) 1, bundle, true);
        }
    }

    /**
     * With result 0, each errorMap entry whose value is 0 schedules a success message two seconds
     * later, so two successful targets give two onSendSuccess calls. Result 10 schedules a failure
     * with the retry flag set and returns true. A missing or empty errorMap, any other code or a
     * cast error return false and post nothing.
     */
    boolean onSendMessageSuccess(WUPResponseBase wupResponse, Bundle bundle)
    {
        boolean bool = false;
        LogUtils.d("DeviceGroupBindController", "onSendSpreadDataSuccess ");
        if (wupResponse != null) {
            try
            {
                Integer resultCode = (Integer)wupResponse.get("");
                if (resultCode != null)
                {
                    Message uiMsg;
                    LogUtils.d("DeviceGroupBindController", "result:" + resultCode);
                    if (resultCode.intValue() == 0)
                    {
                        Object response = wupResponse.get("stRsp");
                        if (response != null)
                        {
                            Map errorMap = ((TransportResponse)response).errorMap;
                            LogUtils.d("DeviceGroupBindController", "errorMap...ok");
                            if ((errorMap != null) && (errorMap.size() > 0))
                            {
                                LogUtils.d("DeviceGroupBindController", "errorMap...ok...1");
                                for (byte[] key : (Set<byte[]>) errorMap.keySet()) {
                                    if (((Integer)errorMap.get(key)).intValue() == 0)
                                    {
                                        bool = true;
                                        uiMsg = this.uiHandler.obtainMessage(2);
                                        uiMsg.obj = bundle;
                                        this.uiHandler.sendMessageDelayed(uiMsg, 2000L);
                                        bool = true;
                                    }
                                }
                            }
                        }
                    }
                    else if (resultCode.intValue() == 10)
                    {
                        Message retryMsg = this.uiHandler.obtainMessage(3);
                        retryMsg.obj = bundle;
                        this.uiHandler.sendMessageDelayed(retryMsg, 2000L);
                        bool = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return bool;
    }

    /**
     * Posts a failure without the retry flag after two seconds, the same delay as the success
     * path.
     */
    void onSendMessageFail(Bundle bundle)
    {
        LogUtils.d("DeviceGroupBindController", "onSendSpreadDataFail");
        Message uiMsg = this.uiHandler.obtainMessage(1);
        uiMsg.obj = bundle;
        this.uiHandler.sendMessageDelayed(uiMsg, 2000L);
    }

    /**
     * Sends setBindInfo with operation 1 and bind mode 2 for the scanned guid, plus this device's
     * name, Wi-Fi info, port and device type, as kind 2. showTip is passed through to the request
     * manager; an empty guid sends nothing.
     */
    void bindQrDevice(String guid, boolean showTip)
    {
        LogUtils.d("DeviceGroupBindController", "requestBindQrDevice");
        if (!StringUtils.isEmpty(guid))
        {
            SetBindInfoReq bindInfoReq = new SetBindInfoReq();

            bindInfoReq.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
            bindInfoReq.operation = 1;
            bindInfoReq.bindMode = 2;
            bindInfoReq.guid = guid;
            bindInfoReq.deviceName = ScreenUtils.getDeviceName();
            bindInfoReq.wifiInfo = WifiUtils.getWifiInfo(ContextHolder.getAppContext());
            bindInfoReq.port = 8786;
            bindInfoReq.deviceType = ScreenUtils.getDeviceType();

            RawWupRequest wupRequest = new RawWupRequest();
            wupRequest.setServerName("bindrelation");
            wupRequest.setFuncName("setBindInfo");
            wupRequest.put("stReq", bindInfoReq);

            LogUtils.d("DeviceGroupBindController", "req:" + bindInfoReq);
            LogUtils.d("DeviceGroupBindController", "local guid:" + GuidManager.getInstance().getGuidHex());
            DeviceBindRequestManager.getInstance().sendRequest(wupRequest, (byte) 2, null, showTip);
        }
    }

    /**
     * Destroys any existing dialog first so only one exists. The anonymous subclass clears the
     * field on dismiss, so hideBindDialog after a dismissal does nothing.
     */
    public DeviceBindDialog createBindDialog(Context context)
    {
        if (this.bindDialog != null)
        {
            this.bindDialog.destroy();
            this.bindDialog = null;
        }
        this.bindDialog = new DeviceBindDialog(context, DeviceBindRequestManager.getInstance().getBindQrCode())
        {
            @Override
            protected void onDismissed()
            {
                super.onDismissed();
                DeviceGroupBindController.this.bindDialog = null;
            }
        };
        return this.bindDialog;
    }

    public void hideBindDialog()
    {
        if (this.bindDialog != null) {
            this.bindDialog.close();
        }
    }

    /**
     * Sends one share to the single device item. shareType picks the message type: 3 gives
     * modeShared with the video url, 1 gives modeImage, 4 gives modeFile and anything else 0. For
     * uploaded files the bundle also carries size, last-modified time and type read from filePath;
     * otherwise ShareThumbnailHelper.prepare runs first on screens at least 480 pixels wide.
     */
    public void shareItem(ShareMessage shareMessage, MbItem item, String url, boolean isFile)
    {
        int type = modeImage;
        ArrayList<BinaryGuid> targets = new ArrayList<BinaryGuid>();
        BinaryGuid binaryGuid = new BinaryGuid();
        binaryGuid.guid = item.guid;
        targets.add(binaryGuid);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", shareMessage.title);
        // The target's bindMode becomes the transport mode in sendShareMessage.
        bundle.putInt("mode", item.bindMode);
        if (shareMessage.shareType == 3)
        {
            type = modeShared;
            bundle.putString("videoUrl", shareMessage.videoUrl);
        }
        else if (shareMessage.shareType != 1)
        {
            if (shareMessage.shareType == 4) {
                type = modeFile;
            } else {
                type = 0;
            }
        }
        if (isFile)
        {
            File file = new File(shareMessage.filePath);
            bundle.putLong("fileSize", file.length());
            bundle.putLong("fileLM", file.lastModified());
            bundle.putString("fileType", TransferInfo.getFileType(file.getName()));
        }
        else if (ResourceUtils.getDisplayMetrics().widthPixels >= 480)
        {
            ShareThumbnailHelper.prepare(shareMessage);
        }
        sendShareMessage(type, targets, bundle);
    }

    /**
     * Checks guid, ignoring case, against the QR devices not in the user group and then against
     * the user group. Reading the lists can load them from disk, and takeUnmatchedItems sends
     * unbind requests for QR devices duplicated in the user group.
     */
    public boolean isBoundDevice(String guid)
    {
        boolean isBound = false;
        if (StringUtils.isEmpty(guid)) {
            return false;
        }
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        ArrayList<MbItem> groupItems = getGroupItems(accountService.getCurrentUserName());
        ArrayList<MbItem> unmatchedItems = takeUnmatchedItems(groupItems, getGroupItems("qr_group"));
        int count;
        int ix;
        if ((unmatchedItems != null) && (unmatchedItems.size() > 0))
        {
            count = unmatchedItems.size();
            for (ix = 0; ix < count; ix++) {
                if (guid.equalsIgnoreCase(ByteUtils.byteToHexString(unmatchedItems.get(ix).guid))) {
                    return true;
                }
            }
        }
        if ((groupItems != null) && (groupItems.size() > 0))
        {
            count = groupItems.size();
            for (ix = 0; ix < count; ix++) {
                if (guid.equalsIgnoreCase(ByteUtils.byteToHexString(groupItems.get(ix).guid))) {
                    return true;
                }
            }
        }
        return isBound;
    }

    /**
     * Result 0 or 10 counts as success: listeners get onBindQrResult(true) and a stat is recorded.
     * Any other code returns false without notifying listeners.
     */
    boolean onBindQrSuccess(WUPResponseBase wupResponse)
    {
        boolean bool = false;
        LogUtils.d("DeviceGroupBindController", "onRequestBindQrDeviceSuccess ");
        if (wupResponse != null) {
            try
            {
                Integer resultCode = (Integer)wupResponse.get("");
                if (resultCode != null)
                {
                    LogUtils.d("DeviceGroupBindController", "result:" + resultCode);
                    if (resultCode.intValue() == 0) {
                        bool = true;
                    } else if (resultCode.intValue() == 10) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (bool)
        {
            notifyStateChanged(true);

            StatManager.getInstance().statUserAction("N163");
        }
        return bool;
    }

    /**
     * Listeners get onBindQrResult(false) and a failure stat is recorded.
     */
    void onBindQrFail()
    {
        LogUtils.d("DeviceGroupBindController", "onRequestBindQrDeviceFail");
        notifyStateChanged(false);

        StatManager.getInstance().statUserAction("add_device_fail");
    }

    /**
     * Sends setBindInfo with operation 2 and bind mode 2 as kind 3, with the guid as tag. It does
     * not touch pendingGroupIds; unbindDevice adds the guid before calling this and
     * onUnbindQrSuccess removes it.
     */
    private void unbindQrDevice(String guid)
    {
        LogUtils.d("DeviceGroupBindController", "requestUnBindQrDevice");
        if (!StringUtils.isEmpty(guid))
        {
            SetBindInfoReq setBindInfoReq = new SetBindInfoReq();

            setBindInfoReq.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
            setBindInfoReq.operation = 2;
            setBindInfoReq.bindMode = 2;
            setBindInfoReq.guid = guid;
            setBindInfoReq.deviceName = ScreenUtils.getDeviceName();

            RawWupRequest request = new RawWupRequest();
            request.setServerName("bindrelation");
            request.setFuncName("setBindInfo");
            request.put("stReq", setBindInfoReq);

            LogUtils.d("DeviceGroupBindController", "req:" + setBindInfoReq);
            LogUtils.d("DeviceGroupBindController", "local guid:" + GuidManager.getInstance().getGuidHex());
            DeviceBindRequestManager.getInstance().sendRequest(request, (byte) 3, guid, true);
        }
    }

    /**
     * On result 0 the removal toast is prepared first, while the cached lists still hold the
     * device name, then the guid leaves the pending list and a refresh is requested. Result 10
     * returns true but keeps the pending entry, so unbindPendingDevices sends it again.
     */
    boolean onUnbindQrSuccess(WUPResponseBase wupResponseBase, String guid)
    {
        boolean isSuccess = false;
        LogUtils.d("DeviceGroupBindController", "onRequestUnBindQrDeviceSuccess ");
        if (wupResponseBase != null) {
            try
            {
                Integer resultCode = (Integer)wupResponseBase.get("");
                if (resultCode != null)
                {
                    LogUtils.d("DeviceGroupBindController", "result:" + resultCode);
                    if (resultCode.intValue() == 0)
                    {
                        showDeviceRemovedMessage(guid);
                        isSuccess = true;
                        updatePendingList(guid, false);
                        refreshItems();
                        isSuccess = true;
                    }
                    else if (resultCode.intValue() == 10)
                    {
                        isSuccess = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Looks guid up among the QR devices that are not in the user group and posts a toast naming
     * that device to the UI thread; a guid not found there shows nothing.
     */
    void showDeviceRemovedMessage(String guid)
    {
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        ArrayList<MbItem> groupItems = getGroupItems(accountService.getCurrentUserName());

        ArrayList<MbItem> removedItems = takeUnmatchedItems(groupItems, getGroupItems("qr_group"));
        if ((removedItems != null) && (removedItems.size() > 0))
        {
            int count = removedItems.size();
            int ix = 0;
            while (ix < count)
            {
                if (guid.equalsIgnoreCase(ByteUtils.byteToHexString(removedItems.get(ix).guid)))
                {
                    String message = ResourceUtils.formatString(R.string.device_unbound_format, new Object[]{removedItems.get(ix).deviceName});
                    Message uiMsg = this.uiHandler.obtainMessage(5);
                    uiMsg.obj = message;
                    this.uiHandler.sendMessage(uiMsg);
                    break;
                }
                ix++;
            }
        }
    }

    /**
     * Result 0 tells listeners the device was unbound; result 10 returns true silently. The cache
     * is not changed here.
     */
    boolean onUnbindUinSuccess(WUPResponseBase wupResponseBase, byte[] guid)
    {
        boolean isSuccess = false;
        LogUtils.d("DeviceGroupBindController", "[onRequestUnBindUinDeviceSuccess] ");
        if (wupResponseBase != null) {
            try
            {
                Integer resultCode = (Integer)wupResponseBase.get("");
                if (resultCode != null)
                {
                    LogUtils.d("DeviceGroupBindController", "[onRequestUnBindUinDeviceSuccess] result:" + resultCode);
                    if (resultCode.intValue() == 0)
                    {
                        isSuccess = true;
                        notifyItemUnbound(guid);
                        isSuccess = true;
                    }
                    else if (resultCode.intValue() == 10)
                    {
                        isSuccess = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Logs only; pendingGroupIds is not touched, so a guid queued by unbindDevice stays queued.
     */
    void onUnbindQrFail()
    {
        LogUtils.d("DeviceGroupBindController", "onRequestUnBindQrDeviceFail");
    }

    /**
     * Posts a notification announcing the send and returns its id. The type picks the label for
     * image, video or file, and the url label otherwise. The ticker quotes the title cut to four
     * characters, so "Weather today" becomes "Weat...", while the content text shows the title
     * whole.
     */
    public int showShareNotification(int type, String title)
    {
        int smartCardId = INotify.SHARE_CARD_NOTIFY_ID;
        Context cxt = ContextHolder.getAppContext();

        NotificationManager notiManager = (NotificationManager) cxt.getSystemService("notification");
        String text = ResourceUtils.getString(R.string.share_type_url);
        if (type == modeImage) {
            text = ResourceUtils.getString(R.string.share_type_image);
        } else if (type == modeShared) {
            text = ResourceUtils.getString(R.string.share_type_video);
        } else if (type == modeFile) {
            text = ResourceUtils.getString(R.string.share_type_file);
        }
        String format = ResourceUtils.formatString(R.string.sending_notification_title, new Object[]{text});
        String shortTitle = title;
        if (!StringUtils.isEmpty(title)) {
            if (title.length() > 4) {
                shortTitle = title.substring(0, 4) + "...";
            }
        }
        String ticker = format + "-\"" + shortTitle + "\"";
        int icon = R.drawable.notification_icon;

        // The id is registered with INotify and also used as the PendingIntent request code, so
        // each notification gets its own pending intent.
        int id = QBContext.getInstance().getService(INotify.class).nextNotificationId();
        LogUtils.d("DeviceGroupBindController", "Sending Messsage id:" + id);

        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("qb://share"));
        intent.putExtra("toApp", 0);
        intent.putExtra("share_msg_type", text);

        PendingIntent pendingIntent = PendingIntent.getActivity(cxt, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = QBContext.getInstance().getService(INotify.class).createBuilder();
        builder.setSmallIcon(icon);
        builder.setTicker(ticker);
        builder.setLargeIcon(QBContext.getInstance().getService(INotify.class).getLargeIcon(cxt));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);

        builder.setContentTitle(format);
        builder.setContentText("\"" + title + "\"");
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        QBContext.getInstance().getService(INotify.class).registerNotificationId(id);
        notiManager.notify(id, notification);
        return id;
    }

    /**
     * Posts a bundle carried in the Intent's "bundle" extra through dispatchSendRequest as it is;
     * the share type comes from the "share_msg_type" int extra, defaulting to 0. The stat is
     * recorded even when there is no intent or bundle.
     */
    public void handleShareIntent(Intent intent)
    {
        LogUtils.d("DeviceGroupBindController", "Thread name：" + Thread.currentThread().getName());
        if (intent != null)
        {
            Bundle params = intent.getBundleExtra("bundle");
            int mode = intent.getIntExtra("share_msg_type", 0);
            if (params != null) {
                dispatchSendRequest(params, mode, params.getString("title"));
            }
        }
        StatManager.getInstance().statUserAction("other_sendr");
    }

    /**
     * Returns the cached list for groupId, or loads it from disk and caches it. An empty id
     * returns null; a group with no file returns null and is not cached, so the next call reads
     * disk again.
     */
    public ArrayList<MbItem> getGroupItems(String groupId)
    {
        ArrayList<MbItem> items = null;
        if ((!StringUtils.isEmpty(groupId)) && (this.itemsByGroup != null))
        {
            if ((this.itemsByGroup.size() > 0) && (this.itemsByGroup.containsKey(groupId)))
            {
                items = this.itemsByGroup.get(groupId);
            }
            else
            {
                items = loadItemsFromDisk(groupId);
                if ((items != null) && (items.size() >= 0)) {
                    this.itemsByGroup.put(groupId, items);
                }
            }
        }
        return items;
    }

    /**
     * True when both lists are null, or both have the same size and every item of first has an
     * item in second with the same guid and device name, ignoring case and order. One null list
     * and one non-null list are unequal. Example: [A "Pad"] and [A "pad"] are equal; [A "Pad"] and
     * [A "Phone"] are not.
     */
    public boolean itemsEqual(ArrayList<MbItem> first, ArrayList<MbItem> second)
    {
        boolean bool = false;
        if ((first == null) && (second == null))
        {
            bool = true;
        }
        else if ((first != null) && (second != null))
        {
            int i = first.size();
            int j = second.size();
            if (i == j)
            {
                for (int k = 0; k < i; k++)
                {
                    MbItem firstItem = first.get(k);
                    String guid1 = ByteUtils.byteToHexString(firstItem.guid);
                    String name1 = firstItem.deviceName;
                    boolean found = false;
                    for (int m = 0; m < j; m++)
                    {
                        MbItem secondItem = second.get(m);
                        String guid2 = ByteUtils.byteToHexString(secondItem.guid);
                        String name2 = secondItem.deviceName;
                        // A null device name in first throws inside this try; it is logged and
                        // that pair counts as different.
                        try
                        {
                            if ((guid2.equalsIgnoreCase(guid1)) && (
                                    ((name1 == "") && (name2 == "")) || (name1.equalsIgnoreCase(name2))))
                            {
                                found = true;
                                break;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if (!found) {
                        return bool;
                    }
                }
                bool = true;
            }
        }
        return bool;
    }

    /**
     * Every cache file lives in the .spreaddevice directory under the app data dir.
     */
    public static File getCacheFile(String fileName)
    {
        File dataRoot = FileUtils.createDir(FileUtils.getDataDir(), ".spreaddevice");

        return new File(dataRoot, fileName);
    }

    /**
     * Reads the group's file, named by the MD5 of this device's guid hex followed by groupId. The
     * format is an int count, then one UTF string per item holding the hex of the item's JCE
     * bytes. Items without a guid are dropped, a read error stops the loop and keeps what was read
     * so far, and no file gives null.
     */
    private ArrayList<MbItem> loadItemsFromDisk(String groupId)
    {
        ArrayList<MbItem> result = null;
        if (!StringUtils.isEmpty(groupId))
        {
            String filename = Md5Utils.getMD5(GuidManager.getInstance().getGuidHex() + groupId);
            ArrayList<MbItem> items = new ArrayList<MbItem>();

            File cacheFile = getCacheFile(filename);
            if ((cacheFile != null) && (cacheFile.exists()))
            {
                DataInputStream input = null;
                try
                {
                    input = new DataInputStream(FileUtils.openInputStream(cacheFile));
                    try
                    {
                        int count = input.readInt();
                        for (int n = 0; n < count; n++)
                        {
                            String str = input.readUTF();
                            JceInputStream jceInput = new JceInputStream(ByteUtils.hexStringToByte(str));
                            jceInput.setServerEncoding("UTF-8");

                            MbItem mbItem = new MbItem();
                            mbItem.readFrom(jceInput);
                            if ((mbItem != null) && (mbItem.guid != null) && (mbItem.guid.length > 0)) {
                                items.add(mbItem);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (input != null) {
                            input.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                result = items;
            }
        }
        return result;
    }

    /**
     * Writes items in the format loadItemsFromDisk reads, replacing the group's file. A null or
     * empty list deletes the file instead, so an emptied group loads back as null.
     */
    public void saveItemsToDisk(String groupId, ArrayList<MbItem> items)
    {
        if (!StringUtils.isEmpty(groupId))
        {
            File file = getCacheFile(Md5Utils.getMD5(GuidManager.getInstance().getGuidHex() + groupId));
            if ((items != null) && (items.size() > 0))
            {
                DataOutputStream output = null;
                try
                {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    output = new DataOutputStream(FileUtils.openOutputStream(file));

                    int i = items.size();

                    output.writeInt(i);
                    for (int j = 0; j < i; j++)
                    {
                        MbItem mbItem = items.get(j);
                        // A pooled JCE stream is taken for each item and returned once its bytes
                        // are written.
                        JceOutputStream jceOutput = JceSynchronizedPool.getInstance().acquireout();
                        jceOutput.setServerEncoding("UTF-8");
                        mbItem.writeTo(jceOutput);
                        // Hex encoding keeps the binary JCE bytes inside the writeUTF strings.
                        output.writeUTF(ByteUtils.byteToHexString(jceOutput.toByteArray()));
                        JceSynchronizedPool.getInstance().releaseOut(jceOutput);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (output != null) {
                            output.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if ((file != null) && (file.exists()))
            {
                file.delete();
            }
        }
    }

    /**
     * True when either the user group or the QR group holds a device, loading from disk when
     * needed.
     */
    boolean hasGroupItems()
    {
        String userName = QBContext.getInstance().getService(IAccountService.class).getCurrentUserName();
        ArrayList<MbItem> userItems = getGroupItems(userName);
        ArrayList<MbItem> qrItems = getGroupItems("qr_group");
        return ((userItems != null) && (userItems.size() > 0)) || ((qrItems != null) && (qrItems.size() > 0));
    }

    /**
     * Resends the QR unbind for every pending guid. Being synchronized like updatePendingList, the
     * list cannot be edited through that method while this loop runs.
     */
    public synchronized void unbindPendingDevices()
    {
        if (this.pendingGroupIds == null) {
            this.pendingGroupIds = loadPendingIds();
        }
        if (this.pendingGroupIds.size() > 0) {
            for (String pendingId : this.pendingGroupIds) {
                unbindQrDevice(pendingId);
            }
        }
    }

    /**
     * Queues the guid as pending and persists it before sending, so an unbind that never gets
     * result 0 can be resent by unbindPendingDevices.
     */
    public void unbindDevice(String guid)
    {
        updatePendingList(guid, true);
        unbindQrDevice(guid);
    }

    /**
     * Adds guid if it is not already present, or removes it, then saves the whole list; empty
     * guids are ignored.
     */
    private synchronized void updatePendingList(String guid, boolean add)
    {
        if (!StringUtils.isEmpty(guid))
        {
            if (this.pendingGroupIds == null) {
                this.pendingGroupIds = loadPendingIds();
            }
            if (add)
            {
                if (!this.pendingGroupIds.contains(guid)) {
                    this.pendingGroupIds.add(guid);
                }
            }
            else if (this.pendingGroupIds.contains(guid))
            {
                int count = this.pendingGroupIds.size();
                for (int ix = 0; ix < count; ix++) {
                    if (guid.equalsIgnoreCase(this.pendingGroupIds.get(ix)))
                    {
                        this.pendingGroupIds.remove(ix);
                        break;
                    }
                }
            }
            savePendingIds(this.pendingGroupIds);
        }
    }

    /**
     * Reads the pending file: an int count then that many UTF strings. Empty strings are skipped,
     * a read error keeps what was read, and a missing file gives an empty list.
     */
    private ArrayList<String> loadPendingIds()
    {
        ArrayList<String> ids = new ArrayList<>();
        File cacheFile = getCacheFile(Md5Utils.getMD5("qr_group"));
        if ((cacheFile != null) && (cacheFile.exists()))
        {
            DataInputStream input = null;
            try
            {
                input = new DataInputStream(FileUtils.openInputStream(cacheFile));
                try
                {
                    int i = input.readInt();

                    for (int j = 0; j < i; j++)
                    {
                        String str = input.readUTF();
                        if (!StringUtils.isEmpty(str)) {
                            ids.add(str);
                        }
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (input != null) {
                        input.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    /**
     * Writes the count and each guid to the file named by the MD5 of "qr_group"; the QR group's
     * item file has a different name because its MD5 input starts with this device's guid hex.
     */
    public void savePendingIds(ArrayList<String> ids)
    {
        if ((ids != null) && (ids.size() > 0))
        {
            File cacheFile = getCacheFile(Md5Utils.getMD5("qr_group"));
            DataOutputStream output = null;
            try
            {
                if (!cacheFile.exists()) {
                    cacheFile.createNewFile();
                }
                output = new DataOutputStream(FileUtils.openOutputStream(cacheFile));

                int i = ids.size();
                output.writeInt(i);
                for (int j = 0; j < i; j++) {
                    output.writeUTF(ids.get(j));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (output != null) {
                        output.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs the account out, posts the notice dialog to the UI thread with type in arg2, and then
     * tells listeners through onLogout.
     */
    public void logoutAndNotify(int type)
    {
        QBContext.getInstance().getService(IAccountService.class).logout();
        Message uiMsg = this.uiHandler.obtainMessage(4);
        uiMsg.arg2 = type;
        this.uiHandler.sendMessage(uiMsg);

        notifyCleared();
    }

    public static void checkUrlDataType(String url, boolean result)
    {
        FileTypeInfo typeInfo = DownloadFileTypeUtils.getTypeInfo(url);
        // Only resolves the type; no category triggers any action.
        if (typeInfo.category == 2 || typeInfo.category == 3 || typeInfo.category == 4 || typeInfo.category == 5 || typeInfo.category != 6)
        {
        }
    }

    /**
     * Same request as bindQrDevice but with bind mode 1 and kind 5, sent only when account info is
     * available; the tip flag is always true.
     */
    public void bindUinDevice(String guid)
    {
        LogUtils.d("DeviceGroupBindController", "requestBindUinDevice");
        if (QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo() != null)
        {
            SetBindInfoReq req = new SetBindInfoReq();
            req.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
            req.operation = 1;
            req.bindMode = 1;
            req.guid = guid;
            req.deviceName = ScreenUtils.getDeviceName();
            req.wifiInfo = WifiUtils.getWifiInfo(ContextHolder.getAppContext());
            req.port = 8786;
            req.deviceType = ScreenUtils.getDeviceType();
            RawWupRequest request = new RawWupRequest();
            request.setServerName("bindrelation");
            request.setFuncName("setBindInfo");
            request.put("stReq", req);

            LogUtils.d("DeviceGroupBindController", "req:" + req);
            LogUtils.d("DeviceGroupBindController", "local guid:" + GuidManager.getInstance().getGuidHex());
            DeviceBindRequestManager.getInstance().sendRequest(request, (byte) 5, null, true);
        }
    }

    /**
     * Operation 2 with bind mode 1; targetGuid goes both into the request and in the tag of the
     * kind 4 request.
     */
    public void unbindUinDevice(String guid, final byte[] targetGuid)
    {
        LogUtils.d("DeviceGroupBindController", "requestUnBindUinDevice");
        if (QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo() != null)
        {
            SetBindInfoReq setBindInfoReq = new SetBindInfoReq();

            setBindInfoReq.userBase = QBContext.getInstance().getService(IConfigService.class).getCommonUserBase();
            setBindInfoReq.operation = 2;
            setBindInfoReq.bindMode = 1;
            setBindInfoReq.guid = guid;
            setBindInfoReq.deviceName = ScreenUtils.getDeviceName();
            setBindInfoReq.targetGuid = targetGuid;

            RawWupRequest request = new RawWupRequest();
            request.setServerName("bindrelation");
            request.setFuncName("setBindInfo");
            request.put("stReq", setBindInfoReq);

            LogUtils.d("DeviceGroupBindController", "req:" + setBindInfoReq);
            LogUtils.d("DeviceGroupBindController", "local guid:" + GuidManager.getInstance().getGuidHex());
            DeviceBindRequestManager.getInstance().sendRequest(request, (byte) 4, targetGuid, true);
        }
    }

    /**
     * Uploads the local file behind a progress dialog and shares the resulting url once done.
     * Progress shows 0 at the start and -1 on failure. When the upload finishes, a file of
     * category 2 is switched to shareType 1 so shareItem sends it as modeImage, and shareItem is
     * posted to the UI thread with the returned file url. Nothing happens when there is no
     * recorded activity.
     */
    public void shareWithDialog(final ShareMessage shareMessage, final MbItem item)
    {
        QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity != null)
        {
            this.shareController.attach(activity, shareMessage);
            this.shareController.updateProgress(0, (String) null);

            final FileUploader sender = new FileUploader();
            sender.setListener(new FileUploadListener()
            {
                @Override
                public void onUploadFailed(Object object, String state)
                {
                    DeviceGroupBindController.this.shareController.updateProgress(-1, (String) null);
                }

                @Override
                public void onUploadProgress(Object object, int progress)
                {
                    DeviceGroupBindController.this.shareController.updateProgress(progress, (String) null);
                }

                @Override
                public void onUploadFinished(Object object, String newPath, final String fileUrl)
                {
                    if (DownloadFileTypeUtils.getFileCategory(newPath) == 2) {
                        shareMessage.shareType = 1;
                    }
                    DeviceGroupBindController.this.uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            shareItem(shareMessage, item, fileUrl, true);
                        }
                    });
                }
            });
            sender.upload(new File(shareMessage.filePath), null);

            // The callback is set after the upload starts; retry restarts the same file, cancel
            // stops the uploader and closes the dialog, and close only closes the dialog.
            this.shareController.setCallback(new TransferDialog.Callback()
            {
                @Override
                public void onRetry()
                {
                    sender.upload(new File(shareMessage.filePath), null);
                }

                @Override
                public void onCancel()
                {
                    sender.cancel();
                    DeviceGroupBindController.this.shareController.dismiss();
                }

                @Override
                public void onClose()
                {
                    DeviceGroupBindController.this.shareController.dismiss();
                }
            });
        }
    }

    /**
     * Writes every group touched by cacheItem whose cached list still holds items, then drops the
     * change list, and saves the pending guids under the same lock as updatePendingList. Groups
     * whose cached list is empty are skipped rather than deleted.
     */
    public void flushToDisk()
    {
        if ((this.changedGroups != null) && (this.changedGroups.size() > 0) && (this.itemsByGroup != null) && (this.itemsByGroup.size() > 0))
        {
            for (String groupId : this.changedGroups)
            {
                ArrayList<MbItem> items = this.itemsByGroup.get(groupId);
                if ((items != null) && (items.size() > 0)) {
                    saveItemsToDisk(groupId, items);
                }
            }
            this.changedGroups.clear();
            this.changedGroups = null;
        }
        synchronized (this)
        {
            savePendingIds(this.pendingGroupIds);
        }
    }

    /**
     * Proceeds only when the request manager accepts the share controller; otherwise nothing is
     * cached or sent.
     */
    public void startShareFlow(MbItem mbItem, ShareMessage shareMessage)
    {
        if (DeviceBindRequestManager.getInstance().prepareShare(this.shareController))
        {
            StatManager.getInstance().statUserAction("N184");
            doShare(mbItem, shareMessage);
        }
    }

    /**
     * Records the item as most recently used in its group, the QR group for bind mode 2 and the
     * account's group otherwise, then picks the path. Without a valid url or file, or with the
     * placeholder url, a toast says the share is unsupported; a file path goes through the upload
     * dialog; otherwise the url is shared directly and finishShare follows.
     */
    private void doShare(final MbItem item, final ShareMessage shareMessage)
    {
        if ((item != null) && (shareMessage != null))
        {
            int bindMode = item.bindMode;

            IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);

            cacheItem(bindMode == 2 ? "qr_group" : accountService.getCurrentUserName(), item);

            String str = ShareImpl.getValidShareUrl(shareMessage.url);
            // A null from getValidShareUrl becomes the placeholder so the check below rejects it.
            if (str == null) {
                str = ResourceUtils.getString(R.string.invalid_url_placeholder);
            }
            if (((TextUtils.isEmpty(str)) && (TextUtils.isEmpty(shareMessage.filePath))) || (str.equalsIgnoreCase(ResourceUtils.getString(R.string.invalid_url_placeholder))))
            {
                MttToaster.show(ResourceUtils.getString(R.string.share_unsupported), 1);
            }
            else if (!TextUtils.isEmpty(shareMessage.filePath))
            {
                shareWithDialog(shareMessage, item);
            }
            else
            {
                shareItem(shareMessage, item, str, false);
                DeviceBindRequestManager.getInstance().finishShare();
            }
        }
    }

    @Override
    public int getType()
    {
        return 0;
    }

    /**
     * Runs UI work on the main looper. Message codes: 1 is a send failure without retry, 2 a send
     * success, 3 a send failure with retry, 4 the logout notice with the change type in arg2, and
     * 5 a toast of a String.
     */
    private class UiHandler
            extends Handler
    {
        public UiHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AlertDialog2 dialog;
            switch (msg.what)
            {

                case 2:
                    Bundle b = (Bundle) msg.obj;
                    DeviceGroupBindController.this.shareController.onSendSuccess(b);
                    StatManager.getInstance().statUserAction("N176");
                    break;
                case 3:
                    b = (Bundle) msg.obj;
                    DeviceGroupBindController.this.shareController.onSendFail(b, true);
                    StatManager.getInstance().statUserAction("N177");
                    break;
                case 4:
                    DialogBuilder dialogBuilder = new DialogBuilder();
                    // Type 5 uses logout_notice_other; any other type uses logout_notice.
                    if (msg.arg2 == 5)
                    {
                        dialogBuilder.setMessage(ResourceUtils.getString(R.string.logout_notice_other));
                    }
                    else
                    {
                        dialogBuilder.setMessage(ResourceUtils.getString(R.string.logout_notice));
                    }
                    dialogBuilder.addButton(ResourceUtils.getString(R.string.confirm), 1);
                    dialog = dialogBuilder.create();
                    if (dialog != null)
                    {
                        dialog.setButtonClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Only the button with id 101 dismisses the dialog.
                                switch (v.getId())
                                {
                                    default:
                                        break;
                                    case 101:
                                        dialog.dismiss();

                                        break;
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case 5:
                    String message = (String) msg.obj;
                    // A null message falls through to default and shows nothing.
                    if (message != null)
                    {
                        MttToaster.show(message, 0);
                        break;
                    }
                default:
                    break;

                case 1:
                    b = (Bundle) msg.obj;
                    DeviceGroupBindController.this.shareController.onSendFail(b, false);
                    StatManager.getInstance().statUserAction("N177");
            }
        }
    }
}
