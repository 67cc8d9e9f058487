package com.tencent.mtt.external.circle.publisher.selectPublisher;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.circle.publisher.loader.CircleListLoader;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.lightwindow.framwork.TitleBarBuilder;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRadioGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBSingleChoiceGroup;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.List;

import qb.circle.CircleDetailItem;

/**
 * Where a post goes: public (type 1), private (type 2), or one of the user's circles (type 3,
 * from the strip of circle tiles, or from the "more" page). Confirm sends the choice to the
 * publisher as "@circle_selected_cirlce" [type, circle id, circle name] and closes the window.
 */
public class SelectCircleView extends QBLinearLayout implements QBSingleChoiceGroup.OnItemSelectedListener,
        CircleListLoader.CircleListCallback {
    private final TitleBarBuilder titleBar;
    private final LightWindowHost host;
    private final QBLinearLayout strip;
    private int selectType;
    private String selectedCircleId;
    private String selectedCircleName;

    public SelectCircleView(Context context, TitleBarBuilder titleBar, LightWindowHost host) {
        this(context, titleBar, host, 1, "");
    }

    public SelectCircleView(Context context, TitleBarBuilder titleBar, LightWindowHost host, int selectType, String selectCircleId) {
        super(context);
        this.titleBar = titleBar;
        this.host = host;
        this.selectType = selectType;
        this.selectedCircleId = selectCircleId;
        setOrientation(LinearLayout.VERTICAL);
        QBRadioGroup scope = new QBRadioGroup(context, this);
        scope.addItem("公开");
        scope.addItem("私密");
        if (selectType == 1 || selectType == 2) {
            scope.setSelectedIndex(selectType - 1);
        }
        addView(scope);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        strip = new QBLinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        scroll.addView(strip);
        addView(scroll);
        QBTextView more = new QBTextView(context);
        more.setText("更多圈子");
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(
                        new WindowRequest("qb://lightwindow/morepublisher").setOpenType(1));
            }
        });
        addView(more);
        new CircleListLoader(this).load();
    }

    /** The title bar's right view (confirm) is made by the window after this view, so it is joined here. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventEmiter.getDefault().register("@scrollitem_selected_cirlce", this);
        EventEmiter.getDefault().register("@circle_webjs_result", this);
        View confirm = titleBar.getRightView();
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventEmiter.getDefault().unregister("@scrollitem_selected_cirlce", this);
        EventEmiter.getDefault().unregister("@circle_webjs_result", this);
        super.onDetachedFromWindow();
    }

    /** Sends the choice to the publisher and closes. */
    void confirm() {
        EventEmiter.getDefault().unregister("@scrollitem_selected_cirlce", this);
        EventEmiter.getDefault().unregister("@circle_webjs_result", this);
        EventEmiter.getDefault().emit(new EventMessage("@circle_selected_cirlce",
                new Object[] {selectType, selectedCircleId == null ? "" : selectedCircleId,
                        selectedCircleName == null ? "" : selectedCircleName}));
        host.closeWindow();
    }

    private void setConfirmEnabled(boolean enabled) {
        View confirm = titleBar.getRightView();
        if (confirm != null) {
            confirm.setEnabled(enabled);
            confirm.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    @Override
    public void onItemSelected(int index) {
        selectType = index + 1;
        setConfirmEnabled(true);
    }

    @Override
    public void onCircleListLoaded(int errorCode, final List<CircleDetailItem> list) {
        if (list == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (CircleDetailItem item : list) {
                    if (item == null || item.circleInfo == null) {
                        continue;
                    }
                    CircleItemData data = new CircleItemData(item.circleInfo.circleId, item.circleInfo.circleName,
                            item.circleInfo.circleIcon);
                    data.setSelected(data.circleId.equals(selectedCircleId));
                    if (data.circleId.equals(selectedCircleId)) {
                        selectedCircleName = data.circleName;
                    }
                    ScrollItem tile = new ScrollItem(getContext());
                    tile.bind(data);
                    tile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ScrollItem) v).toggleSelection();
                        }
                    });
                    strip.addView(tile);
                }
            }
        });
    }

    /** A tile was selected (or its selection cleared: empty id). */
    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@scrollitem_selected_cirlce")
    public void handleItemSelected(EventMessage event) {
        if (event.arg instanceof CircleSelectionInfo) {
            CircleSelectionInfo info = (CircleSelectionInfo) event.arg;
            selectedCircleId = info.circleId;
            selectedCircleName = info.circleName;
            selectType = 3;
            setConfirmEnabled(info.circleId != null && info.circleId.length() > 0);
        }
    }

    /** A circle was picked in the "more" page. */
    @EventReceiver(createMethod = CreateMethod.NONE, eventName = "@circle_webjs_result")
    public void handleWebJSCallback(EventMessage event) {
        if (event.arg instanceof org.json.JSONObject) {
            org.json.JSONObject json = (org.json.JSONObject) event.arg;
            selectedCircleId = json.optString("circleid");
            selectedCircleName = json.optString("circlename");
            selectType = 3;
            setConfirmEnabled(true);
        }
    }
}
