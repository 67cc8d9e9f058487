/*
 * Fetches direct-result items for a selected word over a WUP call and shows them as buttons
 * through the INotify service. requestDirectData first resets state through setDirectData(null),
 * sends the request, and starts a 2000 ms timer that sets delayTimeSignal. A reply that arrives
 * before the timer fires goes to setDirectData, which has splitDirectData sort items by style into
 * directData and searchData. showDirectView then builds the view and shows it. All state lives on
 * one shared instance and is read and written from the timer and response callbacks.
 */
package com.tencent.mtt.businesscenter.smartbox;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.taf.JceInputStream;
import com.tencent.common.task.CancellationTokenSource;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.copy.MTT.FingerSearchAndDirectResReq;
import com.tencent.mtt.copy.MTT.FingerSearchAndDirectResRsp;
import com.tencent.mtt.copy.MTT.SmartBox_AssociateData;
import com.tencent.mtt.copy.MTT.SmartBox_AssociateRsp;
import com.tencent.mtt.copy.MTT.SmartBox_DataMoreInfo;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.tencent.xiafan.R;


/**
 * selection直达搜索
 */
public class DirectSearchManager {
    /**
     * singleton
     */
    private enum SingletonHolder {
        /**
         * The enum constant is created once by the JVM's class initialisation, so every
         * getInstance call returns the same manager.
         */
        INSTANCE;
        private DirectSearchManager manager = new DirectSearchManager();

        public DirectSearchManager get() {
            return manager;
        }

    }

    private DirectSearchManager() {
    }

    public static DirectSearchManager getInstance() {
        return SingletonHolder.INSTANCE.get();
    }

    /**
     * Set only by setDirectData for a non-null response, and required by showDirectView before
     * anything is shown.
     */
    private boolean hasDirectData = false;
    /**
     * Forced back to true on every non-null response; otherwise it changes only through
     * setDirectEnabled.
     */
    private boolean directEnabled = true;
    // showing is lock for the view when other thread want to show the view
    boolean directShowing = false;

    public boolean getDirectEnabled() {
        return directEnabled;
    }

    public void setDirectEnabled(boolean enabled) {
        directEnabled = enabled;
    }

    // 用来显示直达的VEC
    ArrayList<SmartBox_AssociateData> directData;
    // 仅用来选词的VEC
    ArrayList<SmartBox_AssociateData> searchData;

    /**
     * A non-null rsp refills both lists and updates the flags. A null rsp empties and drops both
     * lists, so the next showDirectView does nothing and resolveDirectText falls back to its
     * argument. The log prints the sizes from before the split.
     */
    public void setDirectData(FingerSearchAndDirectResRsp rsp) {
        if (rsp != null) {
            LogUtils.d(
                    "sel",
                    "setDirectData...showDataSize:"
                            + (directData == null ? 0 : directData.size())
                            + "--mSearchDataSize:"
                            + (searchData == null ? 0 : searchData.size()));
            // 分流数据
            splitDirectData(rsp);
            // directData is never null here, because splitDirectData allocates it whenever rsp is
            // non-null.
            if (directData.size() > 0) {
                hasDirectData = true;
                // 复位显示标志位
                directShowing = false;
            } else {
                // Leaving directShowing alone here does not matter, because showDirectView checks
                // hasDirectData first.
                hasDirectData = false;
            }
            directEnabled = true;
        } else {
            LogUtils.d("sel", "setDirectData... rsp is null");
            if (searchData != null) {
                searchData.clear();
            }
            if (directData != null) {
                directData.clear();
            }
            // Clearing before nulling also empties the list objects for any caller that still
            // holds them.
            directData = null;
            searchData = null;
        }
    }

