/*
 * Manages Android runtime permission requests for one activity. Callers queue a
 * PermissionRequestInfo and a listener. processPendingRequest then drives the most recently queued
 * request through a small state machine, and the activity passes system results back through
 * onRequestPermissionsResult. Requests live in requestQueue keyed by request id, and
 * pendingRequestIds keeps their order. A missing permission first gets an explanatory dialog whose
 * positive button starts the system request. Denials lead to either the caller's rationale dialog
 * or a revoke dialog that can open the app settings screen. Below SDK 23 nothing is queued, and a
 * non-null listener is answered with onPermissionRequestGranted(false) in every branch.
 */
package com.tencent.mtt.base.utils.permission2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.permission.PermissionCallback;
import com.tencent.common.utils.permission.PermissionItem;
import com.tencent.common.utils.permission.PermissionRequestInfo;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.permission.PermissionIntentHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PermissionManager implements PermissionCallback {
    /**
     * Mutable per-request state. A new instance is created each time an id is queued, so
     * re-queuing an id resets its state, cancelled flag and callbackSent.
     */
    static class PermissionRequest
    {
        PermissionRequestInfo permissionInfo;
        PermissionRequestInfo.PermissionListener resultListener;

        /**
         * Set only when a non-empty rationale message was passed. When it is present,
         * onRequestPermissionsResult and showRevokePermissionDialog take the rationale path, which
         * ends by removing the request through cancelRequest.
         */
        Dialog rationaleDialog;
        RequestState state = RequestState.STATE_NONE;
        /**
         * Set by the id 101 button of the revoke or rationale dialog. It stops handleRequestState
         * from re-running requestMissingPermissions once the request is in STATE_REQUEST_FINISH.
         */
        boolean cancelled;
        /**
         * Set to true when a system result contained no denial. notifyResultListener passes its
         * negation to the listener and then sets it to true.
         */
        boolean resultHandled;
        /**
         * Set when handleRequestState runs while a system request is still in flight.
         * onRequestPermissionsResult then calls requestMissingPermissions, but only if this id is
         * still last in pendingRequestIds.
         */
        boolean retryPending;
        //prevent listener callback too much times.
        boolean callbackSent;

        /**
         * Transitions: showRequestRationaleDialog moves NONE to REQUESTING, and a system result or
         * handleRequestResult moves the state to REQUEST_FINISH. A stored request never goes back
         * to NONE.
         */
        enum RequestState
        {
            /**
             * No calls to requestPermissions has been made.
             */
            STATE_NONE,
            /**
             * Under requesting permissions, or wait for followup requesting
             */
            STATE_REQUESTING,
            /**
             * Request finished.
             */
            STATE_REQUEST_FINISH
        }
        /**
         * The first parameter is the request info, despite its name; it is stored as
         * permissionInfo.
         */
        public PermissionRequest(PermissionRequestInfo resultCode, PermissionRequestInfo.PermissionListener listener)
        {
            permissionInfo = resultCode;
            resultListener = listener;
        }
    }


    /**
     * Serves as both the show listener and the click listener for revoke dialogs. It keeps only
     * the id and looks the request up at click time. If the id was removed meanwhile, clicks do
     * nothing; if the id was re-queued, clicks act on the newer request.
     */
    class RevokeDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {
        private int requestId;
        RevokeDialogListener(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }

        @Override
        public void onClick(View v) {
            PermissionRequest resultCode = requestQueue.get(requestId);
            if (resultCode != null) {
                LogUtils.d(TAG, "[onClick] v.getId:" + v.getId());
                switch (v.getId()) {
                    // 100 is the positive button id. The settings screen opens, and only listeners
                    // implementing SettingsLaunchListener are told about it.
                    case 100:
                        openAppSettings();
                        if(resultCode.resultListener instanceof SettingsLaunchListener) {
                            ((SettingsLaunchListener) resultCode.resultListener).onLaunchPermissionSetting();
                        }
                        break;
                    // The cancel path marks the request so that later handleRequestState calls
                    // stop retrying, and tells the listener.
                    case 101:
                        resultCode.cancelled = true;
                        if (resultCode.resultListener != null) {
                            resultCode.resultListener.onPermissionRevokeCanceled();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Evaluated once at class load; every runtime-permission path below is gated on it.
     */
    public static final boolean SUPPORTS_RUNTIME_PERMISSION = isRuntimePermissionSupported();
    private boolean attached = false;
    /**
     * At most one entry per request id, because requestPermissionsInternal removes before it puts.
     */
    SparseArray<PermissionRequest> requestQueue = new SparseArray<PermissionRequest>();
    /**
     * Queue order of ids. Only the last one is processed, so earlier ids wait until later ones are
     * cancelled.
     */
    private LinkedList<Integer> pendingRequestIds = new LinkedList<Integer>();
    private static final String TAG = "PermissionManager";
    private Activity activity;

    /**
     * Listeners implementing this are also told when a dialog opens the app settings screen.
     */
    public interface SettingsLaunchListener extends PermissionRequestInfo.PermissionListener
    {
        void onLaunchPermissionSetting();
    }
    /**
     * Registers this manager as the activity's permission result callback, so system results
     * arrive in onRequestPermissionsResult. No code here ever clears attached.
     */
    public PermissionManager(QbActivityBase activity){
        attached = true;
        this.activity = activity;
        activity.setRequestPermissionsResultCallback(this);
    }

    /**
     * A null rationale means no rationaleDialog is built, so denials fall through to the generic
     * revoke dialog.
     */
    public synchronized void requestPermissions(PermissionRequestInfo request,
                                   PermissionRequestInfo.PermissionListener listener) {
        requestPermissionsWithRationale(request,listener,null);
    }

    /**
     * On SDK 23 and above the request is only queued; nothing is shown until processPendingRequest
     * runs.
     */
    public synchronized void requestPermissionsWithRationale(PermissionRequestInfo request,
                                   PermissionRequestInfo.PermissionListener listener,String rationaleMessage) {
        if(SUPPORTS_RUNTIME_PERMISSION) {
            requestPermissionsInternal(request,listener,rationaleMessage);
        }
        else {
            if(listener!=null) {
                // Every branch below ends in onPermissionRequestGranted(false). The dialog only
                // appears when PermissionUtils allows it, a recorded top activity exists and at
                // least one item is missing.
                if (PermissionUtils.isPermissionEnabled()) {
                    final Activity top = ActivityHandler.getInstance().getRecordActivity();
                    if(top != null) {
                        final StringBuilder sbTitle = new StringBuilder();
                        final StringBuilder sbMsg = new StringBuilder();
                        boolean granted = true;
                        boolean addEdbdEmotion = false;
                        // A separator goes before every entry except the first. For example, if
                        // items X and Y are missing, the result is template(X), separator,
                        // template(Y).
                        String seperator = activity.getString(R.string.seperator);
                        // Collects the title and description only for the items that
                        // PermissionChecker reports as missing on the top activity.
                        for (PermissionItem item : request.getPermissionItems()) {
                            if (!PermissionChecker.hasPermission(top, item.permission)) {
                                if (addEdbdEmotion) {
                                    sbTitle.append(seperator);
                                    sbMsg.append(seperator);
                                }
                                addEdbdEmotion = true;
                                sbTitle.append(activity.getString(R.string.permission_template, activity.getString(item.titleResId)));
                                sbMsg.append(activity.getString(R.string.permission_template, activity.getString(item.descResId)));
                                granted = false;
                            }
                        }
                        if (granted) {
                            listener.onPermissionRequestGranted(false);
                        } else {
                            // The format receives the joined descriptions first and the joined
                            // titles second.
                            String msg = activity.getString(R.string.permission_common_format, sbMsg.toString(), sbTitle.toString());
                            DialogBuilder builder = new DialogBuilder();
                            builder.setMessage(msg).setPositiveButton(R.string.permission_common_yes).setNegativeButton(R.string.permission_common_no);
                            final AlertDialog2 dlg = builder.build();
                            dlg.setClickListener(new View.OnClickListener() {

                                                     @Override
                                                     public void onClick(View v) {
                                                         // 100 opens the permission screen chosen by
                                                         // PermissionIntentHelper for the top activity; 101
                                                         // only dismisses the dialog.
                                                         int vId = v.getId();
                                                         switch (vId) {
                                                             case 100:
                                                                 Intent intent = PermissionIntentHelper.getPermissionIntent(top);
                                                                 top.startActivity(intent);
                                                                 dlg.dismiss();
                                                                 break;
                                                             case 101:
                                                                 //no action
                                                                 dlg.dismiss();
                                                                 break;
                                                             default:
                                                                 break;
                                                         }
                                                     }
                                                 }

                            );
                            dlg.setCancelable(false);
                            dlg.show();
                            StatManager.getInstance().reportEvent("ZAY_PERMISSION");
                            // The listener is answered right after the dialog is shown, without
                            // waiting for a button press.
                            listener.onPermissionRequestGranted(false);
                        }
                    }
                    else
                    {
                        listener.onPermissionRequestGranted(false);
                    }
                } else {
                    listener.onPermissionRequestGranted(false);
                }
            }
        }
    }
    /**
     * A null request is ignored. Removing and then appending moves an existing id to the end, so
     * pending [3, 5] plus request 3 gives [5, 3]. Any older PermissionRequest for the id is
     * dropped along with its state.
     */
    @TargetApi(23)
    private synchronized void requestPermissionsInternal(PermissionRequestInfo request,
                                                         PermissionRequestInfo.PermissionListener listener,String rationaleMessage) {
        if(request!=null)
        {
            int requestId = request.getRequestId();
            // Integer.valueOf makes LinkedList remove the element by value instead of by index.
            pendingRequestIds.remove(Integer.valueOf(requestId));
            pendingRequestIds.addLast(requestId);
            requestQueue.remove(requestId);
            PermissionRequest permissionItem = new PermissionRequest(request, listener);
            if(!TextUtils.isEmpty(rationaleMessage)) {
                // The rationale dialog is built now but shown only later, from
                // showRevokePermissionDialog.
                permissionItem.rationaleDialog = buildSettingsDialog(permissionItem,rationaleMessage);
            }
            requestQueue.put(requestId,permissionItem);

        }
    }

    /**
     * Drops the id from both the queue and the order list. It does not dismiss any dialog that is
     * already showing.
     */
    public synchronized void cancelRequest(PermissionRequestInfo request)
    {
        if(SUPPORTS_RUNTIME_PERMISSION)
        {
            if(request!=null)
            {
                int requestId = request.getRequestId();
                pendingRequestIds.remove(Integer.valueOf(requestId));
                requestQueue.remove(requestId);
            }
        }
        //otherwise do nothing.
    }

    /**
     * Processes only the most recently queued id. An id whose entry is missing from requestQueue
     * is skipped without being removed.
     */
    @TargetApi(23)
    public void processPendingRequest() {
        if(SUPPORTS_RUNTIME_PERMISSION && !pendingRequestIds.isEmpty()) {
            int code = pendingRequestIds.peekLast().intValue();
            final PermissionRequest resultCode = requestQueue.get(code);
            if(resultCode!=null) {
                handleRequestState(resultCode);
            }
        }
    }

    /**
     * If every item is already granted, the listener is notified, subject to callbackSent.
     * Otherwise the current state picks the next step.
     */
    @TargetApi(23)
    private void handleRequestState(final PermissionRequest resultCode) {
        if (!attached || resultCode == null) {
            return;
        }
        if(hasAllPermissions(resultCode.permissionInfo))
        {
            notifyResultListener(resultCode);
            return;
        }
        else
        {
            // First pass: show the explanatory dialog, which moves the request to
            // STATE_REQUESTING.
            if(resultCode.state == PermissionRequest.RequestState.STATE_NONE) {
                showRequestRationaleDialog(resultCode);
            }
            else if(resultCode.state == PermissionRequest.RequestState.STATE_REQUEST_FINISH
                    && !resultCode.cancelled)
            {
                // Revisit after a result: recheck the current status, which shows the revoke
                // dialog again for anything still missing.
                requestMissingPermissions(resultCode);
            } else if(resultCode.state == PermissionRequest.RequestState.STATE_REQUESTING)
            {
                // A system request is in flight, so the recheck is deferred to
                // onRequestPermissionsResult.
                resultCode.retryPending = true;
            }
        }
    }

    /**
     * Called only from requestMissingPermissions, with every entry marked denied. Each reported
     * permission is matched to the first item with the same name, and denied matches gather their
     * titles and descriptions for the revoke message.
     */
    @TargetApi(23)
    private void handleRequestResult(int requestCode, String[] permissions, int[] grantResults)
    {
        PermissionRequest resultCode = requestQueue.get(requestCode);
        if (resultCode != null) {
            int length = permissions.length;
            List<PermissionItem> items = resultCode.permissionInfo.getPermissionItems();
            List<PermissionItem> permissionsNotGranted = new ArrayList<PermissionItem>();
            StringBuilder sbTitle = new StringBuilder();
            StringBuilder sbMsg = new StringBuilder();
            String seperator = activity.getString(R.string.seperator);
            boolean addEdbdEmotion = false;
            for (int i = 0; i < length; i++) {
                Iterator<PermissionItem> iter = items.iterator();
                while (iter.hasNext()) {
                    PermissionItem item = iter.next();
                    if (permissions[i].equals(item.permission)) {

                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionsNotGranted.add(item);
                            if (addEdbdEmotion) {
                                sbTitle.append(seperator);
                                sbMsg.append(seperator);
                            }
                            sbTitle.append(activity.getString(R.string.permission_template, activity.getString(item.titleResId)));
                            sbMsg.append(activity.getString(R.string.permission_template, activity.getString(item.descResId)));
                            addEdbdEmotion = true;
                        }
                        // Stops at the first matching item, so a permission listed twice in items
                        // contributes once for each reported entry.
                        break;
                    }
                }
            }
            resultCode.state = PermissionRequest.RequestState.STATE_REQUEST_FINISH;
            if (permissionsNotGranted.isEmpty()) {
                notifyResultListener(resultCode);
            } else {
                String msg = activity.getString(R.string.permission_common_format, sbMsg.toString(), sbTitle.toString());
                showRevokePermissionDialog(resultCode, msg);
                // Re-arms the callback so that a later notifyResultListener, for example once the
                // user grants the permission in settings, can reach the listener again.
                resultCode.callbackSent = false;
            }

        }
    }

    /**
     * The activity forwards system results here, and the request code is the request id passed to
     * requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.e("FK", "processRequestPermissionsResult");
        final PermissionRequest resultCode = requestQueue.get(requestCode);
        if (resultCode != null) {
            // Any denied entry counts. For example, [GRANTED, DENIED] gives hasRevoke true, so
            // resultHandled is false and a later notification passes true to the listener.
            boolean hasRevoke = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasRevoke = true;
                    break;
                }
            }
            resultCode.state = PermissionRequest.RequestState.STATE_REQUEST_FINISH;
            resultCode.resultHandled = !hasRevoke;
            // A deferred recheck runs only if this id is still last in the queue. Without a retry,
            // only requests with a rationale dialog are answered and dropped here; other requests
            // stay in REQUEST_FINISH until the next processPendingRequest.
            if(pendingRequestIds.peekLast().intValue() == requestCode && resultCode.retryPending)
            {
                requestMissingPermissions(resultCode);
            }
            else if (resultCode.rationaleDialog != null) {
                notifyResultListener(resultCode);
                cancelRequest(resultCode.permissionInfo);
            }
        }
    }

    /**
     * Sends at most one callback while callbackSent stays true. resultHandled is set to true even
     * when nothing is sent (null listener or repeat call), so any later callback for this object
     * passes false.
     */
    private void notifyResultListener(PermissionRequest resultCode)
    {
        if(resultCode.resultListener!=null && !resultCode.callbackSent) {
            resultCode.callbackSent = true;
            resultCode.resultListener.onPermissionRequestGranted(!resultCode.resultHandled);
            Log.w("PermissionManager","onPermissionRequestGranted:"+!resultCode.resultHandled);
            // Bit 2 of the request id gates these stat events, and the event chosen depends on
            // whether everything is granted at this moment.
            if ((resultCode.permissionInfo.getRequestId() & 2) != 0) {
                if(hasAllPermissions(resultCode.permissionInfo)) {
                    StatManager.getInstance().reportEvent("CAHP05_1");
                } else {
                    StatManager.getInstance().reportEvent("CAHP06_1");
                }
            }
        }
        resultCode.resultHandled = true;
    }

    /**
     * Each bit group of the request id selects a predefined request info from PermissionUtils to
     * recheck. For example, id 6: 6 & 0x30c = 4, so info 4 is checked; 6 & 2 = 2, so info 2 is
     * checked; 6 & 1 = 0, so hasPhonePre stays true. Only the first three flags shape the dialog
     * below.
     */
    private void showRevokePermissionDialog(final PermissionRequest resultCode, String msg) {
        int requestId = resultCode.permissionInfo.getRequestId();
        LogUtils.d(TAG, "showRevokePermissionDialog requestId:" + requestId);
        RevokeDialogListener listener = new RevokeDialogListener(requestId);
        boolean hasSDPer = true;
        boolean hasLbsPre = true;
        boolean hasPhonePre = true;
        boolean hasCameraPre = true;
        boolean hasRecordAudioPre = true;

        if ((requestId & 0x30c) != 0) {
            hasSDPer = hasAllPermissions(PermissionUtils.getPermissionRequestInfo(4));
        }
        if ((requestId & 2) != 0) {
            hasLbsPre = hasAllPermissions(PermissionUtils.getPermissionRequestInfo(2));
        }
        if ((requestId & 1) != 0) {
            hasPhonePre = hasAllPermissions(PermissionUtils.getPermissionRequestInfo(1));
        }
        if ((requestId & 0x30) != 0) {
            hasCameraPre = hasAllPermissions(PermissionUtils.getPermissionRequestInfo(16));
        }
        if ((requestId & 0x400) != 0) {
            hasRecordAudioPre = hasAllPermissions(PermissionUtils.getPermissionRequestInfo(1024));
        }
        LogUtils.d(TAG, "showRevokePermissionDialog hasSDPer:" + hasSDPer);
        LogUtils.d(TAG, "showRevokePermissionDialog hasLbsPre:" + hasLbsPre);
        LogUtils.d(TAG, "showRevokePermissionDialog hasPhonePre:" + hasPhonePre);
        LogUtils.d(TAG, "showRevokePermissionDialog hasCameraPre:" + hasCameraPre);
        LogUtils.d(TAG, "showRevokePermissionDialog hasRecordAudioPre:" + hasRecordAudioPre);

        // Rationale path: the dialog appears only when the system says no rationale is due for the
        // first item. Either way the request is then removed. The first item exists here because a
        // denial was matched against items.
        if (resultCode.rationaleDialog != null) {

            if (!activity.shouldShowRequestPermissionRationale(
                    resultCode.permissionInfo.getPermissionItems().get(0).permission)) {
                resultCode.rationaleDialog.setCancelable(false);
                resultCode.rationaleDialog.setOnShowListener(listener);
                resultCode.rationaleDialog.show();

                if ((resultCode.permissionInfo.getRequestId() & 2) != 0) {
                    StatManager.getInstance().reportEvent("CAHP08_1");
                }
            } else {
                // With the rationale dialog skipped, the caller gets a callback instead.
                notifyResultListener(resultCode);
            }
            cancelRequest(resultCode.permissionInfo);
            return;
        }


        // If the three checked groups are all granted, a plain message dialog is shown. Otherwise
        // a custom layout shows one icon entry for each missing group, and the standard buttons
        // are hidden.
        if (hasSDPer && hasLbsPre && hasPhonePre) {
            DialogBuilder builder = new DialogBuilder();
            builder.setMessage(msg).setPositiveButton(R.string.permission_common_yes).setNegativeButton(R.string.permission_common_no).setClickListener(listener);
            final AlertDialog2 dlg2 = builder.build();
            dlg2.setCancelable(false);
            dlg2.setOnShowListener(listener);
            dlg2.show();
        } else {
            DialogBuilder builder = new DialogBuilder();
            builder.setPositiveButton(R.string.permission_common_yes).setNegativeButton(R.string.permission_common_no).setClickListener(listener);
            final AlertDialog2 dlg2 = builder.buildCustom();
            dlg2.setFullWidth(true);
            dlg2.setShowButtons(false);

            Context context = activity;
            QBLinearLayout container = new QBLinearLayout(context);
            container.setFocusable(true);
            container.setOrientation(LinearLayout.VERTICAL);
            // -1 and -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
            lp.gravity = Gravity.CENTER;
            container.setLayoutParams(lp);

            final QBTextView textView = new QBTextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView.setTextColorNormalIds(R.color.permission_setting_lab_txc_text);
            textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.fh_text_size_title));
            textView.setText(ResourceUtils.getString(R.string.permission_setting_lab_tittle));
            LinearLayout.LayoutParams lpTxt = new LinearLayout.LayoutParams(-2, -2);
            lpTxt.setMargins(0,ResourceUtils.getDimensionPixelSize(R.dimen.permission_dlg_content_margin_top),0,ResourceUtils.getDimensionPixelSize(R.dimen.cell_home_tool_bottom_padding));
            lpTxt.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(lpTxt);
            container.addView(textView);

            QBLinearLayout tabLayout = new QBLinearLayout(context);
            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
            tabLayout.setFocusable(true);
            LinearLayout.LayoutParams lpTab = new LinearLayout.LayoutParams(-1, -1);
            lpTab.gravity = Gravity.CENTER;
            lpTab.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dimen_24dp);
            lpTab.rightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dimen_24dp);
            lpTab.bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.permission_dlg_content_margin_top);
            tabLayout.setLayoutParams(lpTab);
            container.addView(tabLayout);

            // Each entry gets weight 1, so the missing groups share the row width equally.
            int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.userinfo_icon_widget_height);
            if (!hasSDPer) {
                QBCheckBox baseItem = new QBCheckBox(context, 3, true);
                baseItem.setIconPadding(ResourceUtils.getDimensionPixelSize(R.dimen.daily_nextgame_des_padding_top));
                baseItem.setGravity(Gravity.CENTER);
                baseItem.setIconDrawable(ResourceUtils.getDrawable(R.drawable.permission_setting_lab_left));
                baseItem.setText(ResourceUtils.getString(R.string.permission_setting_sd));
                baseItem.setIconSize(iconSize, iconSize);
                baseItem.setTextColorNormalIds(R.color.permission_setting_lab_txc_text_item);
                baseItem.setTextSize(ResourceUtils.getDimensionFloat(R.dimen.context_menu_item_height));
                LinearLayout.LayoutParams lpBaseItem = new LinearLayout.LayoutParams(-2, -2);
                lpBaseItem.weight = 1.0f;
                lpBaseItem.gravity = Gravity.CENTER_VERTICAL;
                baseItem.setLayoutParams(lpBaseItem);
                baseItem.iconView.setUseMaskForNightMode(true);
                tabLayout.addView(baseItem);
            }
            if (!hasLbsPre) {
                QBCheckBox baseItem = new QBCheckBox(context, 3, true);
                baseItem.setIconPadding(ResourceUtils.getDimensionPixelSize(R.dimen.daily_nextgame_des_padding_top));
                baseItem.setGravity(Gravity.CENTER);
                baseItem.setIconDrawable(ResourceUtils.getDrawable(R.drawable.permission_setting_lab_mid));
                baseItem.setText(ResourceUtils.getString(R.string.permission_setting_location));
                baseItem.setIconSize(iconSize, iconSize);
                baseItem.setTextColorNormalIds(R.color.permission_setting_lab_txc_text_item);
                baseItem.setTextSize(ResourceUtils.getDimensionFloat(R.dimen.context_menu_item_height));
                LinearLayout.LayoutParams lpBaseItem = new LinearLayout.LayoutParams(-2, -2);
                lpBaseItem.weight = 1.0f;
                lpBaseItem.gravity = Gravity.CENTER_VERTICAL;
                baseItem.setLayoutParams(lpBaseItem);
                baseItem.iconView.setUseMaskForNightMode(true);
                tabLayout.addView(baseItem);
            }
            if (!hasPhonePre) {
                QBCheckBox baseItem = new QBCheckBox(context, 3, true);
                baseItem.setIconPadding(ResourceUtils.getDimensionPixelSize(R.dimen.daily_nextgame_des_padding_top));
                baseItem.setGravity(Gravity.CENTER);
                baseItem.setIconDrawable(ResourceUtils.getDrawable(R.drawable.permission_setting_lab_right));
                baseItem.setText(ResourceUtils.getString(R.string.permission_setting_phone));
                baseItem.setIconSize(iconSize, iconSize);
                baseItem.setTextColorNormalIds(R.color.permission_setting_lab_txc_text_item);
                baseItem.setTextSize(ResourceUtils.getDimensionFloat(R.dimen.context_menu_item_height));
                LinearLayout.LayoutParams lpBaseItem = new LinearLayout.LayoutParams(-2, -2);
                lpBaseItem.weight = 1.0f;
                lpBaseItem.gravity = Gravity.CENTER_VERTICAL;
                baseItem.setLayoutParams(lpBaseItem);
                baseItem.iconView.setUseMaskForNightMode(true);
                tabLayout.addView(baseItem);
            }

            // A footer line under the icon row, styled like the header.
            final QBTextView textView2 = new QBTextView(context);
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textView2.setTextColorNormalIds(R.color.permission_setting_lab_txc_text);
            textView2.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.fh_text_size_title));
            textView2.setText(ResourceUtils.getString(R.string.permission_setting_save_set));
            LinearLayout.LayoutParams lpTxt2 = new LinearLayout.LayoutParams(-2, -2);
            lpTxt2.setMargins(0,0,0,ResourceUtils.getDimensionPixelSize(R.dimen.permission_dlg_content_margin_top));
            lpTxt2.gravity = Gravity.CENTER_HORIZONTAL;
            textView2.setLayoutParams(lpTxt2);
            container.addView(textView2);

            dlg2.setCustomContent(container);
            dlg2.setOnShowListener(listener);
            dlg2.show();
        }
    }

    /**
     * Opens this app's details page in system settings through a package URI. A failure to start
     * it is caught and only printed.
     */
    void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRuntimePermissionSupported()
    {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Returns true below SDK 23, for a null request, or for an empty item list. It stops at the
     * first item that is not granted.
     */
    @TargetApi(23)
    public boolean hasAllPermissions(PermissionRequestInfo request)
    {
        if (!SUPPORTS_RUNTIME_PERMISSION || request == null) {
            return true;
        }
        boolean ret = true;
        for (PermissionItem item : request.getPermissionItems()) {
            ret &= (activity.checkSelfPermission(item.permission) == PackageManager.PERMISSION_GRANTED);
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    /**
     * Builds the caller-supplied rationale dialog. Its click handler holds the PermissionRequest
     * directly, so it still works after cancelRequest has removed the id from the queue.
     */
    private Dialog buildSettingsDialog(final PermissionRequest resultCode, String msg)
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setMessage(msg).setPositiveButton(R.string.permission_common_yes).setNegativeButton(R.string.permission_common_no).setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int vId = v.getId();
                switch (vId) {
                    case 100:
                        openAppSettings();
                        // Bit 2 of the request id gates this stat event.
                        if ((resultCode.permissionInfo.getRequestId() & 2) != 0) {
                            StatManager.getInstance().reportEvent("CAHP09_1");
                        }
                        if(resultCode.resultListener instanceof SettingsLaunchListener) {
                            ((SettingsLaunchListener) resultCode.resultListener).onLaunchPermissionSetting();
                        }
                        break;
                    case 101:
                        resultCode.cancelled = true;
                        if (resultCode.resultListener != null) {
                            resultCode.resultListener.onPermissionRevokeCanceled();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        final AlertDialog2 dialog = builder.build();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Rechecks current grants without asking the system and reports every still-missing permission
     * as denied. If nothing is missing, the arrays are empty, so handleRequestResult finds no
     * denial and notifies the listener.
     */
    @TargetApi(23)
    private void requestMissingPermissions(PermissionRequest resultCode ) {
        List<PermissionItem> items = resultCode.permissionInfo.getPermissionItems();
        resultCode.retryPending = false;
        List<String> permissionsToRequest = new ArrayList<String>();
        for (PermissionItem item : items) {
            if (activity.checkSelfPermission(item.permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(item.permission);
            }
        }
        // Treat every still missing permission as denied
        String[] perms = new String[permissionsToRequest.size()];
        int length = perms.length;
        int[] grantResults = new int[length];
        for (int i=0;i<length;i++) {
            perms[i] = permissionsToRequest.get(i);
            grantResults[i] = PackageManager.PERMISSION_DENIED;
        }
        handleRequestResult(resultCode.permissionInfo.getRequestId(), perms, grantResults);
    }

    /**
     * Resets the request for a new round and lists the missing items. If nothing is missing, the
     * listener is notified and the state stays at STATE_REQUESTING.
     */
    @TargetApi(23)
    private void showRequestRationaleDialog(final PermissionRequest resultCode) {
        resultCode.resultHandled = false;
        resultCode.state = PermissionRequest.RequestState.STATE_REQUESTING;
        resultCode.retryPending = false;
        List<PermissionItem> items = resultCode.permissionInfo.getPermissionItems();
        final List<String> permissionsToRequest = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        String seperator = activity.getString(R.string.seperator);
        boolean addEdbdEmotion = false;
        for (PermissionItem item : items) {
            if (activity.checkSelfPermission(item.permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(item.permission);
                if (addEdbdEmotion) {
                    sb.append(seperator);
                }
                addEdbdEmotion = true;
                sb.append(activity.getString(R.string.permission_template, activity.getString(item.descResId)));
            }
        }
        if (permissionsToRequest.isEmpty()) {
            notifyResultListener(resultCode);
        } else {
            DialogBuilder builder = new DialogBuilder();
            // Two or more missing items use a generic title and a joined description. A single
            // item gets a fixed title and message for known permissions; other permissions add no
            // specific text.
            if (permissionsToRequest.size() > 1) {
                String tilte = "权限申请";
                builder.setTitle(tilte);
                String msg = activity.getString(R.string.permission_runtime_dialog_format, sb.toString());
                builder.setMessage(msg);
            } else {
                String perm = permissionsToRequest.get(0);
                switch (perm) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        builder.setTitleIcon(ResourceUtils.getDrawable(R.drawable.permission_setting_sd), false)
                                .setTitle("允许写入SD卡")
                                .setMessage("下饭视频将向您获取\"写入SD卡\"权限，下饭视频才能正常使用。");
                        break;
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        builder.setTitleIcon(ResourceUtils.getDrawable(R.drawable.permission_setting_location), true)
                                .setTitle("允许定位")
                                .setMessage("下饭视频将向您获取\"定位\"权限，获取后，能够享受更好的网页浏览、天气、本地资讯等服务。");
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        builder
                                .setTitle("允许读取手机状态")
                                .setMessage("下饭视频将向您获取\"读取手机状态\"权限，获取后，免流量服务、人脸识别功能才能正常使用。");
                        break;
                    case Manifest.permission.CALL_PHONE:
                        builder
                                .setTitle("允许调用通话能力")
                                .setMessage("下饭视频将向您获取\"调用通话能力\"权限，获取后，在语音助手和网页里才能快速发起通话。");
                        break;
                    case Manifest.permission.CAMERA:
                        builder
                                .setTitle("允许使用摄像头")
                                .setMessage("下饭视频将向您获取\"摄像头\"权限，获取后，扫一扫、拍视频等功能才能正常使用。");
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        builder
                                .setTitle("允许使用麦克风")
                                .setMessage("下饭视频将向您获取\"麦克风\"权限，获取后，语音助手、话题圈录音、拍视频等功能才能正常使用。");
                        break;
                    default:
                        break;
                }
            }
            builder.setTitleWithStyle(ResourceUtils.getString(R.string.permission_runtime_dialog_type), 1);
            // The positive button (id 100) goes on to the system request below.
            builder.setPositiveButton(ResourceUtils.getString(R.string.permission_common_yes));
            final AlertDialog2 dialog = builder.build();
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int vId = v.getId();
                    switch (vId) {
                        case 100:
                            String[] perms = new String[permissionsToRequest.size()];
                            // The request id doubles as the system request code, which is how
                            // onRequestPermissionsResult finds this entry again.
                            activity.requestPermissions(permissionsToRequest.toArray(perms), resultCode.permissionInfo.getRequestId());
                            if ((resultCode.permissionInfo.getRequestId() & 2) != 0) {
                                StatManager.getInstance().reportEvent("CAHP04_1");
                            }
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Not cancelable, so back presses cannot leave the request stuck in STATE_REQUESTING
            // without a system request.
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
