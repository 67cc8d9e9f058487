/*
 * Provides a dialog that lays out up to 11 tag choices from a key/value map, two per row, and lets
 * the user toggle them. On confirm it hands the chosen pairs to an OnDataListener and dismisses
 * itself. The constructor only creates blank item views, counted from the map. create then labels
 * them in ascending key order through buildItems and setItems, which also grows dialogHeight, and
 * only then calls show, which applies that height. Mode 1 shows the title; mode 2 hides it and
 * uses a larger gap above the confirm button and a report label. While shown, the dialog listens
 * to the video engine and dismisses itself on a feeds-type video event.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.dialog.common.QBBaseDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.video.engine.VideoEngineListener;
import com.tencent.mtt.browser.video.engine.VideoEngineManager;
import com.tencent.mtt.browser.video.feedsvideo.FeedsVideoUtils;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TagSelectDialog extends QBBaseDialog implements DialogInterface.OnDismissListener, View.OnClickListener,
        View.OnTouchListener, VideoEngineListener {
    /**
     * Receives the collected map on confirm; when null, confirm only dismisses.
     */
    OnDataListener listener;
    Point anchorPoint;
    final int marginHorizontal = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_margin_horizontal);
    final int marginTop = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_margin_top);
    final int buttonTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_text_size);
    final int titleHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_title_height);
    final int secondMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_margin_top_large);
    final int rowHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_row_height);
    final int buttonHeight = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_height);
    final int buttonWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_width);
    final int itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_item_width);
    final int titleWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_title_width);
    final int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_title_text_size);
    /**
     * Height added per row of items in setItems.
     */
    final int rowStep = ResourceUtils.dp2px(40.0f);
    /**
     * Window height before any item rows are added; it covers the title and confirm button.
     */
    final int collapsedHeight = ResourceUtils.dp2px(96.0f);
    final int dialogWidth = ResourceUtils.dp2px(336.0f);
    final String titleText = ResourceUtils.getString(R.string.video_tag_select_title);
    final int buttonId = 100;
    /**
     * Item i gets id 200 + i, and onClick treats ids 200 to 200 + itemCount - 1 as items; with 5
     * items that is 200–204.
     */
    final int firstItemId = 200;
    /**
     * Caps itemCount and sizes both arrays; map entries beyond 11 get no view.
     */
    final int maxItems = 11;
    SimpleImageTextView[] itemViews = new SimpleImageTextView[maxItems];
    LinearLayout.LayoutParams[] itemParams = new LinearLayout.LayoutParams[maxItems];
    int mode = 1;
    /**
     * Starts collapsed, grows in setItems, and becomes the window height in show.
     */
    int dialogHeight = collapsedHeight;
    /**
     * min(data size, 11), or 0 for null or empty data.
     */
    int itemCount = 0;
    QBLinearLayout container;
    SimpleImageTextView titleView;
    SimpleImageTextView confirmButton;
    final String buttonText = ResourceUtils.getString(R.string.video_tag_select_button);
    ArrayList<View> selectedViews = new ArrayList<View>();

    public TagSelectDialog(Context context, int mode, Map<String, String> data) {
        super(context, R.style.dialog_theme);
        this.mode = mode;
        this.container = new QBLinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setGravity(Gravity.CENTER_HORIZONTAL);
        this.container.setBackgroundNormalIds(R.drawable.video_tag_dialog_bg, 0);
        setContentView(this.container);
        // A tap outside the dialog cancels it without reporting.
        setCanceledOnTouchOutside(true);
        this.titleView = new SimpleImageTextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
        titleParams.topMargin = marginTop;
        this.titleView.setLayoutParams(titleParams);
        this.titleView.setGravity(Gravity.CENTER);
        this.titleView.setTextColorNormalIds(R.color.video_tag_title_text);
        this.titleView.setTextSize(titleTextSize);
        this.titleView.setText(titleText);
        this.titleView.setGravity(Gravity.CENTER);
        this.container.addView(this.titleView);
        // The do/while(false) lets break skip building rows, leaving only the title and confirm
        // button.
        do {
            if (data == null || data.isEmpty()) {
                break;
            }
            itemCount = Math.min(data.size(), maxItems);
            boolean isEven = (itemCount % 2 == 1) ? false : true;
            // Rounds up: 5 items give 5/2 + 1 = 3 rows, 4 items give 2 rows.
            int rowCount = isEven ? (itemCount / 2) : (itemCount / 2 + 1);
            for (int i = 0; i < rowCount; i++) {
                QBLinearLayout rowLayout = new QBLinearLayout(context);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        rowHeight);
                // Every row gets the side margins and the same top gap below what precedes it.
                rowParams.setMargins(marginHorizontal, marginTop, marginHorizontal, 0);
                rowLayout.setLayoutParams(rowParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                this.container.addView(rowLayout);

                // Index 2i is the left item of row i.
                itemViews[2 * i] = new SimpleImageTextView(context);
                itemViews[2 * i].setId(firstItemId + 2 * i);
                itemParams[2 * i] = new LinearLayout.LayoutParams(itemWidth, rowHeight);
                itemViews[2 * i].setLayoutParams(itemParams[2 * i]);
                itemViews[2 * i].setBackgroundNormalIds(R.drawable.video_tag_item_bg, 0);
                itemViews[2 * i].setGravity(Gravity.CENTER);
                itemViews[2 * i].setTextColorNormalPressIds(R.color.video_tag_item_text_normal, R.color.video_tag_highlight);
                itemViews[2 * i].setTextSize(buttonTextSize);
                itemViews[2 * i].setSingleLine(true);
                itemViews[2 * i].setOnClickListener(this);
                rowLayout.addView(itemViews[2 * i]);

                // A zero-width view with weight 1 takes the spare width, pushing the second item
                // to the right edge.
                View switcher = new View(context);
                switcher.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                rowLayout.addView(switcher);

                // With an odd count the last row holds only its left item: for 5 items, row 2 has
                // index 4, and index 5 fails 5 < 5.
                if (1 + 2 * i < itemCount) {
                    itemViews[1 + 2 * i] = new SimpleImageTextView(context);
                    itemViews[1 + 2 * i].setId(firstItemId + 2 * i + 1);
                    itemParams[1 + 2 * i] = new LinearLayout.LayoutParams(itemWidth, rowHeight);
                    itemViews[1 + 2 * i].setLayoutParams(itemParams[1 + 2 * i]);
                    itemViews[1 + 2 * i].setBackgroundNormalIds(R.drawable.video_tag_item_bg, 0);
                    itemViews[1 + 2 * i].setGravity(Gravity.CENTER);
                    itemViews[1 + 2 * i].setTextColorNormalPressIds(R.color.video_tag_item_text_normal, R.color.video_tag_highlight);
                    itemViews[1 + 2 * i].setTextSize(buttonTextSize);
                    itemViews[1 + 2 * i].setSingleLine(true);
                    itemViews[1 + 2 * i].setOnClickListener(this);
                    rowLayout.addView(itemViews[1 + 2 * i]);
                }
            }
        } while (false);

        confirmButton = new SimpleImageTextView(context);
        confirmButton.setId(buttonId);
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // Mode 2 leaves a larger gap above the button; any other mode gets a top margin of 0.
        if (this.mode == 1) {
            confirmButtonParams.topMargin = marginTop;
        } else if (this.mode == 2) {
            confirmButtonParams.topMargin = secondMarginTop;
        }
        confirmButton.setLayoutParams(confirmButtonParams);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundNormalIds(R.drawable.video_tag_button_bg, R.color.video_tag_highlight);
        confirmButton.setTextSize(buttonTextSize);
        confirmButton.setTextColorNormalIds(R.color.video_tag_button_text);
        confirmButton.setText(buttonText);
        confirmButton.setClickable(true);
        confirmButton.setOnClickListener(this);
        this.container.addView(confirmButton);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(0);
            // When there is no host status provider or the host status bar is visible, the dialog
            // drops fullscreen so the status bar shows; otherwise it goes fullscreen.
            boolean bDefaultMode = QBUIAppEngine.getInstance().getHostStatusProvider() == null ||
                    QBUIAppEngine.getInstance().getHostStatusProvider().isStatusBarVisible();
            if (bDefaultMode) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Fills the screen here; show later replaces the width and height with dialogWidth and
            // dialogHeight.
            window.setLayout(-1, -1);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params1 = window.getAttributes();
            // The content behind the dialog is dimmed to half.
            params1.dimAmount = 0.5f;
            window.setAttributes(params1);
        }
        setOnDismissListener(this);
    }

    public static TagSelectDialog create(Context context, Map<String, String> data,
                                         OnDataListener listener, int mode) {
        TagSelectDialog dialog = new TagSelectDialog(context, mode, data);
        int[] anchors = new int[]{0, 228};
        // The point is (0, 228) from the two entries of anchors.
        dialog.anchorPoint = new Point(anchors[0], anchors[1]);
        dialog.setListener(listener);
        // Must come before show, because setItems sets the labels and the height that show applies
        // to the window.
        dialog.setItems(buildItems(data));
        // The caller receives a dialog that is already visible.
        dialog.show();
        return dialog;
    }

    private static ArrayList<TagItem> buildItems(Map<String, String> data) {
        // Copying into a TreeMap orders the items by ascending key, the same order for any input
        // map. data must be non-null with no null keys, which the TreeMap rejects; an empty map
        // gives an empty list.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(data);
        Set<Map.Entry<String, String>> entrySet = treeMap.entrySet();
        ArrayList<TagItem> result = new ArrayList<TagItem>();
        for (Map.Entry<String, String> entry : entrySet) {
            TagItem item = new TagItem();
            item.key = entry.getKey();
            item.value = entry.getValue();
            result.add(item);
        }
        return result;
    }

    public void setListener(OnDataListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<TagItem> items) {
        do {
            // With no items nothing changes: the height stays collapsed and the confirm button
            // keeps its enabled state.
            if (items == null || items.isEmpty()) {
                break;
            }
            if (this.mode == 1) {
                int count = this.itemCount;
                // The loop runs itemCount times, not items.size() times, so items needs at least
                // itemCount entries. Lists from buildItems on the same map meet this, since
                // itemCount = min(size, 11).
                for (int i = 0; i < count; i++) {
                    TagItem item = items.get(i);
                    // Only the label is cut to 8 via truncateText; the tag keeps the full key and
                    // value for reporting.
                    String text = FeedsVideoUtils.truncateText(item.value, 8);
                    this.itemViews[i].setText(text);
                    this.itemViews[i].setTag(item);
                }
                // Adds one rowStep per row: 5 items give (1+5)/2 = 3 rows, so 96dp + 120dp =
                // 216dp.
                this.dialogHeight += ((1 + (count)) / 2) * this.rowStep;
                // The button stays disabled until at least one item is selected.
                disableConfirm();
            } else if (this.mode == 2) {
                // Mode 2 hides the title and labels the button with the report confirm string
                // instead of buttonText.
                this.titleView.setVisibility(View.GONE);
                this.confirmButton.setText(ResourceUtils.getString(R.string.video_tag_report_confirm_button));

                int count = this.itemCount;
                for (int i = 0; i < count; i++) {
                    TagItem item = items.get(i);
                    String text = FeedsVideoUtils.truncateText(item.value, 8);
                    this.itemViews[i].setText(text);
                    this.itemViews[i].setTag(item);
                }
                this.dialogHeight += ((1 + count) / 2) * this.rowStep;
                disableConfirm();
            }
        } while (false);
    }

    private void disableConfirm() {
        this.confirmButton.setEnabled(false);
        refreshAlpha();
    }

    private void enableConfirm() {
        this.confirmButton.setEnabled(true);
        refreshAlpha();
    }

    private void refreshAlpha() {
        float alpha = confirmAlpha();
        this.confirmButton.setAlpha(alpha);
    }

    private float confirmAlpha() {
        // Enabled draws at full opacity, disabled at half.
        return this.confirmButton.isEnabled() ? 1.0f : 0.5f;
    }

    /**
     * Builds key to value from the TagItem tags of the selected views, in click order. Keys come
     * from one map, so none repeat. An empty selection gives an empty map, which ReportSenderBase
     * does not send.
     */
    private HashMap<String, String> collectSelected() {
        HashMap<String, String> result = new HashMap<String, String>();
        if (this.selectedViews.size() > 0) {
            for (int i = 0; i < this.selectedViews.size(); i++) {
                View view = this.selectedViews.get(i);
                Object tag = view.getTag();
                if (tag instanceof TagItem) {
                    TagItem item = (TagItem) tag;
                    result.put(item.key, item.value);
                }
            }
        }
        return result;
    }

    @Override
    public void show() {
        // Registered before super.show, so a feeds video event dismisses the dialog once it is up.
        VideoEngineManager.getInstance().addListener(this);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = this.dialogWidth;
            // dialogHeight must already include the rows from setItems at this point.
            params.height = this.dialogHeight;
            window.setAttributes(params);
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == buttonId) {
            if (listener != null) {
                // The listener gets the selection before dismiss.
                listener.onDataReady(collectSelected());
            }
            dismiss();
        } else if (viewId >= firstItemId && viewId < firstItemId + this.itemCount) {
            SimpleImageTextView imageTextView = (SimpleImageTextView) v;
            imageTextView.setSelected(!imageTextView.isSelected());
            if (imageTextView.isSelected()) {
                selectedViews.add(v);
            } else {
                selectedViews.remove(v);
            }
            // Example: selecting 200 and 203 gives size 2, so confirm is enabled at alpha 1.0;
            // unselecting both gives 0 and disables it at 0.5. Both modes only swap the label.
            if (selectedViews.size() == 0) {
                if (mode == 1) {
                    this.confirmButton.setText(buttonText);
                    disableConfirm();
                } else if (mode == 2) {
                    this.confirmButton.setText(ResourceUtils.getString(R.string.video_tag_report_confirm_button));
                    disableConfirm();
                }
            } else {
                if (mode == 1) {
                    this.confirmButton.setText(buttonText);
                    enableConfirm();
                } else if (mode == 2) {
                    this.confirmButton.setText(ResourceUtils.getString(R.string.video_tag_report_confirm_button));
                    enableConfirm();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // While pressed or moving, the button shows 60% of its current alpha, e.g. 0.5 becomes
            // 0.3; other actions restore it. Returning false lets the click still be handled.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float confirmAlpha = confirmAlpha();
                this.confirmButton.setAlpha(confirmAlpha * 0.6f);
                break;
            }
            default: {
                float confirmAlpha = confirmAlpha();
                this.confirmButton.setAlpha(confirmAlpha);
                break;
            }
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes the addListener made in show.
        VideoEngineManager.getInstance().removeListener(this);
    }

    /**
     * The key/value pair attached as an item view's tag; the label shows only a truncated value.
     */
    static class TagItem {
        String value = null;
        String key = null;
    }

    @Override
    public void onVideoEvent(int VideoGroup, int VideoId) {
        // Only the video id is checked; the group argument is ignored.
        if (FeedsVideoUtils.isFeedsVideoType(VideoId) && isShowing()) {
            dismiss();
        }
    }
}