    /**
     * 直达状态下显示搜索框内实际使用的文本，有可能和原搜索词不一致
     * 
     * @param text
     */
    public String resolveDirectText(String text) {
        // Only the first search item is read. Its b bytes are decoded as a UTF-8 JCE
        // SmartBox_DataMoreInfo, and field d becomes the text. If searchData is empty, or d is
        // null or empty, the method returns the given text unchanged.
        String directSearchTxt = null;
        if (searchData != null && searchData.size() > 0) {
            SmartBox_AssociateData searchItem = searchData.get(0);
            if (searchItem.a == 21) {
                JceInputStream jceInputStream = new JceInputStream(searchItem.b);
                jceInputStream.setServerEncoding("UTF-8");
                SmartBox_DataMoreInfo dataInfo = new SmartBox_DataMoreInfo();
                dataInfo.readFrom(jceInputStream);
                directSearchTxt = dataInfo.d;
            }
        }
        if (TextUtils.isEmpty(directSearchTxt)) {
            directSearchTxt = text;
        }
        return directSearchTxt;
    }

    /**
     * 显示直达按钮
     */
    public void showDirectView() {

        LogUtils.d("X5Selection", "showDirectView");
        // 安全检查
        if (directData != null && directData.size() > 0 && hasDirectData) {

            LogUtils.d("sel", "showDirectView--VecDataSize:"
                    + directData.size());

            // 检查是否已经构造view，如果未构造则开始构造view
            if (directData != null && directData.size() > 0) {

                // 如果没有正在显示
                if (directData.size() > 0 && !directShowing) {

                    // build Direct View
                    buildDirectView(directData);

                    // directView is rebuilt on every show, so buttons always match the current
                    // directData.
                    QBContext.getInstance().getService(INotify.class)
                            .show(directView);

                    // 加锁，在显示结束后,释放锁
                    directShowing = true;
                    // directShowing blocks a second show for 500 ms. A new non-null response also
                    // clears it early in setDirectData.
                    TaskFuture.delay(500).continueWith(new TaskContinuation<Void, Object>() {

                        @Override
                        public Object then(TaskFuture<Void> taskFuture)
                                throws Exception {
                            directShowing = false;
                            return null;
                        }
                    }, 0);
                }

            } else {
                directView = null;
            }
        }
    }

    /**
     * 隐藏直达按钮
     */
    public void dismissDirectView() {
        // 删除所有相关业务消息
        QBContext.getInstance().getService(INotify.class)
                .cancel(7340032);
    }

    /**
     * Assigned only by buildDirectView. It is null when a single item is not a direct style.
     */
    private ViewGroup directView;

    /**
     * 构造显示直达view
     * 
     * @param showData
     */
    private void buildDirectView(ArrayList<SmartBox_AssociateData> showData) {
        // A single item becomes one full-width button. Several items go into a non-scrolling-bar
        // frame of fixed-size buttons. Items from splitDirectData always pass isDirectStyle,
        // because only styles 501 and 502 reach directData.
        if (showData.size() == 1) {
            // 如果只有1个直达按钮，则直接显示
            SmartBox_AssociateData item = showData.get(0);
            if (isDirectStyle(item.a)) {
                DirectButtonView directBtn = new DirectButtonView(ActivityHandler
                        .getInstance().getRecordActivity(), item.a);
                directBtn.setData(item);
                directBtn.setLayoutParams(new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils
                                .getDimensionPixelSize(R.dimen.smartbox_direct_item_height)));
                directView = directBtn;
            } else {
                directView = null;
            }
        } else {
            // 如果多个，则放在同一个容器里
            ScrollNotifyFrameLayout headerRoot = new ScrollNotifyFrameLayout(
                    ActivityHandler.getInstance().getRecordActivity());
            headerRoot.setScrollMode((byte) 0);
            headerRoot.setScrollbarEnabled(false);

            for (SmartBox_AssociateData item : showData) {
                if (isDirectStyle(item.a)) {
                    DirectButtonView directBtn = new DirectButtonView(
                            headerRoot.getContext(), item.a);
                    directBtn.setData(item);
                    ViewGroup.MarginLayoutParams mllp = new ViewGroup.MarginLayoutParams(
                            ResourceUtils
                                    .getDimensionPixelSize(R.dimen.smartbox_direct_item_width),
                            ResourceUtils
                                    .getDimensionPixelSize(R.dimen.smartbox_direct_item_height));

                    // The buttons share the frame's context rather than the recorded activity
                    // passed in the single-item branch.
                    headerRoot.addView(directBtn, mllp);

                }
            }
            directView = headerRoot;
        }
    }

    /**
     * Accepts exactly styles 501 and 502, the same set splitDirectData routes into directData; the
     * two must change together.
     */
    public static boolean isDirectStyle(int style) {
        boolean result = false;
        switch (style) {
            case 501:
            case 502:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public void requestDirectData(String word) {

        LogUtils.d("sel", "requrestNewDirectData");

        // Clears the timeout flag from any earlier request before the new timer starts.
        delayTimeSignal = false;

        // 重置直达状态
        setDirectData((FingerSearchAndDirectResRsp) null);

        String selectedText = word;

        // An empty word still resets the previous results but sends no request.
        if (TextUtils.isEmpty(selectedText)) {
            return;
        }

        // request

        final FingerSearchAndDirectResReq req = new FingerSearchAndDirectResReq();
        // Any exception while filling the request, including from the GUID or config services,
        // abandons the request silently.
        try {
            req.guid = GuidManager.getInstance()
                    .getGuid();
            req.url = "";
            req.title = "";
            req.selectText = selectedText; // query
            req.selectStart = 0;
            req.selectEnd = 0;
            req.selectType = 0;
            req.contextText = "";
            req.contextStart = 0;
            req.contextEnd = 0;
            req.contextType = 0;
            req.qua = com.tencent.mtt.qbcontext.core.QBContext.getInstance()
                    .getService(com.tencent.mtt.businesscenter.facade.IConfigService.class)
                    .getQUA();
            req.qua2 = com.tencent.mtt.qbcontext.core.QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
            req.source = 0x7;
            req.timestamp = (int) System.currentTimeMillis();
            req.offset = 0;
            req.count = 0;
            req.extInfo = null;
            req.version = 1;
            // Location is sent as the JSON string built by buildLocationParams.
            req.node = buildLocationParams();
            req.extra = "";
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        RawWupRequest request = new RawWupRequest("smartboxsearch",
                "getFingerSearchWordAndDirectRes");
        request.put("req", req);

        // The token lets the success path cancel the 2000 ms timer, so the timer no longer flips
        // delayTimeSignal once a reply is accepted.
        final CancellationTokenSource fTokenSource = new CancellationTokenSource();

        // 超时后不再处理返回结果
        TaskFuture.delay(2000,
                fTokenSource.getToken()).continueWith(new TaskContinuation<Void, Object>() {

            @Override
            public Object then(TaskFuture<Void> taskFuture) throws Exception {
                // Runs only if not cancelled. A reply handled after this point fails the check
                // below and its data is discarded.
                delayTimeSignal = true;
                return null;
            }
        });

        TaskFuture.call(request).continueWith(
                new TaskContinuation<WUPResponseBase, Object>() {

                    @Override
                    public Object then(TaskFuture<WUPResponseBase> taskFuture)
                            throws Exception {

                        LogUtils.d("sel", "getLongPressClickListener ...");

                        // A failed call or a null result leaves the manager empty, as after the
                        // reset at request start.
                        if (taskFuture.isFaulted()) {
                            taskFuture.getError().printStackTrace();
                            DirectSearchManager.getInstance().setDirectData(
                                    (FingerSearchAndDirectResRsp) null);

                        } else if (taskFuture.getResult() == null) {
                            DirectSearchManager.getInstance().setDirectData(
                                    (FingerSearchAndDirectResRsp) null);

                        } else if (taskFuture.getResult() instanceof WUPResponseBase) {
                            LogUtils.d("sel", "on WupSuccess ...");

                            WUPResponseBase reply = taskFuture.getResult();
                            // A reply is accepted only if the 2000 ms timer has not fired yet.
                            if (reply != null && !delayTimeSignal) {

                                fTokenSource.cancel();

                                // If the payload is missing or has another type, nothing is shown
                                // and the state stays as reset.
                                Object oRsp = reply.get("rsp");
                                if (oRsp != null
                                        && (oRsp instanceof FingerSearchAndDirectResRsp)) {
                                    FingerSearchAndDirectResRsp rsp = (FingerSearchAndDirectResRsp) oRsp;
                                    DirectSearchManager.getInstance()
                                            .setDirectData(rsp);

                                    DirectSearchManager.getInstance()
                                            .showDirectView();
                                }
                            } else {
                                // A reply that arrives late clears the data instead of showing
                                // stale buttons.
                                DirectSearchManager.getInstance().setDirectData(
                                        (FingerSearchAndDirectResRsp) null);
                                LogUtils.d("sel", "delay escape ...");
                            }
                        }
                        return null;
                    }
                });
    }

    /**
     * 拆分直达数据,仅管云端返回的有多种类型的数据，但是保守的做法是不理会非选词以外的数据
     */

    private void splitDirectData(FingerSearchAndDirectResRsp rsp) {
        // Existing lists are reused and cleared. Each item goes to directData for style 501 or 502
        // and to searchData for style 21; any other style is dropped. For example, styles [21,
        // 501, 7, 502] give searchData 1 item, directData 2 items, and drop 7.
        if (rsp != null) {
            SmartBox_AssociateRsp associateRsp = rsp.e;
            ArrayList<SmartBox_AssociateData> data = associateRsp.b;

            if (directData == null) {
                directData = new ArrayList<SmartBox_AssociateData>();
            } else {
                directData.clear();
            }

            if (searchData == null) {
                searchData = new ArrayList<SmartBox_AssociateData>();
            } else {
                searchData.clear();
            }

            if (data != null && data.size() > 0) {
                for (SmartBox_AssociateData item : associateRsp.b) {

                    LogUtils.d("sel", "style:" + item.a);

                    switch (item.a) {
                        case 501:
                        case 502:
                            directData.add(item);
                            break;
                        case 21:
                            searchData.add(item);
                            break;

                    }
                }
            }
        }
    }

    /**
     * Written by the timer callback and the request start, and read by the response callback.
     */
    private boolean delayTimeSignal = false;

    /**
     * Builds {"gps":"","cell_id":[...],"wifi_mac":[...]}, keeping at most five entries in each
     * array. The cell string is split on ';', so "a;b;c;d;e;f" yields a through e. Wi-Fi MAC longs
     * are written as decimal strings.
     */
    public static String buildLocationParams() {
        String[] cellId = null;
        String cellsId = GeolocationManager.getInstance()
                .getCellInfo(true, true);
        LogUtils.d("ProcessData", "CellId: " + cellsId);
        try {
            // If the cell info is null, the split throws and is swallowed, and cellId stays null.
            // The loop below then throws inside the try, so only "gps" is emitted.
            cellId = cellsId.split(";");
        } catch (Exception e) {}
        ArrayList<Long> macids = GeolocationManager.getInstance()
                .getWifiMacs();
        JSONObject params = new JSONObject();
        try {

            // gps
            params.put("gps", "");

            // cell
            JSONArray cells = new JSONArray();
            int count = 0;
            for (String cell : cellId) {
                if (count >= 5)
                    break;
                cells.put(cell);
                count++;
            }
            params.put("cell_id", cells);

            // wifi
            JSONArray wifis = new JSONArray();
            count = 0;
            for (Long id : macids) {
                if (count >= 5)
                    break;
                wifis.put(String.valueOf(id));
                count++;
            }
            params.put("wifi_mac", wifis);
        } catch (Exception e) {

        }
        // Returns whatever keys were added before any exception stopped the build.
        return params.toString();
    }

}
